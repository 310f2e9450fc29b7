package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.data.History;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.ITOViewFlipper;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.Workspace;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.SearchResultView;
import com.solnerix.reai.ui.view.SplashView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

/** Jobs on the Home screen, the toolbar and the back key (J2-J5, J7, J29-J31). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HomeJobsTest {

	/**
	 * Set by home(), or directly in the splash test, which skips the launch's wait past the
	 * splash.
	 */
	private MainActivity a;
	/**
	 * The carousel's paging container; each child is one store page with its Store as tag.
	 */
	private Workspace stores;

	/** Launches the app and waits for Home to be filled with the stores of the located city. */
	private void home() throws Exception {
		a = AppHost.launch();
		stores = (Workspace) a.findViewById(R.id.nssStoreShow).findViewById(R.id.workspace);
		// Each part shows one reply has arrived: the city label, a carousel page for that city,
		// the ticker's feed prefix, and a hot word that has replaced the ad_all default.
		AppHost.waitFor(() -> text(R.id.tvCity).equals("北京市") && stores.getChildCount() > 0
				&& "北京市".equals(((Store) stores.getChildAt(0).getTag()).getCity())
				&& text(R.id.asText).contains("新场馆") && !text(R.id.hotName).equals(a.getString(R.string.ad_all)));
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * The page in front of the engine's flipper, which the app switches on its own after clicks.
	 */
	private ITOViewBase current() {
		return AppEngine.getInstance().getMainFlipper().getCurrent();
	}

	private void click(int id) {
		a.findViewById(id).performClick();
		// Idling runs the work the click posted, so the next check sees its effect.
		AppHost.idle();
	}

	private boolean back() {
		// Calls onKeyDown directly; the returned boolean is true when the app consumed the key.
		boolean r = a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		AppHost.idle();
		return r;
	}

	/** Waits for the result page in front to list its stores and returns its list. */
	private ListView resultList() throws Exception {
		// Checks run left to right, so the list is looked up only on a result page and cast only
		// once found.
		AppHost.waitFor(() -> current() instanceof SearchResultView && current().findViewById(R.id.lvMainList) != null
				&& ((ListView) current().findViewById(R.id.lvMainList)).getCount() > 0);
		return (ListView) current().findViewById(R.id.lvMainList);
	}

	@Test
	public void carouselItemOpensItsDetail() throws Exception {
		home();
		final Store s = (Store) stores.getChildAt(0).getTag();
		stores.getChildAt(0).performClick();
		// ITO id 6 is the detail page; the name must match too, because the page shows before its
		// data arrives.
		AppHost.waitFor(() -> current().getITOId() == 6 && s.getName().equals(((TextView) current().findViewById(R.id.tvStoreName)).getText().toString()));
		// The engine records the tapped store's id as the one in view.
		assertEquals(s.getId(), AppEngine.getInstance().getStoreId());
	}

	@Test
	public void carouselMoreOpensTheCityList() throws Exception {
		home();
		stores.getChildAt(0).findViewById(R.id.btnMoreInfo).performClick();
		ListView l = resultList();
		// Only the first PAGE_SIZE rows are checked, so the reply must hold at least one full page
		// of that city.
		for (int i = 0; i < SearchResultView.PAGE_SIZE; i++)
			assertEquals("北京市", ((Store) l.getItemAtPosition(i)).getCity());
		// The area sort control shows for a city listing.
		assertEquals(View.VISIBLE, current().findViewById(R.id.sortareasm).getVisibility());
	}

	@Test
	public void carouselRestsWhileHomeIsHidden() throws Exception {
		home();
		// Opening the ad's result page hides Home.
		click(R.id.llAd);
		int page = stores.getCurrentScreen();
		// Twenty-five seconds of looper clock with the same page shows the carousel does not turn
		// while hidden.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));
		assertEquals(page, stores.getCurrentScreen());
		back();
		// Back on Home, eleven seconds are enough for it to turn at least once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		assertNotEquals(page, stores.getCurrentScreen());
	}

	@Test
	public void hotWordAndAdShowPromotedStores() throws Exception {
		home();
		click(R.id.hotName);
		assertPromotions(resultList());
		back();
		click(R.id.llAd);
		assertPromotions(resultList());
	}

	private void assertPromotions(ListView l) {
		for (int i = 0; i < l.getCount(); i++)
			assertTrue(((Store) l.getItemAtPosition(i)).getActivityurl().contains("/activity/"));
	}

	@Test
	public void tickerScrollsFeedTitles() throws Exception {
		home();
		assertTrue(text(R.id.asText).startsWith("新场馆："));
		// Titles in the ticker are joined by runs of five spaces.
		assertTrue(text(R.id.asText).contains("     "));
	}

	@Test
	public void refreshReloadsStoresAndHotWord() throws Exception {
		home();
		View first = stores.getChildAt(0);
		((TextView) a.findViewById(R.id.hotName)).setText("");
		a.findViewById(R.id.ivRefresh).performClick();
		// The first refresh shows a progress dialog while it waits.
		final Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// A second refresh before the reply opens another dialog; the wait below needs both to
		// close.
		a.findViewById(R.id.ivRefresh).performClick(); // again before the reply: neither dialog stays
		AppHost.waitFor(() -> !d.isShowing() && !ShadowDialog.getLatestDialog().isShowing() && text(R.id.hotName).length() > 0);
		// The carousel pages are rebuilt, so the first child is a new view object.
		assertNotSame(first, stores.getChildAt(0));
	}

	@Test
	public void searchHistoryRowRunsItsSearchAndCollapses() throws Exception {
		home();
		// Three searches, each awaited and left with back, leave three history rows, newest first.
		for (String key : new String[] { "网球", "篮球", "游泳" }) {
			((TextView) a.findViewById(R.id.etSearch)).setText(key);
			click(R.id.ivSearch);
			resultList();
			back();
		}
		// three rows show whole on the default screen, and a finger on the third runs its search
		final ListView h = (ListView) a.findViewById(R.id.lvList);
		// Waits for layout to place the third row wholly inside the list, so a touch on it lands
		// on the row.
		AppHost.waitFor(() -> h.getChildCount() == 3 && h.getChildAt(2).getBottom() <= h.getHeight());
		// The key is read from the list item, not assumed from the search order.
		final String key = ((History) h.getItemAtPosition(2)).getName();
		int[] at = new int[2];
		h.getChildAt(2).getLocationInWindow(at);
		long t = SystemClock.uptimeMillis();
		View window = a.getWindow().getDecorView();
		// The touch goes through the window's decor view at the row's window position plus 20, 10,
		// so the real touch path is used rather than performItemClick.
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 20, at[1] + 10, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at[0] + 20, at[1] + 10, 0));
		ListView l = resultList();
		// The tip names the key and the first store's name contains it, so the row ran its own
		// search.
		assertTrue(((TextView) current().findViewById(R.id.tvSearchTip)).getText().toString().contains(key));
		assertTrue(((Store) l.getItemAtPosition(0)).getName().contains(key));
		back();
		// The history title toggles the list: first click hides it, second shows it again.
		click(R.id.rlHistoryTitle);
		assertEquals(View.GONE, h.getVisibility());
		click(R.id.rlHistoryTitle);
		assertEquals(View.VISIBLE, h.getVisibility());
	}

	@Test
	public void toolbarAndMoreMenuOpenTheirScreens() throws Exception {
		home();
		click(R.id.llCreate);
		// ITO id 3 is the create page and 4 is the personal zone; Home (2) comes back at once
		// without a reply.
		AppHost.waitFor(() -> current().getITOId() == 3);
		click(R.id.llMyZone);
		AppHost.waitFor(() -> current().getITOId() == 4);
		click(R.id.llHome);
		assertEquals(2, current().getITOId());
		click(R.id.llAd);
		// Moving to a result page first shows the more menu works away from Home.
		resultList();
		int[] items = { R.id.llAbout, R.id.llHelp, R.id.llSetting, R.id.llFeed };
		// Parallel arrays: About opens 9, Help 10, Setting 11 and Feed 15.
		int[] views = { 9, 10, 11, 15 };
		for (int i = 0; i < items.length; i++) {
			click(R.id.llMore);
			assertEquals(View.VISIBLE, a.findViewById(R.id.llMoreMenu).getVisibility());
			click(items[i]);
			// A final copy, since the lambda cannot capture the changing index.
			final int id = views[i];
			AppHost.waitFor(() -> current().getITOId() == id);
			// Choosing an entry also closes the menu.
			assertEquals(View.GONE, a.findViewById(R.id.llMoreMenu).getVisibility());
		}
	}

	@Test
	public void backIsIgnoredOnTheSplash() throws Exception {
		// The same steps as AppHost.launch but without its five-second idle, so the splash is
		// still in front.
		AppHost.backend();
		AppHost.installSignIn("10001");
		AppHost.giveLocation();
		a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back is consumed on the splash yet does not finish the activity or ask to exit.
		assertTrue(back());
		assertFalse(a.isFinishing());
		assertTrue(((ITOViewFlipper) a.findViewById(R.id.mainFlipper)).getCurrent() instanceof SplashView);
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void backClosesMenuThenGoesBackThenAsksToExit() throws Exception {
		home();
		click(R.id.llMore);
		click(R.id.llAbout);
		click(R.id.llMore);
		// The first back only closes the open menu and stays on About (9).
		back();
		assertEquals(View.GONE, a.findViewById(R.id.llMoreMenu).getVisibility());
		assertEquals(9, current().getITOId());
		back();
		// The second goes back to Home without a dialog; the third, on Home, asks to exit and
		// stays on Home.
		assertEquals(2, current().getITOId());
		assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
		back();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(2, current().getITOId());
	}

	@Test
	public void exitDialogOkFinishes() throws Exception {
		home();
		back();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The exit dialog shows the exit_tip message.
		assertEquals(a.getString(R.string.exit_tip), shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		assertTrue(a.isFinishing());
		// OK finishes the activity and kills the process, which ShadowProcess records.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
