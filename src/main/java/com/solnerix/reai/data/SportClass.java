/*
 * Fixed catalogue of 14 sport types, each with a numeric id, a Chinese display name and a drawable
 * icon. A static block fills mList in display order, and the static helpers convert between ids,
 * names and "|"-separated id strings by scanning that list. mTypeWithRId is a separate table
 * pairing each id with its icon, in the same order as mList.
 */
package com.solnerix.reai.data;

import com.solnerix.reai.R;

import java.util.ArrayList;
import java.util.List;

public class SportClass {
	public SportClass(int id, final String name) {
		mId = id;
		mName = name;
	}
	public final int mId;
	/**
	 * Private, so other classes get names only through the static lookups below.
	 */
	private final String mName;
	
	/**
	 * Ids run from 1 to 14 without repeats; the order of these declarations does not matter,
	 * because mList order comes from the static block.
	 */
	public static final byte ST_VOLLEYBALL = 5;// 排球
	public static final byte ST_TENNIS = 6;// 网球
	public static final byte ST_BINGBING = 7;// 乒乓球
	public static final byte ST_SNOOKER = 8;// 台球
	public static final byte ST_SWING = 9;// 游泳
	public static final byte ST_BOWLING = 10;// 保龄球
	public static final byte ST_BASKETBALL = 2;// 篮球
	public static final byte ST_BADMINTON = 4;// 羽毛球
	public static final byte ST_RUN = 11;// 跑步
	public static final byte ST_FOOTBALL = 1;// 足球
	public static final byte ST_FITNESS = 3;// 健身
	public static final byte ST_SKATING = 12;// 轮滑
	public static final byte ST_SKIING = 13;// 滑雪滑冰
	public static final byte ST_GENERAL = 14; // 综合
	
	/**
	 * Public and mutable; anything added to or removed from it changes the results of every lookup
	 * below.
	 */
	public static final List<SportClass> mList = new ArrayList<SportClass>();
	
	/**
	 * Each row is {sport id, drawable resource id}.
	 */
	public static final int[][] mTypeWithRId = { 
			//ID  图标
			{ ST_FOOTBALL, R.drawable.football }, // 足球
			{ ST_BASKETBALL, R.drawable.basketball }, // 篮球
			{ ST_FITNESS, R.drawable.fitness }, // 健身
			{ ST_BADMINTON, R.drawable.badminton }, // 羽毛球
			{ ST_VOLLEYBALL, R.drawable.volleyball }, // 排球
			{ ST_TENNIS, R.drawable.tennis }, // 网球
			{ ST_BINGBING, R.drawable.bingbing }, // 乒乓球
			{ ST_SNOOKER, R.drawable.snooker }, // 台球
			{ ST_SWING, R.drawable.swing }, // 游泳
			{ ST_BOWLING, R.drawable.bowling }, // 保龄球
			{ ST_RUN, R.drawable.run }, // 跑步
			{ ST_SKATING, R.drawable.skating }, // 轮滑
			{ ST_SKIING, R.drawable.skiing }, // 滑雪滑冰
			{ ST_GENERAL, R.drawable.general}// 综合
	};
	
	static{
		mList.add(new SportClass(ST_FOOTBALL, "足球"));
		mList.add(new SportClass(ST_BASKETBALL, "篮球"));
		mList.add(new SportClass(ST_FITNESS, "健身"));
		mList.add(new SportClass(ST_BADMINTON, "羽毛球"));
		mList.add(new SportClass(ST_VOLLEYBALL, "排球"));
		mList.add(new SportClass(ST_TENNIS, "网球"));
		mList.add(new SportClass(ST_BINGBING, "乒乓球"));
		mList.add(new SportClass(ST_SNOOKER, "台球"));
		mList.add(new SportClass(ST_SWING, "游泳"));
		mList.add(new SportClass(ST_BOWLING, "保龄球"));
		mList.add(new SportClass(ST_RUN, "跑步"));
		mList.add(new SportClass(ST_SKATING, "轮滑"));
		mList.add(new SportClass(ST_SKIING, "滑雪滑冰"));
		mList.add(new SportClass(ST_GENERAL, "综合"));
	}
	
	/**
	 * An instance method that returns the shared static list itself.
	 */
	public List<SportClass> getSportClasses(){
		return mList;
	}

	/**
	 * Ids in mList order: 1, 2, 3, 4, 5 and so on up to 14.
	 */
	public static int[] getSportIdList(){
		final int[] ids = new int[mList.size()];
		final int len = mList.size();
		for(int i = 0; i < len; ++ i){
			ids[i] = mList.get(i).mId;
		}
		return ids;
	}
	
	public static String[] getSportNameList(){
		final String[] names = new String[mList.size()];
		final int len = mList.size();
		for(int i = 0; i < len; ++ i){
			names[i] = mList.get(i).mName;
		}
		return names;
	}
	
	/**
	 * The array is one longer than mList: index 0 holds the "all sports" entry, so name i + 1
	 * belongs to mList entry i.
	 */
	public static String[] getSportNameListAndAll(){
		final String[] names = new String[mList.size() + 1];
		names[0] = "所有运动";
		final int len = mList.size();
		for(int i = 0; i < len; ++ i){
			names[i+1] = mList.get(i).mName;
		}
		return names;
	}
	
	public static String getSportNameById(int id){
		final int len = mList.size();
		for(int i = 0; i < len; ++ i){
			if(mList.get(i).mId == id){
				return mList.get(i).mName;
			}
		}
		// Returned for any id not in the list, such as 0 or 15.
		return null;
	}
	
	/**
	 * Example: "1|2" gives "足球,篮球". Unknown ids and pieces that are not numbers are skipped.
	 */
	public static String getSportNamesByIdList(String ids){
		if(ids != null){
			String names = "";
			// The pipe is escaped because split takes a regular expression.
			final String[] idList = ids.split("\\|");
			final int len = idList != null ? idList.length: 0;
			for(int i = 0; i < len; ++ i){
				try{
					// Only an entry that parses as a number and names a known sport is kept; a
					// failed parse is caught and skipped.
					String name = getSportNameById(Integer.valueOf(idList[i]));
					if(name != null)
						names = names.length() == 0 ? name : names + "," + name;
				}catch(Exception e){
				}
			}
			return names;
		}
		return "";
	}
	
	public static int getSportIdByName(final String name){
		if(name != null){
			final int len = mList.size();
			for(int i = 0; i < len; ++ i){
				// Matching ignores case; a null name or no match gives -1.
				if(mList.get(i).mName.equalsIgnoreCase(name)){
					return mList.get(i).mId;
				}
			}
			return -1;
		}
		
		return -1;
	}
}
