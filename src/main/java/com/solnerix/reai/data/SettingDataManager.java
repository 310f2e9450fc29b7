/*
 * Static helpers that read and write user settings in a single private SharedPreferences file.
 * Every call fetches the preferences from the Context, and every save commits at once. Boolean
 * switches default to true when unset, and coordinates are stored as decimal text that falls back
 * to 0 when missing or unreadable. A per-day counter, written by addCreateTime and read by
 * loadIsCanCreateStore, limits how many creations a single date allows. saveMyLocation and the
 * per-field setters share keys, so a later write replaces an earlier one.
 */
package com.solnerix.reai.data;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SettingDataManager {
	/**
	 * Name of the one preferences file that every method here uses.
	 */
	private static final String SETTING_KEY = "SettingData";
	private static final String KEY_REC_MSG = "S_MSG";
	private static final String KEY_REC_LOCATION = "S_LOCATION";
	private static final String KEY_REC_IMG = "S_IMG";
	private static final String KEY_ANIMSWITCH = "S_ANIM";
	private static final String KEY_UIN = "UIN";
	
	private static final String KEY_CREATE_DATE = "CREATE_DATE";
	private static final String KEY_CREATE_TIMES = "CREATE_TIMES";

	private static final String KEY_MY_CITY = "MYCITY";
	private static final String KEY_MY_AREA = "MYAREA";
	private static final String KEY_MY_PROVINCE = "MYPROVINCE";
	private static final String KEY_GPS_CITY = "GPSCITY";
	private static final String KEY_MY_ADDRESS = "MYADDRESS";
	private static final String KEY_MY_LOCATION_LONGTITUDE = "LONGTITUDE";
	private static final String KEY_MY_LOCATION_LATITUDE = "LATITUDE";
	
	public static void saveAnimSwitch(Context ctx, boolean bOn){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putBoolean(KEY_ANIMSWITCH, bOn);
		// commit writes synchronously and returns whether the write succeeded; that result is
		// ignored here.
		editor.commit();
	}
	
	public static boolean loadAnimSwitch(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getBoolean(KEY_ANIMSWITCH, true);
	}
	
	/**
	 * Counts calls per calendar day: if the stored date equals today the count rises, for example
	 * 2 to 3; if it is another day or missing, the count restarts at 1. Today's date is then
	 * stored.
	 */
	public static void addCreateTime(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		int type = prefer.getInt(KEY_CREATE_TIMES, 0);	
		Date dt = new Date(); // 取当前时间进行判断
		// The date text follows the default time zone and locale, so the day boundary is local
		// midnight.
		SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
		String d1 = matter1.format(dt);
		
		String d2 = prefer.getString(KEY_CREATE_DATE, "");
		if(d2.equalsIgnoreCase(d1)){
			type ++;
		}
		else{
			type = 1;
		}
		
		Editor editor = prefer.edit();
		editor.putInt(KEY_CREATE_TIMES, type);
		editor.putString(KEY_CREATE_DATE, d1);
		editor.commit();
	}
	
	/**
	 * Allows creation while fewer than 3 have been counted today: a stored count of 2 gives true,
	 * 3 gives false. A stored date other than today, or none, gives true whatever the count,
	 * because addCreateTime would restart it at 1.
	 */
	public static boolean loadIsCanCreateStore(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
				
		Date dt = new Date(); // 取当前时间进行判断
		SimpleDateFormat matter1 = new SimpleDateFormat("yyyy-MM-dd");
		String d1 = matter1.format(dt);
		
		String d2 = prefer.getString(KEY_CREATE_DATE, "");
		if(d2.equalsIgnoreCase(d1)){
			final int type = prefer.getInt(KEY_CREATE_TIMES, 0);
			return type < 3;
		}
		
		return true;
	}
	
	public static void saveReceiveSysMsg(Context ctx, boolean bOn){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putBoolean(KEY_REC_MSG, bOn);
		editor.commit();
	}
	
	public static boolean loadReceiveSysMsg(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getBoolean(KEY_REC_MSG, true);
	}
	
	public static void saveReceiveImg(Context ctx, boolean bOn){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putBoolean(KEY_REC_IMG, bOn);
		editor.commit();
	}
	
	public static boolean loadReceiveImg(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getBoolean(KEY_REC_IMG, true);
	}
	
	public static void saveReceiveLocation(Context ctx, boolean bOn){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putBoolean(KEY_REC_LOCATION, bOn);
		editor.commit();
	}
	
	public static boolean loadReceiveLocation(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getBoolean(KEY_REC_LOCATION, true);
	}
	
	/**
	 * Writes all six fields in one commit; the coordinates become text by concatenation, so 116.4
	 * is stored as "116.4". The city key is the same one used by saveMyLocationCity and
	 * loadMyLocationCity.
	 */
	public static void saveMyLocation(Context ctx, final LocationData data){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(KEY_MY_CITY, data.mLocalityName);
		editor.putString(KEY_MY_AREA, data.mDependentLocalityName);
		editor.putString(KEY_MY_PROVINCE, data.mProviceName);
		editor.putString(KEY_MY_ADDRESS, data.mAddress);
		editor.putString(KEY_MY_LOCATION_LONGTITUDE, data.mLongtitude+"");
		editor.putString(KEY_MY_LOCATION_LATITUDE, data.mLatitude+"");
		editor.commit();
	}
	
	/**
	 * Missing text fields come back as null. A missing coordinate makes Double.valueOf(null)
	 * throw, and an unparseable one throws too; both are caught and leave 0. Values are passed on
	 * as longitude, latitude, province, city, area, address.
	 */
	public static LocationData loadMyLoaction(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		final String mLocalityName = prefer.getString(KEY_MY_CITY, null);
		final String mDependentLocalityName = prefer.getString(KEY_MY_AREA, null);
		final String mProviceName = prefer.getString(KEY_MY_PROVINCE, null);
		final String mAddress = prefer.getString(KEY_MY_ADDRESS,	null);
		double jingdu = 0;
		try {
			jingdu = Double.valueOf(prefer.getString(KEY_MY_LOCATION_LONGTITUDE, null));
		} catch (Exception e) {
		} 
		double weidu = 0;
		try {
			weidu = Double.valueOf(prefer.getString(KEY_MY_LOCATION_LATITUDE, null));
		} catch (Exception e) {
		}
		LocationData data = new LocationData(jingdu, weidu, mProviceName, mLocalityName, mDependentLocalityName, mAddress);
		return data;
	}
	
	public static String loadGPSCity(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		// Null until saveGPSCity has been called.
		return prefer.getString(KEY_GPS_CITY, null);
	}
	
	public static void saveLastSuccUin(Context ctx, String uin){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(KEY_UIN, uin);
		editor.commit();
	}
	
	public static String loadLastSuccUin(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		// Returns "" rather than null when no value has been saved.
		return prefer.getString(KEY_UIN, "");
	}
	
	public static void saveGPSCity(Context ctx, final String city){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(KEY_GPS_CITY, city);
		editor.commit();
	}
	
	public static String loadMyLocationCity(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		// Also returns the city written by saveMyLocation, because both use the same key.
		return prefer.getString(KEY_MY_CITY, null);
	}
	
	public static void saveMyLocationCity(Context ctx, String city){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		editor.putString(KEY_MY_CITY, city);
		editor.commit();
	}
	
	public static String loadMyLocationArea(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getString(KEY_MY_AREA, null);
	}
	
	public static String loadMyLocationProvince(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		return prefer.getString(KEY_MY_PROVINCE, null);
	}
	
	public static double loadMyLocationLongtitude(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		double ret = 0;
		try {
			// Gives 0 when the value is unset or cannot be parsed, as in loadMyLoaction.
			ret = Double.valueOf(prefer.getString(KEY_MY_LOCATION_LONGTITUDE, null));
		} catch (Exception e) {
		}
		return ret;
	}

	public static void saveMyLocationLongitude(Context ctx, double longtitude){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		// Stored as text so that loadMyLocationLongtitude and loadMyLoaction can parse it back.
		editor.putString(KEY_MY_LOCATION_LONGTITUDE, longtitude+"");
		editor.commit();
	}

	public static double loadMyLocationLatitude(Context ctx){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		double ret = 0;
		try {
			// Gives 0 when the value is unset or cannot be parsed.
			ret = Double.valueOf(prefer.getString(KEY_MY_LOCATION_LATITUDE, null));
		} catch (Exception e) {
		}
		return ret;
	}
	
	public static void saveMyLocationLatitude(Context ctx, double latitude){
		SharedPreferences prefer = ctx.getSharedPreferences(SETTING_KEY, Activity.MODE_PRIVATE);
		Editor editor = prefer.edit();
		// Stored as text so that loadMyLocationLatitude and loadMyLoaction can parse it back.
		editor.putString(KEY_MY_LOCATION_LATITUDE, latitude+"");
		editor.commit();
	}
}
