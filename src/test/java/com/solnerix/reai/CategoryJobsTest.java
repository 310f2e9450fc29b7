/*
 * Starts each category, history, favourites and settings screen on its own from its intent action,
 * clicks or touches its views, and then reads the intent the click would start rather than
 * following it. The result screen is never opened here: next() only takes the intent off the
 * activity and checks its action. History and favourites are seeded through their managers before
 * or while a screen is up, and the favourites test shows that a pause and resume is enough for the
 * screen to pick up new rows. The animation test flips the saved switch in SettingActivity and
 * then runs a full keyword search through AppHost, so the switch must reach the result page.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnerix.reai.data.FavouriteDataManager;
import com.solnerix.reai.data.Goods;
import com.solnerix.reai.data.History;
import com.solnerix.reai.data.HistoryManager;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.CategoryActivity;
import com.solnerix.reai.ui.ClassCategoryActivity;
import com.solnerix.reai.ui.DistanceCategoryActivity;
import com.solnerix.reai.ui.FavouriteActivity;
import com.solnerix.reai.ui.HistoryActivity;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.SettingActivity;
import com.solnerix.reai.ui.anim.Rotate3dAnimation;
import com.solnerix.reai.ui.view.SearchResultView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The separate screens started by their intent actions: area, sport class and distance
 * categories (J32-J34), favourites (J37), the search history screen (J38) and the animation switch (J39).
 */
@RunWith(RobolectricTestRunner.class)
public class CategoryJobsTest {

	/**
	 * setup() runs create, start and resume, so the views can be found and clicked as soon as this
	 * returns; the intent carries only the action.
	 */
	private static <T extends Activity> T start(Class<T> c, String action) {
		return Robolectric.buildActivity(c, new Intent(action)).setup().get();
	}

