package com.solnerix.reai.data;

/**
 * Result code and text of a server reply.
 */
public class ServerMsg {
	private final int result;
	private final String resultmsg;

	public ServerMsg(int result, String resultmsg) {
		this.result = result;
		this.resultmsg = resultmsg;
	}

	public int getResult() {
		return result;
	}

	public String getResultmsg() {
		return resultmsg;
	}
}
