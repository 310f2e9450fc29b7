/*
 * Holds one place's id, name, pinyin text and coordinates through plain getters and setters; City
 * extends it with districts and a hot flag.
 */
package com.solnerix.reai.data;

/**
 * A named place of the province / city / district tree read from the asset files.
 */
public class BaseAddress {
	private long id;
	private String name;
	private String pinyin;
	/**
	 * Both coordinates stay 0.0 until set.
	 */
	private double longtitude;
	private double latitude;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public double getLongtitude() {
		return longtitude;
	}

	public void setLongtitude(double longtitude) {
		this.longtitude = longtitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}
}
