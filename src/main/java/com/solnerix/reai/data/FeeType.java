/*
 * Fixed catalogue of six fee categories, each an id with a display name, built once by the static
 * block into the shared list mList. The static helpers turn that list into parallel id and name
 * arrays in list order, and map ids to names and names to ids by linear search.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class FeeType 
{
	public final int mId;
	private final String mName;
	
	/**
	 * Public and mutable, so any entry added here changes what every helper returns.
	 */
	public static final List<FeeType> mList = new ArrayList<FeeType>();
	static 
	{
		mList.add(new FeeType(1,"免费"));
		mList.add(new FeeType(2,"20元以下"));
		mList.add(new FeeType(3,"20-50元"));
		mList.add(new FeeType(4,"50-100元"));
		mList.add(new FeeType(5,"100-150元"));
		mList.add(new FeeType(6,"150元以上"));
	}
	
	public FeeType(int feeId, String feeName) 
	{
		mId = feeId;
		mName = feeName;
	}
	
	public List<FeeType> getFeeTypes()
	{
		return mList;
	}
	
	public static int[] getFeeIdList() 
	{
		int[] typeList = new int[mList.size()];
		for (int i=0, len=mList.size(); i<len; ++i) {
			typeList[i] = mList.get(i).mId;
		}
		
		return typeList;
	}
	
	public static String[] getFeeNameList() 
	{
		String[] stringList = new String[mList.size()];
		for (int i=0, len=mList.size(); i<len; ++i) {
			stringList[i] = mList.get(i).mName;
		}
		
		return stringList;
	}
	
	/**
	 * Holds the same names as getFeeNameList shifted by one, with an extra label at index 0, so
	 * array index i maps to mList entry i-1.
	 */
	public static String[] getFeeNameListAndAll()
	{
		String[] stringList = new String[mList.size()+1];
		stringList[0] = "所有";
		
		for (int i=0, len=mList.size(); i<len; ++i) {
			stringList[i+1] = mList.get(i).mName;
		}
		
		return stringList;
	}
	
	/**
	 * Returns null for an id that is not in the list, such as 0 or 7.
	 */
	public static String getFeeNameById(int aId)
	{
		for (int i=0, len=mList.size(); i<len; ++i) {
			if (mList.get(i).mId == aId)
				return mList.get(i).mName;
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param aName
	 * @return 成功找到则返回费用ID，失败则返回-1
	 */
	public static int getFeeIdByName(String aName) {
		if (aName != null) {
			for (int i=0, len=mList.size(); i<len; ++i) {
				// Case is ignored and the first match wins.
				if (mList.get(i).mName.equalsIgnoreCase(aName))
					return mList.get(i).mId;
			}
		}
		
		return -1;
	}
}
