/*
 * Static list of three sport categories built at class load, using the same position-based
 * getSubCateList as AreaCateManager.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class CateManager {

	private static List<Cate> cateList = new ArrayList<Cate>(10);
	
	static{
		Cate cate1 = new Cate(1, "乒乓球");
		Cate cate2 = new Cate(2, "篮球");
		Cate cate3 = new Cate(3, "网球");
		cateList.add(cate1);
		cateList.add(cate2);
		cateList.add(cate3);
	}
	
	
	public static List<Cate> getCateList(){
		return cateList;
	}
	
	/**
	 * No sub-lists are set here, so this returns whatever a Cate holds by default; index 3 or
	 * above throws IndexOutOfBoundsException.
	 */
	public static List<Cate> getSubCateList(int cateId) {
		Cate cate = cateList.get(cateId);
		if (cate!=null) {
			return cate.getSubCateList();
		}
		return null;
	}
}
