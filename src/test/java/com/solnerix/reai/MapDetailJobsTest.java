package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.FindLocationActivity;
import com.solnerix.reai.ui.ITOViewFlipper;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.view.CreateStoreView;
import com.solnerix.reai.ui.view.FindLocationView;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.MapSearchView;
import com.solnerix.reai.ui.view.MyLocationMapView;
import com.solnerix.reai.ui.view.MyZoneView;
import com.solnerix.reai.ui.view.SearchResultView;
import com.solnerix.reai.ui.view.StoreDetailView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Map search, store detail and the map screens (J12, J13, J17, J20, J25, J40). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapDetailJobsTest {
	/** The map stand-in's plain background: a pixel of another colour is something drawn. */
	private static final int MAP_BACKGROUND = 0xFFE8E4D8;
	/**
	 * GeoPoint takes latitude then longitude in millionths of a degree, so 39910500 is 39.9105
	 * degrees.
	 */
	private static final GeoPoint DONGDAN = new GeoPoint(39910500, 116418300); // 东单篮球场, sport 2
	private static final GeoPoint DITAN = new GeoPoint(39953000, 116413000); // 地坛体育馆, sports 4|7|3
	private static final GeoPoint SZ_BAY = new GeoPoint(22512000, 113945000); // 深圳湾跑步道
	private static final GeoPoint FUTIAN = new GeoPoint(22540000, 114060000); // 福田网球中心
	private static final GeoPoint TIANHE = new GeoPoint(23139000, 113326000); // 天河体育中心游泳馆

	/**
	 * Set by launchHome, which every map and detail test goes through except the last.
	 */
	private MainActivity a;

	private static ITOViewFlipper flipper() {
		return AppEngine.getInstance().getMainFlipper();
	}

	private static ITOViewBase current() {
		return flipper().getCurrent();
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Launch, and wait until Home knows where I am: its city label names my city. */
	private TextView launchHome() throws Exception {
		a = AppHost.launch();
		final TextView city = (TextView) a.findViewById(R.id.tvCity);
		AppHost.waitFor(() -> city.getText().toString().contains("北京"));
		return city;
	}

	/** Tap Home's city label: a search of the current city, shown as the result list. */
	private ListView searchMyCity() throws Exception {
		// Tapping the city label starts a search of the current city.
		launchHome().performClick();
		// Visible children, not the item count, are awaited, because openRow only looks through
		// laid-out rows.
		AppHost.waitFor(() -> current() instanceof SearchResultView && current().findViewById(R.id.lvMainList) != null
				&& ((ListView) current().findViewById(R.id.lvMainList)).getChildCount() > 0);
		return (ListView) current().findViewById(R.id.lvMainList);
	}

	/** Taps the visible result row titled name and waits for its detail page. */
	private StoreDetailView openRow(ListView lv, final String name) throws Exception {
		// Only rows on screen are searched; if none matches, nothing is clicked and the cast or
		// the wait below fails.
		for (int i = 0; i < lv.getChildCount(); i++)
			if (name.equals(text(lv.getChildAt(i), R.id.tvTitle)))
				lv.getChildAt(i).performClick();
		// The detail page is in front right after the click, but its name arrives later, hence the
		// wait.
		final StoreDetailView d = (StoreDetailView) current();
		AppHost.waitFor(() -> name.equals(text(d, R.id.tvStoreName)));
		return d;
	}

	private MapSearchView mapOfResults() {
		// The location button on a result page switches to the map of those results.
		current().findViewById(R.id.ivLocation).performClick();
		AppHost.idle();
		return (MapSearchView) current();
	}

	/** A finger tap on the map at pixel px. */
	private static void tapPixel(MapView map, Point px) {
		// Down and up at one point 50 ms apart make a tap, not a drag.
		long t = SystemClock.uptimeMillis();
		map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, px.x, px.y, 0));
		map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, px.x, px.y, 0));
		AppHost.idle();
	}

	/** Taps the map where p is drawn; returns the store card's title, or null when no card shows. */
	private static String tapStore(MapSearchView map, GeoPoint p) {
		// toPixels with null returns a new Point for the store's position on screen.
		tapPixel(map.getGlobalMapView(), map.getGlobalMapView().getProjection().toPixels(p, null));
		View card = map.findViewById(R.id.icStore);
		// null when no card shows lets wait loops poll for a store to disappear as well as appear.
		return card.getVisibility() == View.VISIBLE ? text(card, R.id.tvTitle) : null;
	}

	/** Whether the map shows something other than its background dx, dy pixels off where p is. */
	private static boolean drawnAt(MapView map, GeoPoint p, int dx, int dy) {
		// The whole map is drawn into a bitmap of its own size, so pixel positions match the
		// projection.
		Bitmap bm = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
		map.draw(new Canvas(bm));
		Point px = map.getProjection().toPixels(p, null);
		// The offsets test pixels beside the point for markers drawn away from it; an offset
		// outside the bitmap makes getPixel throw.
		return bm.getPixel(px.x + dx, px.y + dy) != MAP_BACKGROUND;
	}

	/** Opens a menu with its button and picks the entry reading item. */
	private static void choose(View button, String item) {
		// The menu opens as the latest dialog, whose list holds plain strings.
		button.performClick();
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvList);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (item.equals(lv.getAdapter().getItem(i)))
				lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		AppHost.idle();
	}

	/** Toolbar item id (login-gated): runs the sign-in chain when needed, then waits for the screen. */
	private ITOViewBase openGated(int toolbarItem, final Class<?> screen) throws Exception {
		// Starts from Home; a click on a gated item runs the sign-in with the account AppHost set
		// before the screen opens.
		launchHome();
		a.findViewById(toolbarItem).performClick();
		AppHost.waitFor(() -> screen.isInstance(current()));
		return current();
	}

	@Test
	public void mapSearchShowsMarkersAndTheCardOpensTheDetail() throws Exception {
		searchMyCity();
		MapSearchView map = mapOfResults();
		// Both city stores get a marker on the map.
		assertTrue(drawnAt(map.getGlobalMapView(), DONGDAN, 0, 0));
		assertTrue(drawnAt(map.getGlobalMapView(), DITAN, 0, 0));
		// Tapping the 地坛 marker shows its card, and the card's detail button opens that store.
		assertEquals("地坛体育馆", tapStore(map, DITAN));
		map.findViewById(R.id.btnGoDetail).performClick();
		final StoreDetailView d = (StoreDetailView) current();
		AppHost.waitFor(() -> "地坛体育馆".equals(text(d, R.id.tvStoreName)));
	}

	@Test
	public void mapMenusSearchAgainAndListModeShowsTheMapStores() throws Exception {
		searchMyCity();
		final MapSearchView map = mapOfResults();
		// Province then city: picking the city runs a new map search, awaited through the card at
		// 深圳湾.
		choose(map.findViewById(R.id.btnProvince), "广东省");
		choose(map.findViewById(R.id.btnCity), "深圳市");
		AppHost.waitFor(() -> "深圳湾跑步道".equals(tapStore(map, SZ_BAY)));
		assertEquals("深圳市", text(map, R.id.btnCity));
		// Choosing tennis hides the running track, while the tennis centre stays tappable.
		choose(map.findViewById(R.id.btnSportType), "网球");
		AppHost.waitFor(() -> tapStore(map, SZ_BAY) == null);
		assertEquals("福田网球中心", tapStore(map, FUTIAN));
		// a new city resets the sport to all sports, and so does the search
		choose(map.findViewById(R.id.btnCity), "广州市");
		// Picking a new city puts the sport button back to its all-sports label.
		assertEquals(a.getString(R.string.sport_type), text(map, R.id.btnSportType));
		AppHost.waitFor(() -> "天河体育中心游泳馆".equals(tapStore(map, TIANHE)));

		// List mode shows the stores the map holds; for 广州 these are exactly two rows.
		map.findViewById(R.id.btnChange2List).performClick();
		AppHost.idle();
		ListView lv = (ListView) current().findViewById(R.id.lvMainList);
		assertEquals(2, lv.getChildCount());
		for (int i = 0; i < lv.getChildCount(); i++)
			assertTrue(text(lv.getChildAt(i), R.id.tvTitle).matches("天河体育中心游泳馆|越秀山足球场"));
	}

	@Test
	public void listModeFromTheMapShowsNoSportUnchosen() throws Exception {
		searchMyCity();
		String tip = text(current(), R.id.tvSearchTip);
		// Switching to the list from the map leaves the search tip as it was, so no sport is
		// added.
		mapOfResults().findViewById(R.id.btnChange2List).performClick();
		AppHost.idle();
		assertEquals(tip, text(current(), R.id.tvSearchTip));
	}

	@Test
	public void storeDetailShowsInfoAndPhotos() throws Exception {
		final StoreDetailView d = openRow(searchMyCity(), "东单篮球场");
		// Address, phone and review state come from the store's reply.
		assertTrue(text(d, R.id.tvAddress).contains("东单北大街12号"));
		assertTrue(text(d, R.id.tvPhone).contains("010-65120001"));
		assertEquals("已审核", text(d, R.id.tvStatus));
		// The gallery fills with the store's two photos as they load.
		AppHost.waitFor(() -> ((Gallery) d.findViewById(R.id.glPic)).getAdapter().getCount() == 2);
		// an image for another screen, arriving now, is not one of this store's photos
		AppEngine.getInstance().getSendMessageHandle().getImageByUrl(System.getProperty("reai.server") + "/img/elsewhere.png");
		// Cached under its file name once the reply is in.
		AppHost.waitFor(() -> CacheUtils.getImage("elsewhere.png") != null);
		// Lets any remaining replies reach the screens before the count is checked again.
		AppHost.drain();
		// Still two photos, so the gallery takes only images that belong to this store.
		assertEquals(2, ((Gallery) d.findViewById(R.id.glPic)).getAdapter().getCount());
		// with the lists and photos in, the page still shows its top: the name and the info
		AppHost.waitFor(() -> ((ListView) d.findViewById(R.id.lvEluatelist)).getChildCount() > 0);
		// After the reviews list fills, the middle scroll view is still at the top.
		assertEquals(0, d.findViewById(R.id.svMiddle).getScrollY());
	}

	@Test
	public void detailRefreshAfterTheMapCardReloadsThatStore() throws Exception {
		ListView lv = searchMyCity();
		openRow(lv, "东单篮球场");
		// Back to the result list; the map is then opened from there.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MapSearchView map = mapOfResults();
		assertEquals("地坛体育馆", tapStore(map, DITAN));
		map.findViewById(R.id.btnGoDetail).performClick();
		final StoreDetailView d = (StoreDetailView) current();
		// The detail now shows 地坛, opened from the map card after 东单 was opened from a row.
		AppHost.waitFor(() -> "地坛体育馆".equals(text(d, R.id.tvStoreName)));
		// Blanked here so that the refresh's reply can be seen arriving.
		((TextView) d.findViewById(R.id.tvStoreName)).setText("");
		d.findViewById(R.id.rlTitle).findViewById(R.id.ivRefresh).performClick();
		AppHost.waitFor(() -> text(d, R.id.tvStoreName).length() > 0);
		// The refresh reloads the store opened last, from the card, not the one opened earlier
		// from the list.
		assertEquals("地坛体育馆", text(d, R.id.tvStoreName));
	}

	@Test
	public void storeOnMapShowsThisStore() throws Exception {
		openRow(searchMyCity(), "东单篮球场").findViewById(R.id.ivLocation).performClick();
		AppHost.idle();
		MapSearchView map = (MapSearchView) current();
		MapView mv = map.getGlobalMapView();
		// The map is centred on the store: its point projects to the view's middle pixel.
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), mv.getProjection().toPixels(DONGDAN, null));
		assertTrue(drawnAt(mv, DONGDAN, 0, 0));
		// For one store the province menu is hidden.
		assertEquals(View.GONE, map.findViewById(R.id.btnProvince).getVisibility());
		assertEquals("东单篮球场", tapStore(map, DONGDAN));
	}

	@Test
	public void pickPositionOnMapFillsTheCreateForm() throws Exception {
		final CreateStoreView form = (CreateStoreView) openGated(R.id.llCreate, CreateStoreView.class);
		form.findViewById(R.id.ivLocationButton).performClick();
		AppHost.idle();
		FindLocationView pick = (FindLocationView) current();
		MapView mv = (MapView) ((android.view.ViewGroup) pick.findViewById(R.id.flMapContainer)).getChildAt(0);
		// A pixel 60 right of and 40 above the centre.
		Point px = new Point(mv.getWidth() / 2 + 60, mv.getHeight() / 2 - 40);
		// The GeoPoint is taken from that pixel, so the test does not depend on the map's zoom or
		// centre.
		GeoPoint p = mv.getProjection().fromPixels(px.x, px.y);
		// Before the tap nothing is drawn there.
		assertFalse(drawnAt(mv, p, -12, -12));
		tapPixel(mv, px);
		assertTrue(drawnAt(mv, p, -12, -12)); // the marker's bottom-right corner sits on its point

		pick.findViewById(R.id.btnOK).performClick();
		AppHost.idle();
		// OK returns to the same form object.
		assertTrue(current() == form);
		// The tip is longitude then latitude in degrees, each microdegree value divided by 1e6,
		// e.g. 116418300 becomes 116.4183.
		assertEquals(p.getLongitudeE6() / 1e6 + "," + p.getLatitudeE6() / 1e6, text(form, R.id.tvLocationTip));
		final EditText address = (EditText) form.findViewById(R.id.etStoreAddress);
		// The address arrives later from a lookup of the picked point; the field is enabled and
		// filled with the city.
		AppHost.waitFor(() -> address.isEnabled() && address.getText().toString().startsWith("北京市"));
	}

	@Test
	public void myLocationMapMarksMyPosition() throws Exception {
		openGated(R.id.llMyZone, MyZoneView.class).findViewById(R.id.ivLocation).performClick();
		AppHost.idle();
		assertTrue(current() instanceof MyLocationMapView);
		MapView mv = (MapView) ((android.view.ViewGroup) current().findViewById(R.id.flMapContainer)).getChildAt(0);
		// AppHost's fix converted to microdegrees, latitude first as GeoPoint takes them.
		GeoPoint me = new GeoPoint((int) (AppHost.LAT * 1E6), (int) (AppHost.LON * 1E6));
		// The map opens centred on the device's own position.
		assertEquals(new Point(mv.getWidth() / 2, mv.getHeight() / 2), mv.getProjection().toPixels(me, null));
		assertTrue(drawnAt(mv, me, -12, -12));
		// Drawn up and to the left of the point but not below right, so the marker's lower right
		// corner sits on the position.
		assertFalse(drawnAt(mv, me, 12, 12));
	}

	@Test
	public void findLocationActivityShowsTheMapScreen() {
		// Started with no intent; the activity alone must show the map-picking screen.
		Activity f = Robolectric.buildActivity(FindLocationActivity.class).setup().get();
		assertTrue(f.findViewById(R.id.flMapContainer).isShown());
		assertEquals(f.getString(R.string.button_ok), text(f.getWindow().getDecorView(), R.id.btnOK));
		// The province menu shows here, unlike the single-store map.
		assertTrue(f.findViewById(R.id.btnProvince).isShown());
	}
}
