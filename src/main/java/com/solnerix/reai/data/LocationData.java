/*
 * Holds a coordinate pair and the address parts of one place; the coordinates can change after
 * construction but the names cannot. Its static methods pass their arguments unchanged to Province
 * or City, which read the province list and look up hot cities, cities by province, provinces by
 * pinyin and areas by city.
 */
package com.solnerix.reai.data;

import android.content.Context;

import java.util.List;

public class LocationData 
{
	/**
	 * Longitude and latitude are mutable, unlike the final name fields below.
	 */
	public double mLongtitude;
	public double mLatitude;
	
	public final String mProviceName;
	public final String mLocalityName;
	
	public final String mDependentLocalityName;
	
	public final String mAddress;
	
	public LocationData(double aLongtitude, double aLatitude, String aProvince, String aLocalityName
			, String aDependentLocalityName, String aAddress)
	{
		mLongtitude = aLongtitude;
		mLatitude = aLatitude;
		
		mProviceName = aProvince;
		mLocalityName = aLocalityName;
		mDependentLocalityName = aDependentLocalityName;
		mAddress = aAddress;
	}
	
	//获取热门城市
	public static List<City> getHotCity(List<Province> provincedata)
	{
		return Province.getHotCity(provincedata);
	}
	
	public static List<Province> getPinyindata(String Pinyin,List<Province> provincedata)
	{
		return Province.getPinyindata(Pinyin, provincedata);
	}
	
	public static List<City> getCitysDataByProvince(String provincename,List<Province> provincedata )
	{
		return Province.getCitysDataByProvince(provincename,provincedata);
	}
	
	/**
	 * The Context is handed straight to Province.readProvince, which builds the list.
	 */
	public static List<Province> readProvince(Context con)
	{
		return Province.readProvince(con);
	}
			
	/**
	 * Unlike the other lookups, this one goes to City and searches a city list rather than a
	 * province list.
	 */
	public static List<Area> getAreasDataByCity(String cityname,List<City> citydata)
	{
		return City.getAreasDataByCity(cityname, citydata);
	}
}
