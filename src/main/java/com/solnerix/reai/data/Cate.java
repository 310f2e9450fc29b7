package com.solnerix.reai.data;

import java.util.List;

/**
 * An id / name category node; the sub-list is null until set.
 */
public class Cate {
	private final int cateId;
	private final String cateName;
	private List<Cate> subCateList;

	public Cate(int id, String name) {
		cateId = id;
		cateName = name;
	}

	public int getCateId() {
		return cateId;
	}

	public String getCateName() {
		return cateName;
	}

	public List<Cate> getSubCateList() {
		return subCateList;
	}

	public void setSubCateList(List<Cate> subCateList) {
		this.subCateList = subCateList;
	}
}
