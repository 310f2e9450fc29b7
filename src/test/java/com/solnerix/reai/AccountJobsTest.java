/*
 * Runs MainActivity under Robolectric through sign-in, My Zone, suggestions, settings, the about
 * and help pages and failure cases of the sign-in service, reading screens by the flipper's
 * current view id. start launches the app through AppHost, chooses which account sign-in will
 * return, then clears cookies and the uin so each test begins signed out. record then wraps the
 * engine's handler, logging every message in seen before passing it to the activity. Replies
 * arrive asynchronously, so results are awaited with AppHost.waitFor, or with settle when the
 * check is that something did not happen.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.common.Util;
import com.solnerix.reai.communication.HttpClientExecutor;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.data.Suggest;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.Workspace;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Sign-in and the account screens (J22-J24, J26-J28) and the rules they rest on. Each test starts
 * signed out, as a fresh start is; the sign-in stand-in signs in the account it is given.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

	/**
	 * Reassigned by start, launchBare and the relaunch in the settings test; the helpers always
	 * read views from the latest activity.
	 */
	private MainActivity a;
	/** What reached the main handler: "what:obj" for texts, "what:Name" for images. */
	private final List<String> seen = new ArrayList<String>();

	private void start(String account) throws Exception {
		a = AppHost.launch();
		AppHost.signIn.setAccount(account);
		// Clearing happens after launch, so a cookie left by an earlier test cannot keep the user
		// signed in.
		AppEngine.getInstance().removeALLCookiestore();
		AppEngine.getInstance().setUin("");
		// Recording starts only now, so messages from the launch itself never reach seen.
		record();
	}

	/** The launch without the sign-in app and without a location fix. */
	private ActivityController<MainActivity> launchBare() throws Exception {
		AppHost.backend();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		a = c.get();
		// Advances five seconds of virtual main-looper time, so startup's posted and delayed work
		// has run before the test acts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		return c;
	}

	/** A progress dialog left open would be dismissed by the next test's screens (the reference is static). */
	@After
	public void closeDialogs() {
		// Runs after every test, whether it passed or failed.
		for (Dialog d : ShadowDialog.getShownDialogs())
			d.dismiss();
	}

	private void record() {
		final MainActivity act = a;
		// The flipper already in use is passed back in, so only the handler changes. act is fixed
		// here, so a later reassignment of a does not redirect messages.
		AppEngine.getInstance().init(a, new Handler(Looper.getMainLooper(), new Handler.Callback() {
			public boolean handleMessage(Message m) {
				// For a message with no String obj, the "Name" entry of its data is logged. An
				// image reply therefore reads "-1000:" plus the picture name, which the settings
				// test searches for.
				seen.add(m.what + ":" + (m.obj instanceof String ? m.obj : m.getData().getString("Name")));
				return act.handleMessage(m);
			}
		}), AppEngine.getInstance().getMainFlipper());
	}

	/**
	 * A prefix match, so saw("-1017") finds a -1017 message whatever it carried.
	 */
	private boolean saw(String prefix) {
		for (String s : seen)
			if (s.startsWith(prefix))
				return true;
		return false;
	}

	private void click(int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * Each menu item is reached by opening the More menu first.
	 */
	private void more(int id) {
		click(R.id.llMore);
		click(id);
	}

	private int current() {
		return AppEngine.getInstance().getMainFlipper().getCurrentViewITOId();
	}

	private boolean loggedIn() {
		return AppEngine.getInstance().getLoginHelper().isLogin(false);
	}

	private String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private void ok() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets work posted by the button's handler run before the caller checks the result.
		AppHost.idle();
	}

	private void settle() throws Exception {
		// Fifty rounds of idling with 20 ms sleeps give background replies about a second of real
		// time to arrive.
		for (int i = 0; i < 50; i++) {
			AppHost.idle();
			Thread.sleep(20);
		}
	}

	private void logInToMyZone() throws Exception {
		click(R.id.llMyZone);
		// Signed in, My Zone is screen 4 with the name label reading "用户:" and the uin.
		AppHost.waitFor(() -> current() == 4 && text(R.id.tvUserName).startsWith("用户:"));
	}

	private static int count(String s) {
		// Drops every non-digit, so "评论过(3)" gives 3; a label without digits throws
		// NumberFormatException.
		return Integer.parseInt(s.replaceAll("\\D", ""));
	}

	@Test
	public void loginRunsTheChainThenOpensTheWaitingScreen() throws Exception {
		start("10001");
		// Taken before the click, so the last wait counts only the backend call that this sign-in
		// makes.
		int logins = AppHost.backend().getOpCount(6000340);
		click(R.id.llMyZone);
		// The click returns on screen 2, still signed out; sign-in finishes asynchronously and
		// then opens screen 4.
		assertEquals(2, current());
		assertFalse(loggedIn());

		AppHost.waitFor(() -> current() == 4);
		assertTrue(loggedIn());
		assertEquals("10001", AppEngine.getInstance().getUin());
		// One handled message must be -1017 carrying a 32-digit upper-case hex string; the logged
		// list is the failure message.
		assertTrue(seen.toString(), seen.toString().matches(".*-1017:[0-9A-F]{32}.*"));
		AppHost.waitFor(() -> AppHost.backend().getOpCount(6000340) == logins + 1);
	}

	@Test
	public void myZoneShowsCountsFootprintsStoresPagesAndRefreshes() throws Exception {
		start("10004");
		logInToMyZone();
		assertEquals("用户:10004", text(R.id.tvUserName));
		AppHost.waitFor(() -> text(R.id.btnRemark).matches("评论过\\(\\d+\\)"));
		assertTrue(count(text(R.id.btnUp)) >= 4);
		assertTrue(count(text(R.id.btnRemark)) >= 1);

		final ListView foot = (ListView) a.findViewById(R.id.lvFootList);
		// The first page of footprints holds 10 rows.
		AppHost.waitFor(() -> foot.getAdapter() != null && foot.getAdapter().getCount() == 10);
		AbsListView.OnScrollListener scroll = shadowOf(foot).getOnScrollListener();
		// Reports the last of 10 rows as visible and then an idle scroll state, which should load
		// the next page and bring the count to at least 12.
		scroll.onScroll(foot, 0, 10, 10);
		scroll.onScrollStateChanged(foot, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		AppHost.waitFor(() -> foot.getAdapter().getCount() >= 12);
		View row = foot.getAdapter().getView(11, null, foot);
		assertTrue(((TextView) row.findViewById(R.id.tvContent)).getText().toString().matches("(创建|报到|评价)了场地: .+"));

		click(R.id.btnTabMyStore);
		final ListView mine = (ListView) a.findViewById(R.id.lvMyStoreList);
		AppHost.waitFor(() -> mine.getVisibility() == View.VISIBLE && mine.getAdapter() != null && mine.getAdapter().getCount() >= 7);

		// A footprint row opens the store screen, 6.
		row.performClick();
		assertEquals(6, current());

		// an up made since, then back and refresh on the footprints tab: the reply has a row more
		AppHost.waitFor(() -> text(R.id.tvStoreName).length() > 0);
		final String store = text(R.id.tvStoreName), ups = text(R.id.btnUp);
		click(R.id.btnUp);
		AppHost.waitFor(() -> !text(R.id.btnUp).equals(ups));
		// Back from the store screen returns to My Zone, 4.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(4, current());
		click(R.id.btnTabFoot);
		final int rows = foot.getAdapter().getCount();
		click(R.id.ivRefresh);
		// After the up just made, a refresh must add exactly one row, and the newest row, first in
		// the list, must name that store.
		AppHost.waitFor(() -> foot.getAdapter().getCount() == rows + 1);
		assertTrue(((TextView) foot.getAdapter().getView(0, null, foot).findViewById(R.id.tvContent)).getText().toString().endsWith(store));
	}

	@Test
	public void anImageReplyBeforeMyStoresArriveDoesNotCrash() throws Exception {
		start("10001");
		AppEngine.getInstance().getMainFlipper().setCurrent(4);
		// An empty image reply (what -1000) arrives while My Zone has no store list yet; passing
		// means no exception and the screen unchanged.
		a.handleMessage(Message.obtain(null, -1000, new byte[0]));
		assertEquals(4, current());
	}

	@Test
	public void logOutClearsTheCookieForGood() throws Exception {
		start("10001");
		logInToMyZone();
		click(R.id.btnLogout);
		// Logging out and confirming returns to screen 2 with the "注销成功" toast.
		ok();
		assertEquals(2, current());
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertFalse(loggedIn());

		seen.clear();
		a.findViewById(R.id.ivRefresh).performClick();
		// After a refresh, both -1018 and -1001 replies come back, yet the user stays signed out,
		// so the cleared cookie does not bring the session back.
		AppHost.waitFor(() -> saw("-1018") && saw("-1001"));
		assertFalse(loggedIn());
	}

	@Test
	public void switchQQSignsInAgain() throws Exception {
		start("10001");
		logInToMyZone();
		click(R.id.llHome);
		// Signed in, the second click goes straight to My Zone.
		click(R.id.llMyZone); // opened while signed in
		final ListView mine = (ListView) a.findViewById(R.id.lvMyStoreList);
		AppHost.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0);
		// The account changes before the switch, so signing in again must yield 10002, stay on
		// screen 4 and reload stores whose first creator is 10002.
		AppHost.signIn.setAccount("10002");
		click(R.id.btnSwitchQQ);
		ok();
		AppHost.waitFor(() -> text(R.id.tvUserName).equals("用户:10002"));
		assertTrue(loggedIn());
		assertEquals("10002", AppEngine.getInstance().getUin());
		assertEquals(4, current());
		AppHost.waitFor(() -> mine.getAdapter() != null && mine.getAdapter().getCount() > 0
				&& "10002".equals(((Store) mine.getAdapter().getItem(0)).getCreatorName()));
	}

	@Test
	public void suggestionsSendListAndReply() throws Exception {
		start("10003");
		more(R.id.llFeed);
		assertEquals(2, current());
		AppHost.waitFor(() -> current() == 15);

		click(R.id.ivProduct);
		Dialog d = ShadowDialog.getLatestDialog();
		d.findViewById(R.id.btnSubmit).performClick();
		// An empty submit shows suggest_no_content and leaves the dialog open.
		assertEquals(a.getString(R.string.suggest_no_content), ShadowToast.getTextOfLatestToast());
		assertTrue(d.isShowing());

		// nanoTime makes the text unique, so the first list item can only match this submit.
		final String mine = "灯光再亮一些 " + System.nanoTime();
		((TextView) d.findViewById(R.id.etSuggest)).setText(mine);
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals(a.getString(R.string.suggest_ok), ShadowToast.getTextOfLatestToast());
		assertFalse(d.isShowing());
		final ListView list = (ListView) a.findViewById(R.id.lvMySuggestList);
		AppHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0 && mine.equals(((Suggest) list.getAdapter().getItem(0)).suggestText));

		click(R.id.btnTabReply);
		final ListView replies = (ListView) a.findViewById(R.id.lvReplyList);
		AppHost.waitFor(() -> replies.getAdapter() != null && replies.getAdapter().getCount() > 0);
		ListAdapter ad = replies.getAdapter();
		// Opening a reply shows the ScrollView, with content that quotes the start of the
		// suggestion.
		ad.getView(0, null, replies).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.ScrollView).getVisibility());
		assertTrue(text(R.id.tvReplyContent).contains(mine.substring(0, 6)));

		more(R.id.llHelp);
		more(R.id.llFeed);
		// Once signed in, the feedback item opens screen 15 directly.
		assertEquals(15, current());
	}

	@Test
	public void settingsAreSavedAndObeyedAtTheNextStart() throws Exception {
		ActivityController<MainActivity> first = launchBare();
		more(R.id.llSetting);
		assertEquals(11, current());
		click(R.id.ivCheckMsg);
		click(R.id.ivCheckImg);
		click(R.id.ivCheckLocation);
		// Each of the three checks is saved as off as soon as it is clicked.
		assertFalse(SettingDataManager.loadReceiveSysMsg(a));
		assertFalse(SettingDataManager.loadReceiveImg(a));
		assertFalse(SettingDataManager.loadReceiveLocation(a));

		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		first.pause().stop().destroy();
		// Toasts are reset so the showedToast check below sees only the second launch.
		ShadowToast.reset();
		a = AppHost.launch();
		record();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertNotSame(before, prompt);
		assertTrue(prompt.isShowing());
		assertEquals(a.getString(R.string.tip_for_set_city), shadowOf(prompt).getMessage().toString());
		// With location off, the second launch asks for a city instead of showing the locating
		// toast.
		assertFalse(ShadowToast.showedToast(a.getString(R.string.find_location_ing)));

		final Workspace stores = (Workspace) a.findViewById(R.id.nssStoreShow).findViewById(R.id.workspace);
		AppHost.waitFor(() -> stores.getChildCount() > 0);
		assertEquals(a.getString(R.string.unknown_location), text(R.id.tvCity));
		View item = stores.getChildAt(0);
		// Walks the pages until one whose Store tag has at least one album.
		for (int i = 0; ((Store) item.getTag()).getAlbums() == null || ((Store) item.getTag()).getAlbums().isEmpty(); i++)
			item = stores.getChildAt(i);
		Store store = (Store) item.getTag();
		item.performClick();
		AppHost.waitFor(() -> text(R.id.tvStoreName).length() > 0);
		settle();
		// With image receiving off, no -1000 message may name any of that store's large pictures.
		for (int i = 0; i < store.getAlbums().size(); i++)
			assertFalse(saw("-1000:" + Util.getPicNameByUrlPath(store.getAlbums().get(i).getBigurl())));

		more(R.id.llSetting);
		// The reopened settings screen shows all three options off.
		assertFalse(a.findViewById(R.id.ivCheckMsg).isSelected() || a.findViewById(R.id.ivCheckImg).isSelected()
				|| a.findViewById(R.id.ivCheckLocation).isSelected());
	}

	@Test
	public void aboutAndHelpShowTheBundledPages() throws Exception {
		start("10001");
		more(R.id.llAbout);
		assertEquals(9, current());
		WebView about = (WebView) AppEngine.getInstance().getMainFlipper().getCurrent().findViewById(R.id.wvHelp);
		// About loads help/gy.html and help loads help/help.html from the assets. Each file must
		// exist with some content.
		assertEquals("file:///android_asset/help/gy.html", shadowOf(about).getLastLoadedUrl());
		assertTrue(a.getAssets().open("help/gy.html").available() > 0);

		more(R.id.llHelp);
		assertEquals(10, current());
		WebView help = (WebView) AppEngine.getInstance().getMainFlipper().getCurrent().findViewById(R.id.wvHelp);
		assertEquals("file:///android_asset/help/help.html", shadowOf(help).getLastLoadedUrl());
		assertTrue(a.getAssets().open("help/help.html").available() > 0);
	}

	@Test
	public void refusedSignInKeepsEveryGatedScreenShut() throws Exception {
		// A null account makes sign-in fail, so My Zone, Create and Feedback must each leave the
		// app on screen 2, with no -1017 reply and the login_by_qq toast shown.
		start(null);
		click(R.id.llMyZone);
		click(R.id.llCreate);
		more(R.id.llFeed);
		settle();
		assertEquals(2, current());
		assertFalse(loggedIn());
		assertFalse(saw("-1017"));
		assertTrue(ShadowToast.showedToast(a.getString(R.string.login_by_qq)));
	}

	@Test
	public void withoutTheSignInServiceTheAppAsksToInstallIt() throws Exception {
		launchBare();
		// Cookies are cleared so an earlier session cannot stand in for the missing sign-in app.
		AppEngine.getInstance().removeALLCookiestore();
		click(R.id.llMyZone);
		settle();
		assertEquals("你必须安装腾讯服务框架才能登录.", ShadowToast.getTextOfLatestToast());
		assertEquals(2, current());
		assertFalse(loggedIn());
	}

	@Test
	public void aSignInAppWithAnotherSignatureIsNotUsed() throws Exception {
		start("10001");
		// The sign-in app is replaced by one with a different signature. Sign-in must then not
		// happen: the app stays on screen 2 with no -1017 reply.
		AppHost.installSignIn("10001", "0badc0de");
		click(R.id.llMyZone);
		settle();
		assertEquals(2, current());
		assertFalse(loggedIn());
		assertFalse(saw("-1017"));
	}

	@Test
	public void aStalledSkeyRequestEndsAsFailed() throws Exception {
		start("10001");
		// A listening socket that nobody accepts or answers, so the GET connects and then hears
		// nothing.
		final ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		// A 500 ms read timeout makes the stalled request for op -1016 fail quickly enough to see
		// the "请求通行证失败" toast.
		HttpClientExecutor.getInstance().setReadTimeout(500);
		try {
			new Thread(() -> HttpClientExecutor.getInstance().executeGet("http://127.0.0.1:" + silent.getLocalPort() + "/key", -1016)).start();
			AppHost.waitFor(() -> ShadowToast.showedToast("请求通行证失败"));
		} finally {
			// Restores the 30-second timeout and closes the socket even on failure, so later tests
			// are not slowed or left with an open port.
			HttpClientExecutor.getInstance().setReadTimeout(30 * 1000);
			silent.close();
		}
	}
}
