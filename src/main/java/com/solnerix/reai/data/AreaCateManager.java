/*
 * Static two-level table of cities built once when the class loads. Each city is a Cate carrying a
 * list of district Cates. getCateList hands out the shared list itself. getSubCateList picks a
 * city's districts by their position in that list.
 */
package com.solnerix.reai.data;

import java.util.ArrayList;
import java.util.List;

public class AreaCateManager {

	/**
	 * The initial capacity of 10 only sizes the backing array; five cities are added.
	 */
	private static List<Cate> cateList = new ArrayList<Cate>(10);
	
	static{
		// City ids run from 1 to 5 in insertion order, so a city's position in cateList is its id
		// minus one.
		Cate cate1 = new Cate(1, "深圳市");
		Cate cate2 = new Cate(2, "广州市");
		Cate cate3 = new Cate(3, "北京市");
		Cate cate4 = new Cate(4, "上海市");
		Cate cate5 = new Cate(5, "成都市");
		
		List<Cate> subCateList1 = new ArrayList<Cate>();
		subCateList1.add(new Cate(513, "福田区"));
		subCateList1.add(new Cate(514, "罗湖区"));
		subCateList1.add(new Cate(515, "南山区"));
		subCateList1.add(new Cate(516, "宝安区"));
		subCateList1.add(new Cate(517, "龙岗区"));
		cate1.setSubCateList(subCateList1);
		
		List<Cate> subCateList2 = new ArrayList<Cate>();
		subCateList2.add(new Cate(1025, "天河区"));
		subCateList2.add(new Cate(1026, "越秀区"));
		subCateList2.add(new Cate(1027, "海珠区"));
		subCateList2.add(new Cate(1028, "荔弯区"));
		subCateList2.add(new Cate(1029, "白云区"));
		cate2.setSubCateList(subCateList2);
		
		List<Cate> subCateList3 = new ArrayList<Cate>();
		subCateList3.add(new Cate(1537, "朝阳区"));
		subCateList3.add(new Cate(1538, "海淀区"));
		subCateList3.add(new Cate(1539, "东城区"));
		subCateList3.add(new Cate(1540, "西城区"));
		subCateList3.add(new Cate(1541, "宣武区"));
		subCateList3.add(new Cate(1542, "崇文区"));
		subCateList3.add(new Cate(1543, "丰台区"));
		// District ids within a city are not always consecutive: this list jumps from 1543 to
		// 3008.
		subCateList3.add(new Cate(3008, "石景山区"));
		subCateList3.add(new Cate(3009, "宣武区"));
		subCateList3.add(new Cate(3010, "大兴区"));
		subCateList3.add(new Cate(3011, "通州区"));
		subCateList3.add(new Cate(3012, "昌平区"));
		cate3.setSubCateList(subCateList3);
		
		List<Cate> subCateList4 = new ArrayList<Cate>();
		subCateList4.add(new Cate(4001, "卢湾区"));
		subCateList4.add(new Cate(4002, "徐汇区"));
		subCateList4.add(new Cate(4003, "静安区"));
		subCateList4.add(new Cate(4004, "长宁区"));
		subCateList4.add(new Cate(4005, "闵行区"));
		subCateList4.add(new Cate(4006, "浦东新区"));
		subCateList4.add(new Cate(4007, "黄浦区"));
		subCateList4.add(new Cate(4008, "普陀区"));
		subCateList4.add(new Cate(4009, "闸北区"));
		subCateList4.add(new Cate(4010, "虹口区"));
		subCateList4.add(new Cate(4011, "杨浦区"));
		subCateList4.add(new Cate(4012, "宝山区"));
		subCateList4.add(new Cate(4013, "松江区"));
		subCateList4.add(new Cate(4014, "嘉定区"));
		subCateList4.add(new Cate(4015, "青浦区"));
		
		
		cate4.setSubCateList(subCateList4);
		
		List<Cate> subCateList5 = new ArrayList<Cate>();
		subCateList5.add(new Cate(5001, "武侯区"));
		subCateList5.add(new Cate(5002, "锦江区"));
		subCateList5.add(new Cate(5003, "金牛区"));
		subCateList5.add(new Cate(5004, "青羊区"));
		subCateList5.add(new Cate(5005, "成华区"));
		cate5.setSubCateList(subCateList5);
		

		// The order of these adds fixes the positions that getSubCateList indexes.
		cateList.add(cate1);
		cateList.add(cate2);
		cateList.add(cate3);
		cateList.add(cate4);
		cateList.add(cate5);
	}
	
	
	public static List<Cate> getCateList(){
		return cateList;
	}
	
	/**
	 * cateId is a zero-based position and is not matched against Cate ids: getSubCateList(0)
	 * returns the districts of the city with id 1. A value of 5 or more, or a negative value,
	 * throws IndexOutOfBoundsException.
	 */
	public static List<Cate> getSubCateList(int cateId) {
		Cate cate = cateList.get(cateId);
		if (cate!=null) {
			return cate.getSubCateList();
		}
		return null;
	}
}
