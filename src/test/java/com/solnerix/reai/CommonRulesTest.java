/*
 * Plain JUnit checks of static rules in Util and City, each with fixed inputs and no Android
 * runtime.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.Area;
import com.solnerix.reai.data.City;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class CommonRulesTest {

	@Test
	public void checkQQNumAcceptsOnlyQQNumbers() {
		// Five and eleven digits are accepted and reported as 1; four digits, a leading zero, a
		// letter or null give -1.
		assertEquals(1, Util.checkQQNum("10001"));
		assertEquals(1, Util.checkQQNum("12345678901"));
		assertEquals(-1, Util.checkQQNum("1234"));
		assertEquals(-1, Util.checkQQNum("012345"));
		assertEquals(-1, Util.checkQQNum("12a456"));
		assertEquals(-1, Util.checkQQNum(null));
	}

	@Test
	public void filterInvalidedCharsDropsMarkupAndSeparators() {
		// Angle brackets, the bar and the newline go, the leading space is trimmed and the space
		// between words stays.
		assertEquals("ab 篮球", Util.filterInvalidedChars(" <a|b> 篮球\n"));
		assertEquals("", Util.filterInvalidedChars("'\"&"));
		assertNull(Util.filterInvalidedChars(null));
	}

	@Test
	public void getAreasDataByCityFindsTheNamedCityOnly() {
		City city = new City();
		city.setName("深圳");
		List<Area> areas = new ArrayList<Area>();
		areas.add(new Area());
		city.setAreas(areas);
		// The first city has no name, so the lookup must pass over a nameless city; assertSame
		// shows the matching city's own list object is returned.
		List<City> cities = Arrays.asList(new City(), city);
		assertSame(areas, City.getAreasDataByCity("深圳", cities));
		assertNull(City.getAreasDataByCity("广州", cities));
	}
}
