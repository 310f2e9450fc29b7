package com.solnerix.reai.data;

import java.util.List;

/**
 * A city with its districts. up is 1 for a hot city.
 */
public class City extends BaseAddress {
	private int up;
	private List<Area> areas;

	public int getUp() {
		return up;
	}

	public void setUp(int up) {
		this.up = up;
	}

	public List<Area> getAreas() {
		return areas;
	}

	public void setAreas(List<Area> areas) {
		this.areas = areas;
	}

	/**
	 * The districts of the first city named cityName, or null when no city has that name.
	 */
	public static List<Area> getAreasDataByCity(String cityName, List<City> cities) {
		if (cityName == null || cities == null)
			return null;
		for (City city : cities) {
			if (city != null && cityName.equals(city.getName()))
				return city.getAreas();
		}
		return null;
	}
}