	/**
	 * Takes the intent the last click asked to start without starting it; if nothing was started,
	 * i is null and getAction throws, so a click that opened nothing fails here.
	 */
	private static Intent next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals("com.bbgou.intent.action.result", i.getAction());
		return i;
	}

	@Test
	public void areaGroupExpandsAndChildOpensResult() {
		CategoryActivity a = start(CategoryActivity.class, CategoryActivity.ACTION);
		ExpandableListView elv = (ExpandableListView) a.findViewById(R.id.elvCategory);
		// Only the five group rows count while every group is collapsed.
		assertEquals(5, elv.getCount());
		elv.performItemClick(null, 2, 2); // 北京市
		AppHost.idle();
		assertTrue(elv.isGroupExpanded(2));
		// After the click the flat count grows by the twelve children of group 2.
		assertEquals(5 + 12, elv.getCount());
		// Flat positions 0 to 2 are group rows and the children follow from 3, so 3 + 2 = 5 is
		// child index 2 of the expanded group.
		elv.performItemClick(null, 3 + 2, 0); // its third district
		Intent i = next(a);
		// The area screen puts SearchCate as a String, while the class and distance screens below
		// put an int; reading it with the other getter would not find it.
		assertEquals("1539", i.getStringExtra("SearchCate"));
		assertEquals("北京市 - 东城区", i.getStringExtra("CateName"));
	}

	@Test
	public void classButtonOpensResultWithItsClass() {
		ClassCategoryActivity a = start(ClassCategoryActivity.class, ClassCategoryActivity.ACTION);
		a.findViewById(R.id.btnWangqiu).performClick();
		Intent i = next(a);
		// The default -1 makes a missing or differently typed extra fail instead of passing as 0.
		assertEquals(4, i.getIntExtra("SearchCate", -1));
		assertEquals("网球", i.getStringExtra("CateName"));
	}

	@Test
	public void distanceButtonOpensResultWithItsDistance() {
		DistanceCategoryActivity a = start(DistanceCategoryActivity.class, DistanceCategoryActivity.ACTION);
		a.findViewById(R.id.btnDistance3).performClick();
		Intent i = next(a);
		assertEquals("1公里内", i.getStringExtra("CateName"));
		// The label and the number for the same button travel in one intent, so both are checked.
		assertEquals(1000, i.getIntExtra("SearchCate", -1));
	}

	private static HistoryManager history(String... names) {
		HistoryManager hm = new HistoryManager(RuntimeEnvironment.getApplication());
		// Clears first so rows saved by other tests in the same process do not change the counts.
		hm.clearHistory();
		for (String n : names)
			hm.addHistoryItem(new History(n));
		return hm;
	}

	@Test
	public void historyListsRowsAndRowSearches() {
		HistoryManager hm = history("篮球", "网球");
		// Adding 网球 a second time leaves two rows with 网球 first, so a repeated search moves to the
		// top instead of adding a row.
		hm.addHistoryItem(new History("网球"));
		HistoryActivity a = start(HistoryActivity.class, HistoryActivity.ACTION);
		ListView lv = (ListView) a.findViewById(R.id.lvHistory);
		assertEquals(View.GONE, a.findViewById(R.id.tvTips).getVisibility());
		assertEquals(2, lv.getCount());
		// The row is built straight from the adapter, so its text can be read without waiting for
		// a layout pass.
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("网球", ((TextView) row.findViewById(R.id.tvHistoryName)).getText().toString());
		lv.performItemClick(row, 0, 0);
		assertEquals("网球", next(a).getStringExtra("SearchKey"));
	}

	@Test
	public void historyDeleteByContextMenuAndClearByOptionsMenu() {
		history("篮球", "网球");
		HistoryActivity a = start(HistoryActivity.class, HistoryActivity.ACTION);
		ListView lv = (ListView) a.findViewById(R.id.lvHistory);
		// Under Robolectric the context menu appears as the latest alert dialog, whose entry 1 is
		// the delete choice.
		lv.showContextMenuForChild(lv.getChildAt(0)); // long press on the first row
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1); // delete
		AppHost.idle();
		assertEquals(a.getString(R.string.tip_delete_history_succ), ShadowToast.getTextOfLatestToast());
		assertEquals(1, lv.getCount());
		// 篮球 is what remains, which confirms the first row was the newer 网球; rows are maps keyed
		// by HistoryName.
		assertEquals("篮球", ((java.util.Map<?, ?>) lv.getItemAtPosition(0)).get("HistoryName"));

		// Clearing goes through a confirmation dialog; only its positive button empties the list.
		shadowOf(a).clickMenuItem(HistoryActivity.MENU_CLEAR);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		TextView tips = (TextView) a.findViewById(R.id.tvTips);
		assertEquals(View.VISIBLE, tips.getVisibility());
		assertEquals(a.getString(R.string.tip_no_history), tips.getText().toString());
		// With no history the tip takes the list's place: tip visible, list gone.
		assertEquals(View.GONE, lv.getVisibility());
	}

	@Test
	public void favouritesAddedWhileTheListWasEmptyShowOnReturn() {
		FavouriteDataManager fdm = new FavouriteDataManager(RuntimeEnvironment.getApplication());
		fdm.clearFavourite();
		// The controller is kept so the same activity can be paused and resumed later.
		ActivityController<FavouriteActivity> c = Robolectric.buildActivity(FavouriteActivity.class, new Intent(FavouriteActivity.ACTION)).setup();
		View lv = c.get().findViewById(R.id.lvFavourite);
		assertEquals(View.GONE, lv.getVisibility());
		fdm.addFavouriteItem(new Goods(1, "1001", "店家", 20, "球拍", null));
		// Nothing but pause and resume happens between the add and the checks, so the screen must
		// reload the favourites on resume, and it reuses the list view captured above.
		c.pause().resume();
		assertEquals(View.GONE, c.get().findViewById(R.id.tvTips).getVisibility());
		assertEquals(View.VISIBLE, lv.getVisibility());
	}

	@Test
	public void animationSwitchIsSavedAndTheResultFlipObeysIt() throws Exception {
		SettingActivity s = start(SettingActivity.class, SettingActivity.ACTION);
		CheckBox cb = (CheckBox) s.findViewById(R.id.cbAnim);
		// The switch is on before any change.
		assertTrue(cb.isChecked());
		cb.performClick();
		// A fresh SettingActivity reads the switch off, so the click was saved and not only shown.
		assertFalse(((CheckBox) start(SettingActivity.class, SettingActivity.ACTION).findViewById(R.id.cbAnim)).isChecked());
		SearchResultView off = search();
		// With the switch off the result page gets no animation and shows its list at once.
		assertNull(off.getAnimation());
		assertEquals(View.VISIBLE, off.findViewById(R.id.lvMainList).getVisibility());

		((CheckBox) start(SettingActivity.class, SettingActivity.ACTION).findViewById(R.id.cbAnim)).performClick();
		SearchResultView on = search();
		// Turned on again from a new settings screen, the next search flips the page with a
		// Rotate3dAnimation.
		assertTrue(on.getAnimation() instanceof Rotate3dAnimation);
		AppHost.waitFor(() -> on.findViewById(R.id.lvMainList) != null); // the flip's second half shows the list
	}

	/** Searches a keyword from Home and waits until the result arrives. */
	private static SearchResultView search() throws Exception {
		// Each search starts from a full launch, so the saved switch is read by a fresh
		// MainActivity.
		MainActivity m = AppHost.launch();
		((EditText) m.findViewById(R.id.etSearch)).setText("篮球");
		m.findViewById(R.id.ivSearch).performClick();
		// The search reply comes on another thread; the flipper shows the result page only after
		// it.
		AppHost.waitFor(() -> AppEngine.getInstance().getMainFlipper().getCurrent() instanceof SearchResultView);
		final SearchResultView v = (SearchResultView) AppEngine.getInstance().getMainFlipper().getCurrent();
		// Returns as soon as either the flip has started or the list is present, which serves both
		// the animated and the plain case.
		AppHost.waitFor(() -> v.getAnimation() != null || v.findViewById(R.id.lvMainList) != null);
		return v;
	}
}
