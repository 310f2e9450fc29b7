/*
 * Drives the app's search screens under Robolectric, from the city-located Home screen through
 * keyword search, the city picker, the result list, paging and the sort bar, and checks what each
 * screen shows. Every helper reads the page in front through cur(), which asks the AppEngine main
 * flipper for its current view, so text, click and results act on whichever page the last step
 * brought up. Most tests begin with start(), so that searches run in 北京市. results() and loaded()
 * are the waits that let asynchronous replies and loading dialogs settle before any rows are read.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.LocationData;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.SearchResultView;
import com.solnerix.reai.ui.view.StoreDetailView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Search jobs: keyword and city search (J6), locate me (J8), choose city (J9), result list (J10), sort and filter (J11). */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * The activity from the latest launch; tests read string resources through it.
	 */
	private MainActivity a;

	@After
	public void drain() throws Exception {
		// Hands control to AppHost.drain after every test, whether it passed or failed.
		AppHost.drain();
	}

	/** Launches past the splash and waits until the location fix has been looked up to 北京市. */
	private void start() throws Exception {
		a = AppHost.launch();
		// Searches issued after this read the label that now holds 北京市, so result rows can be
		// compared against that city.
		AppHost.waitFor(() -> "北京市".contentEquals(text(R.id.tvCity)));
	}

	private static ITOViewBase cur() {
		// Asked again on every call, so after a tap that switches pages the helpers see the new
		// page rather than a view held from before.
		return AppEngine.getInstance().getMainFlipper().getCurrent();
	}

	private static CharSequence text(int id) {
		// Throws ClassCastException if the id names a view that is not a TextView, and
		// NullPointerException if the current page has no view with that id.
		return ((TextView) cur().findViewById(id)).getText();
	}

	private static void click(int id) {
		cur().findViewById(id).performClick();
	}

	/** Waits for the result list in front to hold rows and returns it. */
	private static ListView results() throws Exception {
		// All three parts are needed: the flipper may still show the previous page, the list may
		// not exist yet, or its adapter may stay unset until the reply arrives.
		AppHost.waitFor(() -> cur() instanceof SearchResultView && cur().findViewById(R.id.lvMainList) != null
				&& ((ListView) cur().findViewById(R.id.lvMainList)).getAdapter() != null);
		return (ListView) cur().findViewById(R.id.lvMainList);
	}

	private static Store row(ListView lv, int i) {
		// Result adapter items are read as Store objects; the checks below compare their id, city,
		// star, distance and up values.
		return (Store) lv.getAdapter().getItem(i);
	}

	/** Waits until the loading dialog the last request showed is closed. */
	private static void loaded() throws Exception {
		// Reads only the last dialog Robolectric recorded, so this must follow a step that opened
		// one; with none, getLatestDialog returns null and the check throws.
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Taps the row of a city list or menu whose text is name, or that row's button (0: the row itself). */
	private static void tap(ListView lv, String name, int button) {
		// Each row is built fresh with getView(i, null, lv) rather than taken from the list's
		// children, so this works whether or not the list has laid out any rows.
		ListAdapter ad = lv.getAdapter();
		for (int i = 0; i < ad.getCount(); i++) {
			View v = ad.getView(i, null, lv);
			// Menu dialogs give plain TextView rows, while city list rows keep the name in
			// tvCityName.
			TextView tv = v instanceof TextView ? (TextView) v : (TextView) v.findViewById(R.id.tvCityName);
			if (name.contentEquals(tv.getText())) {
				// A TextView row goes through the list's item-click listener with position and id
				// both i. A city row takes its own clicks, so either the row or the button with
				// the given id is clicked; for example, tap(all, "深圳市", R.id.btnCityExpand) clicks
				// the expand button in the 深圳市 row.
				if (v instanceof TextView)
					lv.performItemClick(v, i, i);
				else
					(button == 0 ? v : v.findViewById(button)).performClick();
				return;
			}
		}
		// Reached when no row's text matches, so the test fails and names the missing row.
		throw new AssertionError("no row " + name);
	}

	/** Opens a sort-bar menu, picks the item and waits for the new list. */
	private static void menu(int bar, String item) throws Exception {
		// The bar click opens a dialog whose list is lvList. After the item is tapped, loaded()
		// watches whichever dialog opened last, which is the loading dialog of the new request.
		click(bar);
		tap((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvList), item, 0);
		loaded();
	}

	@Test
	public void searchBoxFindsTheKeywordInTheCurrentCity() throws Exception {
		start();
		((EditText) cur().findViewById(R.id.etSearch)).setText("篮球");
		click(R.id.ivSearch);
		ListView lv = results();
		assertTrue(lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			// A match may sit in either the name or the address, so the two are joined before
			// looking for the keyword.
			assertTrue((row(lv, i).getName() + row(lv, i).getAddress()).contains("篮球"));
			assertEquals("北京市", row(lv, i).getCity());
		}
		assertTrue(text(R.id.tvSearchTip).toString().startsWith("“篮球”"));
	}

	@Test
	public void emptyKeyWithNoCityToastsAndShakes() throws Exception {
		// Saved before the launch so the app already has the value while it starts; the test then
		// clicks search with the box still empty.
		SettingDataManager.saveReceiveLocation(RuntimeEnvironment.getApplication(), false);
		a = AppHost.launch();
		click(R.id.ivSearch);
		assertEquals(a.getString(R.string.search_no_key), ShadowToast.getTextOfLatestToast());
		// A non-null animation on the search box is taken as the shake.
		assertNotNull(cur().findViewById(R.id.etSearch).getAnimation());
		// The page id is still 2, the same id the city list returns to after a city is picked, so
		// no result page opened.
		assertEquals(2, cur().getITOId());
	}

	@Test
	public void locatingInAnotherCityAsksBeforeSwitching() throws Exception {
		// The saved city 上海市 differs from the 北京市 that the location lookup yields; that mismatch
		// is what brings up the question.
		SettingDataManager.saveMyLocation(RuntimeEnvironment.getApplication(), new LocationData(0, 0, null, "上海市", null, null));
		a = AppHost.launch();
		AppHost.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().contains("北京市"));
		// Until the dialog is answered, the saved city stays on screen.
		assertEquals("上海市", text(R.id.tvCity).toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets the work posted by the button click run before the label and the stored GPS city
		// are read.
		AppHost.idle();
		assertEquals("北京市", text(R.id.tvCity).toString());
		assertEquals("北京市", SettingDataManager.loadGPSCity(a));
	}

	@Test
	public void hotCityAndMunicipalityRowsChangeTheCity() throws Exception {
		start();
		click(R.id.btnChangeCity);
		// The city list has page id 8 here; picking a row brings page 2 back with the new city.
		assertEquals(8, cur().getITOId());
		tap((ListView) cur().findViewById(R.id.lvHotList), "上海市", 0);
		assertEquals(2, cur().getITOId());
		assertEquals("上海市", text(R.id.tvCity).toString());

		click(R.id.btnChangeCity);
		click(R.id.btnTabAllCity);
		ListView all = (ListView) cur().findViewById(R.id.lvAllList);
		// The all-city list interleaves letter headers with cities: row 0 is the header B and row
		// 1 is its first city, 北京市.
		assertEquals("B", ((TextView) all.getAdapter().getView(0, null, all).findViewById(R.id.tvCityName)).getText().toString());
		assertEquals("北京市", ((TextView) all.getAdapter().getView(1, null, all).findViewById(R.id.tvCityName)).getText().toString());
		// 重庆市 sits directly under its letter, so a single tap picks it without expanding anything.
		tap(all, "重庆市", 0);
		assertEquals(2, cur().getITOId());
		assertEquals("重庆市", text(R.id.tvCity).toString());
	}

	@Test
	public void provinceCityAndAreaNarrowTheSearch() throws Exception {
		start();
		click(R.id.btnChangeCity);
		// Kept so the test can later show that a second visit reuses this same view object.
		ITOViewBase cityList = cur();
		click(R.id.btnTabAllCity);
		ListView all = (ListView) cur().findViewById(R.id.lvAllList);
		// The province row expands its cities, the expand button of 深圳市 opens its areas, and
		// tapping the area row starts the search.
		tap(all, "广东省", 0);
		tap(all, "深圳市", R.id.btnCityExpand);
		tap(all, "福田区", 0);
		ListView lv = results();
		// Each row's city joined with its area must read 深圳市福田区, so the results are limited to
		// that area.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			assertEquals("深圳市福田区", row(lv, i).getCity() + row(lv, i).getArea());

		// A second visit from the result page brings the same city list back; its local search
		// lists the current city afresh.
		click(R.id.btnChangeCity);
		assertSame(cityList, cur());
		click(R.id.btnLocalSearch);
		// More than 20 rows means a full first page of 20 plus at least one trailing row.
		assertTrue(results().getAdapter().getCount() > 20);
		// The tip names 北京市, the current city, not 深圳市 from the area search before it.
		assertTrue(text(R.id.tvSearchTip).toString().startsWith("“北京市”"));
	}

	@Test
	public void resultListShowsTheFirstPageAndARowOpensTheDetail() throws Exception {
		start();
		// Tapping the city label searches the whole current city with no keyword.
		click(R.id.tvCity);
		ListView lv = results();
		assertTrue(lv.getAdapter().getCount() > 20);
		// The count in the tip equals the adapter count, trailing row included.
		assertEquals("“北京市”的搜索结果，共" + lv.getAdapter().getCount() + "个结果", text(R.id.tvSearchTip).toString());
		// Rows 0 to 19 are real stores with positive ids, while row 20 has a negative id; clicking
		// that row gives the no_data_goto toast checked below.
		assertTrue(row(lv, 19).getId() > 0);
		assertTrue(row(lv, 20).getId() < 0);
		int c = 0, u = 0; // a reviewed store's row, recycled for one not yet reviewed, shows its status
		// These loops expect the page to hold at least one checked store and one unchecked store;
		// otherwise they run past the end of the adapter.
		while (!row(lv, c).getIsChecked())
			c++;
		while (row(lv, u).getIsChecked())
			u++;
		// Passing c's row as convertView makes the adapter reuse it for u, so any status state
		// left over from c would show through here.
		View recycled = lv.getAdapter().getView(u, lv.getAdapter().getView(c, null, lv), lv);
		assertTrue(u < 20 && recycled.findViewById(R.id.tvStatus).getVisibility() == View.VISIBLE);
		lv.getAdapter().getView(20, null, lv).performClick();
		assertEquals(a.getString(R.string.no_data_goto), ShadowToast.getTextOfLatestToast());

		long id = row(lv, 0).getId();
		lv.getAdapter().getView(0, null, lv).performClick();
		assertTrue(cur() instanceof StoreDetailView);
		// The engine keeps the id of the row that was clicked while the detail page is in front.
		assertEquals(id, AppEngine.getInstance().getStoreId());
	}

	@Test
	public void scrollingLoadsTheNextPageAndStopsAtTheLast() throws Exception {
		start();
		click(R.id.tvCity);
		final ListView lv = results();
		SearchResultView srv = (SearchResultView) cur();
		scrollToPage2(lv);
		Dialog last = ShadowDialog.getLatestDialog();
		// A second idle report, made after every row has loaded, starts no new request: the latest
		// dialog is still the one from the page-2 load.
		srv.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertSame(last, ShadowDialog.getLatestDialog());
		refreshKeepsTheTopRow(lv);
	}

	/** Back at the top after paging, a refresh shows the same first store again. */
	private static void refreshKeepsTheTopRow(ListView lv) throws Exception {
		long first = row(lv, 0).getId();
		click(R.id.ivRefresh);
		loaded();
		// The list is fetched again through results(), since the refresh may replace its adapter.
		assertEquals(first, row(results(), 0).getId());
	}

	/** Scrolls the list to row 20 and lets it come to rest there (what AbsListView reports when a fling ends). */
	private void scrollToPage2(final ListView lv) throws Exception {
		// setSelection alone does not move the visible range until the list is measured and laid
		// out at 480x800; the idle state is then passed to the result view.
		lv.setSelection(20);
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 800);
		((SearchResultView) cur()).onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// Done once no row has a negative id, meaning the trailing row has been replaced by the
		// second page.
		AppHost.waitFor(() -> {
			for (int i = 0; i < lv.getAdapter().getCount(); i++)
				if (row(lv, i).getId() < 0)
					return false;
			return true;
		});
		loaded();
	}

	@Test
	public void sortBarAndMenusResendTheSearch() throws Exception {
		start();
		click(R.id.tvCity);
		results();
		// The star sort is a plain bar click, not a menu, so loaded() is called directly.
		click(R.id.llSortStar);
		loaded();
		ListView lv = results();
		// Only the first page is checked: 19 neighbouring pairs across rows 0 to 19, each in
		// non-increasing star order.
		for (int i = 0; i < 19; i++)
			assertTrue(row(lv, i).getStar() >= row(lv, i + 1).getStar());

		// The type filter and then the distance filter are applied in turn; the rows below must
		// satisfy both, so the second filter keeps the first.
		menu(R.id.llSortType, "篮球");
		menu(R.id.llSortDistance, "5公里内");
		lv = results();
		assertTrue(lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// The sport type is checked on the drawn row's tvClass text rather than on a Store
			// field.
			assertTrue(((TextView) v.findViewById(R.id.tvClass)).getText().toString().contains("篮球"));
			// 5公里内 means within 5 km, which the test compares as 5000, so distances are in metres.
			assertTrue(row(lv, i).getDistance() <= 5000);
		}

		// Refresh redraws the list and closes its loading dialog.
		ListAdapter before = lv.getAdapter();
		click(R.id.ivRefresh);
		loaded();
		// A new adapter object shows that the list was rebuilt rather than redrawn from the old
		// one.
		assertNotSame(before, results().getAdapter());

		// No 361°DAY site among these: the promotion list is shown instead.
		menu(R.id.llSortAd, "361°DAY");
		lv = results();
		assertTrue(lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			assertNotNull(row(lv, i).getActivityurl());
		assertEquals(View.GONE, cur().findViewById(R.id.tvSearchTip).getVisibility());
	}

	@Test
	public void anEmptyAnswerAfterTheActivityFoundSitesShowsTheNoDataTip() throws Exception {
		start();
		click(R.id.tvCity);
		results();
		menu(R.id.llSortAd, "361°DAY");
		// Row 0 having a positive id confirms that the 361°DAY filter found real sites before the
		// type is changed.
		assertTrue(row(results(), 0).getId() > 0);
		menu(R.id.llSortType, "台球");
		// With no 台球 site left, the search_nodata2 tip is shown and the list is hidden.
		assertEquals(a.getString(R.string.search_nodata2), text(R.id.tvTip).toString());
		assertEquals(View.GONE, cur().findViewById(R.id.lvMainList).getVisibility());
	}

	@Test
	public void moreListSortsBestHotAndNewest() throws Exception {
		start();
		final ViewGroup ws = (ViewGroup) cur().findViewById(R.id.workspace);
		// The Home workspace cards arrive after launch; the first card's more-info button opens
		// the more list.
		AppHost.waitFor(() -> ws.getChildCount() > 0);
		ws.getChildAt(0).findViewById(R.id.btnMoreInfo).performClick();
		ListView lv = results();
		// This list shows the small sort area sortareasm in place of the normal sortarea.
		assertEquals(View.VISIBLE, cur().findViewById(R.id.sortareasm).getVisibility());
		assertEquals(View.GONE, cur().findViewById(R.id.sortarea).getVisibility());
		click(R.id.llSortBestHot);
		loaded();
		lv = results();
		scrollToPage2(lv);
		Set<Long> ids = new HashSet<Long>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			assertTrue(ids.add(row(lv, i).getId()) && (i == 0 || row(lv, i - 1).getUp() >= row(lv, i).getUp()));
		refreshKeepsTheTopRow(lv);
		click(R.id.llSortBestNew);
		loaded();
		lv = results();
		// Newest first: ids strictly decrease over the first 20 rows.
		for (int i = 0; i < 19; i++)
			assertTrue(row(lv, i).getId() > row(lv, i + 1).getId());
	}

	@Test
	public void imageReplyOnTheNoResultPageDoesNotCrash() throws Exception {
		start();
		((EditText) cur().findViewById(R.id.etSearch)).setText("没有这种场地");
		click(R.id.ivSearch);
		// A keyword with no stores brings up the no-result page, whose tip quotes the keyword.
		AppHost.waitFor(() -> cur().findViewById(R.id.tvTip) != null && text(R.id.tvTip).toString().contains("没有这种场地"));
		assertEquals(View.GONE, cur().findViewById(R.id.lvMainList).getVisibility());
		// The server base comes from the reai.server system property; the image request goes
		// straight through the engine's message handle while the no-result page is in front.
		String url = System.getProperty("reai.server") + "/img/late.png";
		AppEngine.getInstance().getSendMessageHandle().getImageByUrl(url);
		AppHost.waitFor(() -> CacheUtils.getImage("late.png") != null);
		// Once the image is cached, the page in front must still be the result view.
		assertTrue(cur() instanceof SearchResultView);
	}
}
