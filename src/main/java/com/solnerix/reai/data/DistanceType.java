/*
 * Fixed list of distance bands built at class load in ascending order of bound. Each band is an
 * integer upper bound plus a label. Lookups go by id or by name, or map a raw distance to the
 * first band that covers it. The last band catches every distance beyond the one before it.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class DistanceType {

	public final static List<DistanceType> mList = new ArrayList<DistanceType>();
	
	public final int mId;
	private final String mName;
	
	static{
		mList.add(new DistanceType(100,"100米内"));
		mList.add(new DistanceType(500,"500米内"));
		mList.add(new DistanceType(1000,"1公里内"));
		mList.add(new DistanceType(2000,"2公里内"));
		mList.add(new DistanceType(5000,"5公里内"));
		mList.add(new DistanceType(10000,"10公里内"));
		// Bound 10001 is never compared; getDistanceDescByDistance returns this last entry for any
		// distance above 10000.
		mList.add(new DistanceType(10001,"10公里外"));
	}
	public DistanceType(int id,String name)
	{
		mId = id;
		mName = name;
	}
	
	public List<DistanceType> getDistanceTypes()
	{
		return mList;
	}
	
	public static String[] getDistanceNameList()
	{
		String[] names = new String[mList.size()];
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			names[i] = mList.get(i).mName;
		}
		return names;
	}
	
	/**
	 * Index 0 is a fixed label, so every name sits one position later than in mList.
	 */
	public static String[] getDistanceNameListAndAll()
	{
		String[] names = new String[mList.size() + 1];
		names[0] = "所有距离";
		for (int i = 0, len = mList.size(); i < len; i++) {
			names[i+1] = mList.get(i).mName;
		}
		return names;
	}
	
	public static String getDistanceNameById(int id)
	{
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			if (mList.get(i).mId == id) {
				return mList.get(i).mName;
			}
		}
		return null;
	}
	
	/**
	 * This relies on the ascending order: it returns the first band whose bound is at least
	 * distance. For example, 750 passes 100 and 500 and gets the 1000 band, 10000 gets the 10000
	 * band, and 25000 falls through to the last entry. Zero or a negative distance returns an
	 * empty string.
	 */
	public static String getDistanceDescByDistance(int distance)
	{
		if (distance>0) {
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			//最后一个距离
			if (i==len-1) {
				return mList.get(i).mName;
			}
				if (distance<=mList.get(i).mId) {
					return mList.get(i).mName;
				}
		}
		}
		return "";
	}
	
	/**
	 * Name match ignores case; returns -1 when name is null or unknown.
	 */
	public static int getDistanceIdByName(String name)
	{
		if (name!=null) {
			int len = mList.size();
			for (int i = 0; i < len; i++) {
				if (mList.get(i).mName.equalsIgnoreCase(name)) {
					return mList.get(i).mId;
				}
			}
			return -1;
		}
		return -1;
	}
}
