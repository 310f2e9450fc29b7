/*
 * Holds a suggestion's text and time with its reply, reply time and reply QQ; the five-argument
 * constructor leaves suggestId and suggestQQ null.
 */
package com.solnerix.reai.data;

public class Suggest {
	public Suggest() {
	}


	public Suggest(String _suggestText, String _suggestTime, String _reply, String _replayTime, String _replayQQ) {
		suggestText = _suggestText;
		suggestTime = _suggestTime;

		replayQQ = _replayQQ;
		replayTime = _replayTime;
		reply = _reply;
	}


	public String suggestId;
	public String suggestQQ;
	public String suggestText;
	public String suggestTime;
	public String replayQQ;
	public String replayTime;
	public String reply;
}
