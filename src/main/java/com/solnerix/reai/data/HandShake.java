/*
 * Immutable result holding whether an update is needed, the next version's number and name, and a
 * url.
 */
package com.solnerix.reai.data;

public class HandShake {
	public final boolean isNeedUpdate;
	public final int nextVer;
	public final String nextVerName;
	public final String url;
	
	public HandShake(boolean aIsNeedUpdate, int aNextVer, String aNextVerName, String aUrl) {
		isNeedUpdate = aIsNeedUpdate;
		nextVer = aNextVer;
		nextVerName = aNextVerName;
		url = aUrl;
	}
}
