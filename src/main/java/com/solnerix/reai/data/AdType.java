/*
 * Fixed registry of ad types, each an integer id and a display name, filled once in a static
 * block. Static lookups scan the shared public list mList in order, so they see whatever it holds
 * at call time.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class AdType {
	
	public final static List<AdType> mList = new ArrayList<AdType>();
	
	public final int mId;
	private final String mName;
	
	static{
		mList.add(new AdType(1,"361°DAY"));
	}
	public AdType(int id,String name)
	{
		mId = id;
		mName = name;
	}
	
	/**
	 * This is an instance method, but it returns the shared static list itself, so changes made
	 * through the result affect every caller.
	 */
	public List<AdType> getAdTypes()
	{
		return mList;
	}
	
	public static int[] getAdIdList()
	{
		int[] ids = new int[mList.size()];
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			ids[i] = mList.get(i).mId;
		}
		return ids;
	}
	
	public static String[] getAdNameList()
	{
		String[] names = new String[mList.size()];
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			names[i] = mList.get(i).mName;
		}
		return names;
	}
	
	/**
	 * Index 0 holds a fixed label, so each name sits one position later than in mList.
	 */
	public static String[] getAdNameListAndAll()
	{
		String[] names = new String[mList.size() + 1];
		names[0] = "所有运动";
		int len = mList.size();
		for (int i = 0; i < len; i++) {
			names[i+1] = mList.get(i).mName;
		}
		return names;
	}
	
	/**
	 * Linear scan that returns the first matching entry's name, or null when no entry has this id.
	 */
	public static String getAdNameById(int id)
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
	 * Splits on '|' and joins the names with commas, so "1|1" gives the entry's name twice. An
	 * unknown id appends the text null. A non-numeric piece throws inside the try and is skipped
	 * along with its comma, so "1|x" ends with a trailing comma and "" yields an empty string.
	 * Null input returns null.
	 */
	public static String getAdNamesByIdList(String ids)
	{
		if (ids!=null) {
			String names = "";
			String[] idList  = ids.split("\\|");
			int len = idList!=null?idList.length:0;
			for (int i = 0; i < len; i++) {
				try {
					names+=getAdNameById(Integer.valueOf(idList[i]));
					if (i!=len-1) {
						names+=",";
					}
				} catch (Exception e) {
				}
			}
			return names;
		}
		return null;
	}
	
	/**
	 * Name match ignores case; returns -1 when name is null or nothing matches.
	 */
	public static int getAdIdByName(String name)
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
