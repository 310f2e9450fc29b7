/*
 * Loads a province, city and district tree from XML assets into two static cached lists, and
 * offers linear-scan lookups over any province list. Each reader builds a Province, City or Area
 * when its start tag arrives, and links it to its parent list when its end tag arrives, so the
 * file must nest prov, then city, then dist. Once a cache is non-null, its reader returns it
 * without reading the asset again. The lookup helpers take the list to search as an argument, such
 * as one of these caches.
 */
package com.solnerix.reai.data;

import android.content.Context;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;

public class Province extends BaseAddress{
    // 该省下的城市
    private List<City> citys;

    // 热门城市
    public static List<Province> mHotCity = null;
    // 所有的省
    public static List<Province> mAllProvince = null;
    /**
     * The 26 uppercase letters A to Z in order, each a one-character string of the form that
     * getPinyindata compares against.
     */
    public static final String[] AREA_FIRST_CHAR = new String[]{
    	"A","B","C","D","E","F","G","H","I","J","K","L","M","N","O","P","Q","R","S","T","U","V","W","X","Y","Z"};
    
    // 按拼音首字母筛选省
    public static List<Province> getPinyindata(String Pinyin,List<Province> data)
    {
    	// Always returns a new list, never null: it is empty when data is null or nothing matches.
    	List<Province> p = new ArrayList<Province>();
    	if(data != null)
    	{
			for(int i = 0; i < data.size(); i ++)
			{
				// Only the first character of the pinyin is compared, with both sides uppercased,
				// so "beijing" matches "b" or "B"; a Pinyin argument longer than one character
				// never matches.
				if(data.get(i).getPinyin().toUpperCase().substring(0,1).equals(Pinyin.toUpperCase())){
					p.add(data.get(i));
				}
	    	}
			return p;
    	}
    	else
    	{
    		return p;
    	}
    }
    
    // 通过省名称, 从所有省列表中获取相关省的数据
    public static Province getProvinceByProvinceName(String name, List<Province> province){
    	Province sel = null; // 将要查找的省

		// Null or empty name or list gives null, as does a name with no match.
		if(name == null || name.equals("") || province == null || province.size() == 0)
		{
			return null;
		}
		final int size = province.size();

		// 查找
		for(int i = 0; i < size; ++i)
		{
			// Match is exact and case-sensitive; null entries are skipped and the first matching
			// province wins.
			if(province.get(i) != null && province.get(i).getName().equals(name))
			{
				sel = province.get(i);
				break;
			}
		}

    	return sel;
    }
    
    // 通过城市名字获取城市数据
    public static City getCityDataByName(String name, List<Province> province){
    	if(name == null || name.equals("") || province == null || province.size() == 0)
    		return null;
    	final int size = province.size();
    	
    	for(int i = 0; i < size; ++ i)
    	{
    		Province p = province.get(i);
    		// A province whose city list is null contributes no cities instead of being
    		// dereferenced.
    		final int sz = (p.citys != null) ? p.citys.size(): 0;
    		
    		for(int h = 0; h < sz; h ++)
    		{
    			City ci = p.citys.get(h);
    			// Provinces and their cities are scanned in list order, so the first city with
    			// this exact name is returned, even if a later province has a city of the same
    			// name.
    			if(name.equals(ci.getName())){
    				return ci;
    			}
    		}
    	}
    	return null;
    }
    
    public static String getProvinceNameByCityName(String cityName, List<Province> province){
    	// Unlike the other lookups, bad input or no match gives "" rather than null.
    	if(cityName == null || cityName.equals("") || province == null || province.size() == 0)
    		return "";

    	final int size = province.size();
		for(int i = 0; i < size; ++ i)
		{
			final Province pro = province.get(i);
			final int count = (pro.getCitys() == null) ? 0: pro.getCitys().size();
			for(int h = 0; h < count; h ++)
			{
				if(cityName.equals(pro.getCitys().get(h).getName())){
					return pro.getName();
				}
			}
		}
    	return "";
    }
    
    // 根据省名称获取该省的城市列表
    public static List<City> getCitysDataByProvince(String province, List<Province> data)
    {
    	if(data!=null)
    	{
    		for(int i = 0; i < data.size(); i ++ )
        	{
    			// Comparison is case-insensitive through toUpperCase; the returned list is the one
    			// the Province holds, so changing it changes the province.
    			if(data.get(i).getName().toUpperCase().equals(province.toUpperCase())){
    				return data.get(i).getCitys();
    			}
        	}
        	
    	}
    	// Reached when data is null or no province name matches.
    	return null;
    }

    // 获取标记为热门的城市
    public static  List<City> getHotCity(List<Province> province)
    {
    	List<City> city = new ArrayList<City>();
    	
    	if(province != null){
    		for(int i = 0; i < province.size(); i ++)
    		{
    			for(int j = 0; j < province.get(i).getCitys().size(); j ++)
    			{
    				// A city counts as hot only when its up value is exactly 1; cities are
    				// collected in province order, then city order.
    				if(province.get(i).getCitys().get(j).getUp() == 1)
    					city.add(province.get(i).getCitys().get(j));
    			}
    		}
    		return city;
    	}
    	else{
    		return city;
    	}
    }
    
