/*
 * Plain record of one logged action: its type, description, store name, three ids and a time
 * string.
 */
package com.solnerix.reai.data;

public class MyFoot 
{
	public int mActionType;
	public String mDesc;
	public String mStoreName;
	public long mActionID;
	public long mSportID;
	public long mQQID;
	public String mTime;
}
