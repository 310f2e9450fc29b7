/*
 * Exercises what a user does on one store under Robolectric: posting evaluations, upping, browsing
 * nearby sites, refreshing, editing, creating stores and attaching an album or camera photo. Each
 * test begins with start(), which launches the app and clears the engine's cookie store, so gated
 * actions pass through sign-in first. openDetail searches by name and opens the first result. v,
 * text and tap act on the flipper's current page, and tap runs AppHost.idle after every click so
 * that posted work is done before the next check. In one test JpegCamera replaces the camera
 * shadow so that the shutter yields a fixed 48x32 JPEG.
 */
package com.solnerix.reai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MainActivity;
import com.solnerix.reai.ui.controls.EvaluateDialog;
import com.solnerix.reai.ui.view.CameraView;
import com.solnerix.reai.ui.view.CreateStoreView;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.StoreDetailView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs on one store: evaluations (J14), up (J15), sites around (J16), edit (J18), create (J19), photo (J21). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StoreJobsTest {

	/**
	 * The activity from the latest launch; str() reads resources through it.
	 */
	private MainActivity a;

	@Test
	public void newEvaluationWithStarsIsListed() throws Exception {
		start();
		openDetail("工体足球场");
		// The remarks tab for 工体足球场 starts with 2 entries.
		tap(R.id.btnTabRemark);
		final ListView list = v(R.id.lvEluatelist);
		AppHost.waitFor(() -> count(list) == 2);
		tap(R.id.ivRemark); // login first, then the dialog
		Dialog d = evaluateDialog();
		// Submit is tried three times, with empty text, with no star, and then with both filled;
		// each gives its own toast, so the form checks content before the star.
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals(str(R.string.evaluate_no_content), ShadowToast.getTextOfLatestToast());
		((EditText) d.findViewById(R.id.etEvaluate)).setText("草坪很平整");
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals(str(R.string.evaluate_no_star), ShadowToast.getTextOfLatestToast());
		((RatingBar) d.findViewById(R.id.rbStar)).setRating(4);
		d.findViewById(R.id.btnSubmit).performClick();
		assertEquals(str(R.string.evaluate_ok), ShadowToast.getTextOfLatestToast());

		// The list grows to 3, and the rating line equals dafen_desc filled with 4, the star just
		// given.
		AppHost.waitFor(() -> count(list) == 3 && a.getString(R.string.dafen_desc, 4).equals(text(R.id.tvFenTimes)));
		View row = list.getAdapter().getView(0, null, list);
		// Row 0 holds the text just posted, so the newest evaluation comes first.
		assertEquals("草坪很平整", ((TextView) row.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(a.getString(R.string.remarks_desc, 3), text(R.id.btnTabRemark));
	}

	@Test
	public void aSecondStarBySameUserIsRefused() throws Exception {
		start();
		openDetail("龙潭湖游泳馆"); // rated by 10001 before
		tap(R.id.ivRemark);
		Dialog d = evaluateDialog();
		((EditText) d.findViewById(R.id.etEvaluate)).setText("又来了");
		((RatingBar) d.findViewById(R.id.rbStar)).setRating(5);
		d.findViewById(R.id.btnSubmit).performClick();
		// showedToast looks at every toast shown, not only the last, since the refusal arrives
		// after the request returns.
		AppHost.waitFor(() -> ShadowToast.showedToast(str(R.string.send_start_dupti)));
	}

	@Test
	public void upCountsAndListsTheUser() throws Exception {
		start();
		openDetail("地坛体育馆");
		// The count is read from the backend for store 2 before the tap and must match the number
		// on the button.
		final int before = AppHost.backend().getUpCount(2);
		assertEquals("" + before, text(R.id.btnUp));
		tap(R.id.btnUp);
		// Both the backend and the button must show exactly one more than before.
		AppHost.waitFor(() -> AppHost.backend().getUpCount(2) == before + 1 && text(R.id.btnUp).equals("" + (before + 1)));
		tap(R.id.btnTabUp);
		final ListView list = v(R.id.lvSportlist);
		AppHost.waitFor(() -> count(list) == before + 1);
		View row = list.getAdapter().getView(0, null, list);
		// The first row of the up list carries 10001 in tvQQ.
		assertTrue(((TextView) row.findViewById(R.id.tvQQ)).getText().toString().contains("10001"));
	}

	@Test
	public void aroundTabListsNearbySites() throws Exception {
		start();
		// Receive-image is saved as false before the detail loads.
		SettingDataManager.saveReceiveImg(a, false);
		openDetail("东单篮球场");
		tap(R.id.btnTabSite);
		final ListView list = v(R.id.lvSiteList);
		// More than one site must come back; row 0 is the store itself, and every site lies within
		// 5000.
		AppHost.waitFor(() -> count(list) > 1);
		assertEquals("东单篮球场", ((Store) list.getAdapter().getItem(0)).getName());
		for (int i = 0; i < count(list); i++)
			assertTrue(((Store) list.getAdapter().getItem(i)).getDistance() <= 5000);
		// photos turned on, a refresh on this tab brings them, though the sites come back too
		SettingDataManager.saveReceiveImg(a, true);
		tap(R.id.ivRefresh);
		// The gallery holds 2 pictures after the refresh.
		AppHost.waitFor(() -> ((Gallery) v(R.id.glPic)).getAdapter().getCount() == 2);
	}

	@Test
	public void refreshReloadsTheRemarksAlsoExpanded() throws Exception {
		start();
		openDetail("工体足球场");
		final ListView remarks = v(R.id.lvEluatelist);
		AppHost.waitFor(() -> count(remarks) == 2);
		// emptied here so that each refresh's reply can be seen arriving
		remarks.setAdapter(null);
		tap(R.id.ivRefresh);
		AppHost.waitFor(() -> count(remarks) == 2);
		// btnMore expands the remarks, and the refresh below must still reload them in that state.
		tap(R.id.btnMore);
		remarks.setAdapter(null);
		tap(R.id.ivRefresh);
		AppHost.waitFor(() -> count(remarks) == 2);
	}

	@Test
	public void creatorEditsAnUncheckedStore() throws Exception {
		start();
		// Opening the create form goes through sign-in; going back Home keeps that login for the
		// detail page.
		openForm(a.findViewById(R.id.llCreate));
		a.findViewById(R.id.llHome).performClick();
		openDetail("颐和园冰场");
		// The edit icon must be showing on this store for the signed-in user.
		assertTrue(v(R.id.ivEdit).isShown());
		tap(R.id.ivEdit);
		assertTrue(cur() instanceof CreateStoreView);
		assertEquals("颐和园冰场", text(R.id.etStoreName));
		assertEquals("滑雪滑冰", text(R.id.btnSportType));
		assertEquals("50-100元", text(R.id.btnConsumerCredit));
		// The form is filled from the store: name, sport type, fee and the outdoor type selection.
		assertTrue(v(R.id.ivStoreTypeOuter).isSelected());
		set(R.id.etStoreName, "颐和园冰场新馆");
		tap(R.id.btnCreatSubmit);
		AppHost.waitFor(() -> cur() instanceof StoreDetailView && "颐和园冰场新馆".equals(text(R.id.tvStoreName)));
		assertEquals(17, AppEngine.getInstance().getStoreId());
	}

	@Test
	public void createdStoreOpensWithItsFeeAndCountsTowardsTheDailyLimit() throws Exception {
		start();
		// Two creations are recorded for today beforehand; the third form still opens without the
		// limit toast.
		SettingDataManager.addCreateTime(a); // two stores made earlier today
		SettingDataManager.addCreateTime(a);
		openForm(a.findViewById(R.id.llCreate));
		assertFalse(ShadowToast.showedToast(str(R.string.create_max_times)));
		fill("新建篮球场", "东城区新建路1号");
		tap(R.id.btnConsumerCredit);
		pick(2); // 20-50元
		// Turns on sending to Weibo, which the 已发送到微博 toast later confirms.
		tap(R.id.llWeibo);
		tap(R.id.btnCreatSubmit);
		AppHost.waitFor(() -> cur() instanceof StoreDetailView && "新建篮球场".equals(text(R.id.tvStoreName)));
		assertEquals("20-50元", text(R.id.tvFeeType));
		AppHost.waitFor(() -> ShadowToast.showedToast("已发送到微博"));
		((TextView) v(R.id.tvStoreName)).setText("");
		tap(R.id.ivRefresh); // reloads the new store, not the one opened before
		AppHost.waitFor(() -> "新建篮球场".equals(text(R.id.tvStoreName)));

		// Two recorded creations plus the one just made make three, so this fourth attempt gets
		// create_max_times.
		a.findViewById(R.id.llCreate).performClick();
		AppHost.idle();
		assertEquals(str(R.string.create_max_times), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void createFormChecksEachField() throws Exception {
		start();
		search("篮球");
		// The form is opened from the result page's create button rather than the bottom menu.
		openForm(v(R.id.btnCreatStore));
		// Each field is filled only after its error toast appears, so the order of the toasts is
		// the order in which the form checks its fields.
		submitShows(R.string.storename_none);
		set(R.id.etStoreName, "一二三四五六七八九十一二三四五六七八九十一");
		submitShows(R.string.storename_invalid);
		set(R.id.etStoreName, "检查场地");
		submitShows(R.string.storeadd_none);
		set(R.id.etStoreAddress, "检查路1号");
		submitShows(R.string.store_sport_type_none);
		tap(R.id.btnSportType);
		pick(0);
		submitShows(R.string.store_store_type_none);
		tap(R.id.llStoreTypeOuter);
		set(R.id.etPhoneNumber, "012345678901234567890");
		submitShows(R.string.store_store_phone_invalid);
		set(R.id.etPhoneNumber, "010-1234");
		set(R.id.etQqNumber, "12a45");
		submitShows(R.string.store_store_qq_invalid);
		set(R.id.etQqNumber, "10001");
		set(R.id.etEmail, "mail.example");
		submitShows(R.string.store_store_email_invalid);
		set(R.id.etEmail, "a@mail.example");
		set(R.id.etDescription, new String(new char[101]).replace('\0', '好'));
		submitShows(R.string.store_store_desc_long);
	}

	@Test
	public void albumPhotoIsPreviewedAndServedAsTheStoreIcon() throws Exception {
		start();
		openForm(a.findViewById(R.id.llCreate));
		tap(R.id.btnAlbums);
		// The album button must start an ACTION_GET_CONTENT activity for a result.
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A 48x32 PNG is written to a temporary file so that the content uri has real image bytes
		// behind it.
		final File png = File.createTempFile("photo", ".png");
		FileOutputStream out = new FileOutputStream(png);
		Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		Uri uri = Uri.parse("content://media/external/images/media/7");
		// The supplier opens the file again on each read, so the app may open the uri more than
		// once.
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> {
			try {
				return new FileInputStream(png);
			} catch (FileNotFoundException e) {
				throw new RuntimeException(e);
			}
		});
		// Delivers the picker's answer to the activity as if the user had chosen the image.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(uri));
		assertSize(v(R.id.ivStoreIconPreview));

		fill("带照片的场地", "东城区照片路2号");
		tap(R.id.btnCreatSubmit);
		AppHost.waitFor(() -> cur() instanceof StoreDetailView && "带照片的场地".equals(text(R.id.tvStoreName)));
		// Waits until the detail photo is a 48-pixel-wide bitmap, the picture sent along with the
		// store.
		AppHost.waitFor(() -> bitmap(v(R.id.ivPic)) != null && bitmap(v(R.id.ivPic)).getWidth() == 48);
		assertSize(v(R.id.ivPic));
	}

	@Test
	@Config(shadows = JpegCamera.class)
	public void cameraShotIsPreviewed() throws Exception {
		start();
		openForm(a.findViewById(R.id.llCreate));
		tap(R.id.btnPhotoGraph);
		assertTrue(cur() instanceof CameraView);
		SurfaceView surface = v(R.id.surface_camera);
		// No real surface is created, so each registered callback is given surfaceCreated by hand
		// before the shutter is pressed.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks())
			c.surfaceCreated(surface.getHolder());
		tap(R.id.shutter);
		// After the shot, the flipper is back on the form, with the preview filled in.
		assertTrue(cur() instanceof CreateStoreView);
		assertSize(v(R.id.ivStoreIconPreview));
	}

	/** The device camera: its shutter gives a 48x32 JPEG. */
	@Implements(Camera.class)
	public static class JpegCamera extends ShadowCamera {
		@Implementation
		protected void takePicture(Camera.ShutterCallback s, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Bitmap.createBitmap(48, 32, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			// Only the jpeg callback is called, with the compressed bytes and a null camera; the
			// shutter and raw callbacks are left uncalled.
			jpeg.onPictureTaken(out.toByteArray(), null);
		}
	}

	// ---------------------------------------------------------------- steps

	/** Launches the app logged out. */
	private void start() throws Exception {
		a = AppHost.launch();
		// Clears the cookies so that every test starts logged out.
		AppEngine.getInstance().removeALLCookiestore();
	}

	/** Searches a store's name on Home and taps the first result row. */
	private void openDetail(final String name) throws Exception {
		search(name);
		ListView lv = v(R.id.lvMainList);
		// Always opens row 0, so the searched name must come first in the results.
		lv.getAdapter().getView(0, null, lv).performClick();
		AppHost.waitFor(() -> cur() instanceof StoreDetailView && name.equals(text(R.id.tvStoreName)));
	}

	private void search(String key) throws Exception {
		set(R.id.etSearch, key);
		tap(R.id.ivSearch);
		// The list view may not exist yet, and its adapter may still be unset; count() treats that
		// as 0 rows.
		AppHost.waitFor(() -> v(R.id.lvMainList) != null && count(v(R.id.lvMainList)) > 0);
	}

	private static Dialog evaluateDialog() throws Exception {
		// Other dialogs also count as the latest one, so both the type and the showing state are
		// checked.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof EvaluateDialog && ShadowDialog.getLatestDialog().isShowing());
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a login-gated create button: the sign-in runs, then the form opens. */
	private void openForm(View button) throws Exception {
		button.performClick();
		// Waits both for the form and for the login state, since the form opens only after
		// sign-in.
		AppHost.waitFor(() -> cur() instanceof CreateStoreView && AppEngine.getInstance().getLoginHelper().isLogin(false));
	}

	private void fill(String name, String address) throws Exception {
		set(R.id.etStoreName, name);
		set(R.id.etStoreAddress, address);
		tap(R.id.btnSportType);
		// Row 1 of the sport-type menu and the indoor type are enough to pass the form checks.
		pick(1);
		tap(R.id.llStoreTypeInner);
	}

	/** Picks a row of the open menu dialog. */
	private void pick(int i) {
		ListView lv = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lvList);
		// Item click with position and id both i, then idle so that the choice reaches the form.
		lv.performItemClick(lv.getAdapter().getView(i, null, lv), i, i);
		AppHost.idle();
	}

	private void submitShows(int resId) {
		tap(R.id.btnCreatSubmit);
		// Submit runs on a click with no idle, so the toast checked is the one it showed.
		assertEquals(str(resId), ShadowToast.getTextOfLatestToast());
	}

	private static void assertSize(ImageView iv) {
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertEquals(48, bitmap(iv).getWidth());
		assertEquals(32, bitmap(iv).getHeight());
	}

	private static Bitmap bitmap(ImageView iv) {
		// Returns null when the drawable is missing or is not a BitmapDrawable, and assertSize
		// then fails with NullPointerException.
		return iv.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) iv.getDrawable()).getBitmap() : null;
	}

	private static ITOViewBase cur() {
		return AppEngine.getInstance().getMainFlipper().getCurrent();
	}

	@SuppressWarnings("unchecked")
	private static <T extends View> T v(int id) {
		// The cast type is inferred at the call site; a wrong target type fails with
		// ClassCastException there.
		return (T) cur().findViewById(id);
	}

	private static String text(int id) {
		return ((TextView) v(id)).getText().toString();
	}

	private static int count(ListView lv) {
		// An unset adapter counts as 0 rows, so a wait can start before any reply arrives.
		return lv.getAdapter() == null ? 0 : lv.getAdapter().getCount();
	}

	private static void set(int id, String s) {
		((EditText) v(id)).setText(s);
	}

	private static void tap(int id) {
		v(id).performClick();
		// Runs the work posted by the click before the caller checks anything.
		AppHost.idle();
	}

	private String str(int resId) {
		return a.getString(resId);
	}
}