    public static List<Province> readProvince(Context context){
    	// Cache hit: returns the same list object on every later call.
    	if(mAllProvince != null)
			return mAllProvince;
    	
		InputStream inputStream = null;
		try{
			XmlPullParser parser = Xml.newPullParser();
			// Reads the fixed asset "city.xml" and decodes it as UTF-8.
			inputStream = context.getAssets().open("city.xml");
			parser.setInput(inputStream,"UTF-8");
			int event = parser.getEventType();
			
			mAllProvince = new Vector<Province>();
			List<City> citys = null;
			List<Area> areas = null;
			Province province = null;
			City city = null;
			Area area = null;
			
			// Attributes are read by position, not by name: 0 is the name, 1 the id, 2 the pinyin
			// (provinces only), 3 the longitude and 4 the latitude, so the attribute order in the
			// file must match.
			while (event != XmlPullParser.END_DOCUMENT) {
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if (parser.getName().equals("prov")){
						province = new Province();
						province.setName(parser.getAttributeValue(0));
						// A non-numeric id or coordinate throws here; the catch below logs it, and
						// the method then returns null.
						province.setId(Long.parseLong(parser.getAttributeValue(1)));
						province.setPinyin(parser.getAttributeValue(2));
						province.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						province.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
						// A fresh city list per province, filled as each city element closes and
						// attached when the prov element closes.
						citys = new ArrayList<City>();
					}
					if (parser.getName().equals("city")){
						city = new City();
						city.setName(parser.getAttributeValue(0));
						city.setId(Long.parseLong(parser.getAttributeValue(1)));
						city.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						city.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
						// 随机标记部分城市为热门
						Random r = new Random();
						// nextInt(6) returns 0 to 5, so about one city in six gets up set to 1;
						// the others keep whatever up value City starts with.
						if(r.nextInt(6) == 1)
							city.setUp(1);
						// A fresh area list per city, attached to the city when its element
						// closes.
						areas = new ArrayList<Area>();
					}
					if (parser.getName().equals("dist")){
						area = new Area();
						area.setName(parser.getAttributeValue(0));
						area.setId(Long.parseLong(parser.getAttributeValue(1)));
						area.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						area.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
					}
					break;
				case XmlPullParser.END_TAG:
					if (parser.getName().equals("prov")){
						province.setCitys(citys);
						// Provinces are appended in file order, and only after all their cities
						// have been collected.
						mAllProvince.add(province);
						province = null;
					}
					if (parser.getName().equals("city")){
						// Attaching areas at the close tag means a city's districts are complete
						// before the city joins its province's list.
						city.setAreas(areas);
						citys.add(city);
						city = null;
					}
					if (parser.getName().equals("dist")){
						areas.add(area);
						area = null;
					}
					break;
				}
				event = parser.next();
			}
			return mAllProvince;
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// Runs on success and on failure, so the asset stream is closed on both paths.
			closeAsset(inputStream);
		}
		return null;
    }
    
    /**
     * Same parsing as the city.xml reader, but the result goes to the separate mHotCity cache, and
     * every city is marked up = 1. The cache check ignores fileName, so once mHotCity is set, a
     * call naming another file still returns the first file's data.
     */
    public static List<Province> readProvince(Context context, String fileName){
    	InputStream inputStream = null;
    	try{
    		if(mHotCity != null)
    			return mHotCity;
    		
			XmlPullParser parser = Xml.newPullParser();
			inputStream = context.getAssets().open(fileName);
			parser.setInput(inputStream,"UTF-8");
			int event = parser.getEventType();
			
			mHotCity = new Vector<Province>();
			List<City> citys = null;
			List<Area> areas = null;
			Province province = null;
			City city = null;
			Area area = null;
			
			while ( event != XmlPullParser.END_DOCUMENT){
				switch (event) {
				case XmlPullParser.START_DOCUMENT:
					break;
				case XmlPullParser.START_TAG:
					if(parser.getName().equals("prov")){
						province = new Province();
						province.setName(parser.getAttributeValue(0));
						province.setId(Long.parseLong(parser.getAttributeValue(1)));
						province.setPinyin(parser.getAttributeValue(2));
						province.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						province.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
						citys = new ArrayList<City>();
					}
					if(parser.getName().equals("city")){
						city = new City();
						city.setName(parser.getAttributeValue(0));
						city.setId(Long.parseLong(parser.getAttributeValue(1)));
						city.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						city.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
						// Every city in this file counts as hot, so getHotCity over this list
						// returns all of its cities.
						city.setUp(1);
						areas = new ArrayList<Area>();
					}
					if (parser.getName().equals("dist")){
						area = new Area();
						area.setName(parser.getAttributeValue(0));
						area.setId(Long.parseLong(parser.getAttributeValue(1)));
						area.setLongtitude(Double.parseDouble(parser.getAttributeValue(3)));
						area.setLatitude(Double.parseDouble(parser.getAttributeValue(4)));
					}
					break;
				case XmlPullParser.END_TAG:
					if(parser.getName().equals("prov")){
						province.setCitys(citys);
						mHotCity.add(province);
						province = null;
					}
					if(parser.getName().equals("city")){
						city.setAreas(areas);
						citys.add(city);
						city = null;
					}
					if(parser.getName().equals("dist")){
						areas.add(area);
						area = null;
					}
					break;
				}
				event = parser.next();
			}
			return mHotCity;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			closeAsset(inputStream);
		}
		return null;
    }

    /**
     * Accepts null, and discards any IOException from close so that the finally blocks cannot
     * throw.
     */
    private static void closeAsset(InputStream inputStream){
    	try{
    		if(inputStream != null)
    			inputStream.close();
    	}catch(IOException e){
    	}
    }
    
	/**
	 *	城市的属性读取
	 */
	public List<City> getCitys() {
		// Returns the stored list itself, not a copy.
		return citys;
	}

	public void setCitys(List<City> citys) {
		this.citys = citys;
	}
}
