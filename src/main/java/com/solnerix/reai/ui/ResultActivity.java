/*
 * Shows search results as a scrollable list, filling a fixed-length vector of blank Goods rows
 * page by page as replies arrive through handleMessage. A search or shop reply copies one page
 * into the rows starting at (currPage - 1) * PAGE_SIZE. It then acts on currLoadType: a new page
 * refreshes the list, a first load rebuilds the view with an optional 3D flip, and a new sort
 * reattaches the adapter. After that it sets currLoadType to LOAD_INVALIDED. Downloaded image
 * bytes are cached and the list redrawn, and when scrolling stops the first blank visible row has
 * its page requested. currPage, currLoadType, searchResult and goodsList are shared by all of
 * these paths.
 */
package com.solnerix.reai.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.FavouriteDataManager;
import com.solnerix.reai.data.Goods;
import com.solnerix.reai.data.History;
import com.solnerix.reai.data.HistoryManager;
import com.solnerix.reai.data.ImageDataManager;
import com.solnerix.reai.data.SearchGoodsResult;
import com.solnerix.reai.data.ServerError;
import com.solnerix.reai.data.SettingDataManager;
import com.solnerix.reai.protocol.Communicate;
import com.solnerix.reai.ui.anim.Rotate3dAnimation;
import com.solnerix.reai.ui.controls.ResultAdapter;
import com.solnerix.reai.ui.view.ToolBar;

import java.util.ArrayList;
import java.util.Vector;

public class ResultActivity extends AActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, AbsListView.OnScrollListener  {

	public static final String ACTION = "com.bbgou.intent.action.result";
	public final static String KEY_SEARCH_KEY = "SearchKey";
	public final static String KEY_SORT_TYPE = "SortType";
	public final static String KEY_SEARCH_CATE = "SearchCate";
	public final static String KEY_CATE_NAME = "CateName";

	/**
	 * LOAD_* values record why the next reply was requested; both reply handlers branch on them
	 * and reset to LOAD_INVALIDED after one reply.
	 */
	private static final byte LOAD_INVALIDED = -1;
	private static final byte LOAD_FOR_UNKNOWN = 0;
	private static final byte LOAD_FOR_NEW_SORT = 1;
	private static final byte LOAD_FIRST_GET = 2;
	private static final byte LOAD_FOR_NEW_PAGE = 3;

	/**
	 * getSortString maps each SORT_* value to the sort string it stands for.
	 */
	public static final byte SORT_DEFAULT = 1;
	public static final byte SORT_CREDIT_DESC = 2;
	public static final byte SORT_PRICE_DESC = 3;
	public static final byte SORT_PRICE_ASC = 4;

	public static final int MENU_FAVOURITE = 1;

	/**
	 * Besides these, handleMessage also reacts to the negative codes -100, -102, -103 and -104.
	 */
	public static final int MSG_SEARCH_RESULT_SUCC = 1;
	public static final int MSG_BARCODE_TRANS_SUCC = 3;
	public static final int MSG_START_LOADING_ANIM = 2;

	public static final int SEARCH_TYPE_KEY = 1;
	public static final int SEARCH_TYPE_BARCODE = 2;
	public static final int SEARCH_TYPE_CATE = 3;

	/**
	 * Page p covers list indexes (p - 1) * 20 through p * 20 - 1, so page 3 is rows 40 to 59.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * At most 100 rows, which is five pages, are allocated whatever totalResults says.
	 */
	public static final int MAX_GOODS_NUM = 100;

	private ViewGroup container;
	private TextView tvSearchKey;
	private LinearLayout llDefaultSort;
	private LinearLayout llPriceAscSort;
	private LinearLayout llCreditDescSort;
	private LinearLayout llPriceDescSort;
	private ImageView ivPriceAscSort;
	private ImageView ivPriceDescSort;
	private ImageView ivCreditDescSort;
	private ListView lvMainList;

	private AnimationDrawable loadingAnimation;
	private ResultAdapter resultAdapter;
	private HistoryManager historyManager;

	private String cateName;
	private byte currSortType = SORT_DEFAULT;
	/**
	 * Starts as LOAD_FIRST_GET so the first reply builds the result view.
	 */
	private byte currLoadType = LOAD_FIRST_GET;
	private SearchGoodsResult searchResult;
	private int currSearchType = SEARCH_TYPE_KEY;
	/**
	 * Page numbers start at 1, and the value is recomputed from the scroll position when the list
	 * goes idle.
	 */
	private int currPage = 1;
	private String searchKey = null;
	/**
	 * Rows are preallocated as blanks on the first reply and filled in place, so adapter positions
	 * stay fixed while later pages load.
	 */
	private final Vector<Goods> goodsList = new Vector<Goods>();
	/**
	 * Each shop response replaces the contents, and onItemClick indexes it by list position.
	 */
	private final Vector<Communicate.Shop> shopList = new Vector<Communicate.Shop>();
	
	/**
	 * Set while the list is touch-scrolling or flinging and cleared on idle; it is static, so it
	 * can be read without an activity reference.
	 */
	public static boolean isListViewBusy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		 // Assigned before super.onCreate so the value is already in place while the base class
		 // sets itself up.
		 screen_type = 3;
		
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		searchKey = null;
		// getStringExtra returns null when the extra is absent, and currSearchType then keeps its
		// SEARCH_TYPE_KEY default.
		searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
		
		if (searchKey != null) {
			currSearchType = SEARCH_TYPE_KEY;
		}
		
		setContentView(R.layout.search_result);
		container = (ViewGroup) findViewById(android.R.id.content);
		lvMainList = (ListView) this.findViewById(R.id.lvMainList);
		ToolBar bar = (ToolBar) findViewById(R.id.toolBar);
		historyManager = new HistoryManager(this);
	}
	
	// --------------------------------------------------------
	// Activity
	// --------------------------------------------------------
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		// Starts a one-second tick that case -100 keeps reposting; onPause removes the pending
		// tick, so the loop stops while paused.
		handle.sendMessageDelayed(handle.obtainMessage(-100), 1000);
		super.onResume();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		handle.removeMessages(-100);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	// --------------------------------------------------------
	// Handle
	// --------------------------------------------------------
	@Override
	protected void handleMessage(Message msg) {
		switch (msg.what) {
		case -103: {
			// Image bytes arrive with their name under "Name"; the decoded bitmap goes to the
			// memory cache and the raw bytes to the SD card, then the list redraws so rows can
			// show it.
			byte[] image = (byte[]) msg.obj;
			String picName = msg.getData().getString("Name");

			Bitmap img = BitmapFactory.decodeByteArray(image, 0, image.length);
			CacheUtils.putImage2Cache(picName, img);
			ImageDataManager.saveImage2SDCard(image, picName);

			((ResultAdapter) lvMainList.getAdapter()).notifyDataSetChanged();

		}
		break;
		
		case MSG_SEARCH_RESULT_SUCC: {
			searchResult = (SearchGoodsResult) msg.obj;

			Tools.debug("currLoadType:" + currLoadType);
			int i = 0;

			// The first reply sizes the list to min(totalResults, 100) blanks, for example 37 rows
			// for 37 results or 100 rows for 250.
			if (goodsList.size() == 0) {
				int len = 0;

				if (searchResult.totalResults < MAX_GOODS_NUM) {
					len = searchResult.totalResults;
				} else {
					len = MAX_GOODS_NUM;

				}

				for (int index = 0; index < len; index++) {
					goodsList.add(new Goods());
				}

			} else if (currLoadType == LOAD_FOR_NEW_SORT) {

				// For a new sort, every existing row is blanked so no data from the old order
				// shows, while the list keeps its length.
				i = 0;
				int len = goodsList.size();

				for (; i < len; i++) {
					goodsList.elementAt(i).reset();
				}
			}

			// Copies this page into its slots; page 2 with 20 goods fills rows 20 to 39, and the
			// size check drops anything past the allocated rows.
			i = (currPage - 1) * PAGE_SIZE;
			int no = 0;
			int len = (currPage - 1) * PAGE_SIZE + searchResult.goodsList.length;

			for (; i < len; i++, no++) {
				if (i < goodsList.size()) {
					goodsList.elementAt(i).reset(searchResult.goodsList[no]);
				}
			}

			if (currLoadType == LOAD_FOR_NEW_PAGE) {
				((ResultAdapter) lvMainList.getAdapter()).notifyDataSetChanged();
				removeDialog();
				loadGoodsImages();
			} else if (currLoadType == LOAD_FIRST_GET) {
				// With the animation setting on, the container flips from 0 to 90 degrees and
				// SwapViews later builds the view and loads images; otherwise both happen at once.
				if (SettingDataManager.loadAnimSwitch(this)) {
					applyRotation(container.getWidth() / 2, 0, 90);
				} else {
					setResultView();
					loadGoodsImages();
				}
			} else if (currLoadType == LOAD_FOR_NEW_SORT) {
				lvMainList.setAdapter(resultAdapter);
				resultAdapter.notifyDataSetChanged();
				removeDialog();
				loadGoodsImages();
			}

			// Cleared so a reply that arrives with no new request pending updates no view.
			currLoadType = LOAD_INVALIDED;
		}
		break;
		
		case -104: {
			ServerError serr = (ServerError) msg.obj;
			// The dialog cannot be dismissed, and its only button leaves through
			// back2MainActivity.
			new AlertDialog.Builder(this).setIcon(R.drawable.alert_dialog_icon).setTitle(R.string.tip_title).setMessage(serr.msg).setCancelable(false).setPositiveButton(R.string.btn_back,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							ResultActivity.back2MainActivity();
						}
					}).show();
			
		}
		break;

		case MSG_BARCODE_TRANS_SUCC: {
			// Each barcode translation is recorded as a history entry.
			historyManager.addHistoryItem(new History((String) msg.obj));
		}
		break;
		
		case -100: {
			handle.sendMessageDelayed(handle.obtainMessage(-100), 1000);
		}
		break;
		
		
		case -102:
			handlerResponse((Communicate)msg.obj);
			break;
		}
	}
	
	/**
	 * Takes the shop array that matches the request's command, and any other command leaves the
	 * list empty. It then copies the page and updates the view the same way the search reply does,
	 * with the copy count taken from shopList.
	 */
	private void handlerResponse(Communicate c){
		Tools.debug("Result, handlerResponse");
		ArrayList<Communicate.Shop> shops = new ArrayList<Communicate.Shop>();
		if (c.client.Cmd==Communicate.command.SearchShopByArea){
			shops = c.server.scSearchShopByArea.Shops;
		}else if (c.client.Cmd==Communicate.command.SearchShopByClass){
			shops = c.server.scSearchShopByClass.Shops;
		}else if (c.client.Cmd==Communicate.command.SearchShopByDistance){
			shops = c.server.scSearchShopByDistance.Shops;
		}
		// Cleared first so shopList holds only this response's shops.
		shopList.clear();
		for (Communicate.Shop shop : shops) {
			shopList.add(shop);
		}
		Tools.debug("shopList size:" + shopList.size());
		Tools.debug("currLoadType:" + currLoadType);
		int i = (currPage - 1) * PAGE_SIZE;
		int no = 0;
		int len = (currPage - 1) * PAGE_SIZE + shopList.size();
		for (; i < len; i++, no++) {
			if (i < goodsList.size()) {
				goodsList.elementAt(i).reset(searchResult.goodsList[no]);
			}
		}
		
		if (currLoadType == LOAD_FOR_NEW_PAGE) {
			((ResultAdapter) lvMainList.getAdapter()).notifyDataSetChanged();
			removeDialog();
			loadGoodsImages();
		} else if (currLoadType == LOAD_FIRST_GET) {
			if (SettingDataManager.loadAnimSwitch(this)) {
				applyRotation(container.getWidth() / 2, 0, 90);
			} else {
				setResultView();
				loadGoodsImages();
			}
		} else if (currLoadType == LOAD_FOR_NEW_SORT) {
			lvMainList.setAdapter(resultAdapter);
			resultAdapter.notifyDataSetChanged();
			removeDialog();
			loadGoodsImages();
		}

		currLoadType = LOAD_INVALIDED;
	}

	@Override
	public void onClick(View v) {
		v.getId();
	}


	/**
	 * Requests images for the goods of the current reply, skipping entries with no picture path
	 * and only redrawing for pictures already cached.
	 */
	private void loadGoodsImages() {
		if (searchResult == null || searchResult.goodsList == null || searchResult.goodsList.length <= 0)
			return;

		Vector<String> list = new Vector<String>();
		int len = 0;
		int m = (currPage - 1) * PAGE_SIZE;
		int n = searchResult.goodsList.length;

		// Keeps the copy inside the 100-row cap; on page 5 (m = 80) with n = 25, len is 25 - 5 =
		// 20.
		if (m + n > MAX_GOODS_NUM) {
			len = n - (m + n - MAX_GOODS_NUM);
		} else {
			len = n;
		}

		String path;

		for (int i = 0; i < len; i++) {
			path = searchResult.goodsList[i].picPath;

			if (path == null || path.length() <= 0)
				continue;

			if (CacheUtils.getImage(searchResult.goodsList[i].picName) != null) {// Cache has the image.
				((ResultAdapter) lvMainList.getAdapter()).notifyDataSetChanged();
			} else {// Queue each image URL only once.
				if (!list.contains(path))
					list.add(path);
			}
		}

		int listSize = list.size();

		// Requests go out after the scan, so each distinct URL is handed to the engine once per
		// call.
		for (int i = 0; i < listSize; i++) {
			engine.getSendMessageHandle().getImageByUrl(list.elementAt(i));
		}
	}

	private void setBitmapForListItem(String picName, Bitmap img) {
	}

	/**
	 * First half of the flip: it turns the container edge-on about its centre, holds that angle
	 * through fillAfter, and then DisplayNextView starts the second half.
	 */
	private void applyRotation(int position, float start, float end) {
		// Find the center of the container
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;

		// Create a new 3D rotation with the supplied parameter
		// The animation listener is used to trigger the next animation
		final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
		rotation.setDuration(500);
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(position));

		container.startAnimation(rotation);
	}

	/**
	 * Drops the loading animation and replaces the container's children with a freshly inflated
	 * search_result layout.
	 */
	private void setResultView() {
		loadingAnimation = null;
		container.removeAllViews();
		getLayoutInflater().inflate(R.layout.search_result, container);

		if (shopList == null) {
		}
	}

	/**
	 * Acts only when the tapped tab has no background yet: it clears all four tab backgrounds,
	 * resets the arrow icons to their disabled images and highlights the tapped tab.
	 */
	private void setClickedSortType(LinearLayout ll) {
		if (ll.getBackground() == null) {
			llDefaultSort.setBackgroundDrawable(null);
			llPriceAscSort.setBackgroundDrawable(null);
			llCreditDescSort.setBackgroundDrawable(null);
			llPriceDescSort.setBackgroundDrawable(null);

			ivPriceAscSort.setImageResource(R.drawable.asc_disable);
			ivPriceDescSort.setImageResource(R.drawable.desc_disable);
			ivCreditDescSort.setImageResource(R.drawable.desc_disable);

			ll.setBackgroundResource(R.drawable.sort_selected_bg);
		}
	}

	/**
	 * SORT_DEFAULT yields an empty string, and any value outside the four constants yields null.
	 */
	private String getSortString(byte sortType) {
		String str = null;

		switch (sortType) {
		case SORT_DEFAULT:
			str = "";
			break;
		case SORT_CREDIT_DESC:
			str = "seller_credit:desc";
			break;
		case SORT_PRICE_DESC:
			str = "price:desc";
			break;
		case SORT_PRICE_ASC:
			str = "price:asc";
			break;
		}

		return str;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Tools.debug("onItemClick position:" + position + ",id:" + id);
		// The list position indexes shopList directly, so the rows must match shopList in order
		// and length or elementAt throws.
		Communicate.Shop shop = shopList.elementAt(position);

		// The detail screen gets the shop id under the key "ID".
		Intent intent = new Intent("com.bbgou.intent.action.detail");
		intent.putExtra("ID", shop.id);
		startActivity(intent);
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		Tools.debug("onItemSelected id:" + id + ", position:" + position);
		resultAdapter.setSelectedRow(view);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Tools.debug("onNothingSelected..");
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Touch scrolling and flinging both mark the list busy and clear the selected row, so the
		// context menu has no stale target.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isListViewBusy = true;
			if(resultAdapter!=null)
				resultAdapter.setSelectedRow(null);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isListViewBusy = true;
			if(resultAdapter!=null)
				resultAdapter.setSelectedRow(null);
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			isListViewBusy = false;
			// Page of the first visible row; row 45 gives 45 / 20 + 1 = 3.
			int sp = lvMainList.getFirstVisiblePosition();
			currPage = sp / PAGE_SIZE + 1;

			if (goodsList.size() > sp) {
				int lineNum = lvMainList.getChildCount();
				int blankFistIndex = -1;

				// Looks through the visible rows for the first one with a negative cid, which
				// counts as not yet loaded; with rows 38 to 47 visible and row 40 blank, page 3 is
				// requested.
				for (int i = sp, len = sp + lineNum; i < len; i++) {
					if (goodsList.elementAt(i).cid < 0) {
						blankFistIndex = i;
						break;
					}
				}

				if (blankFistIndex > -1) {
					currPage = blankFistIndex / PAGE_SIZE + 1;
					sendSearchRequest();
					showDialog(0, res.getString(R.string.update_data_loading));
					// Marks the coming reply as a page fill, so it refreshes the list instead of
					// rebuilding the view.
					currLoadType = LOAD_FOR_NEW_PAGE;
				}
			}

			break;
		}
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_FAVOURITE:
			add2Favourite();
			break;
		}
		// Returning false lets normal context-menu processing continue after this handler.
		return false;
	}

	private void sendSearchRequest() {
		switch (currSearchType) {
		default:
			break;
		}
	}

	/**
	 * Uses the row last set by onItemSelected, whose tag holds its Goods.
	 */
	private void add2Favourite() {
		if (resultAdapter != null) {
			View view = resultAdapter.getSelectedRow();
			if (view != null) {
				Goods goods = (Goods) view.getTag();
				if (goods != null) {
					FavouriteDataManager fdm = new FavouriteDataManager(this);
					fdm.addFavouriteItem(goods);
				}

				Toast.makeText(this, R.string.tip_add_2_favourite_succ, Toast.LENGTH_SHORT).show();
			}
		}
	}

	// ********************************************************************************
	// * Inner class
	// ********************************************************************************
	private final class DisplayNextView implements Animation.AnimationListener {
		/**
		 * Passed on to SwapViews, and not used for the rotation centre.
		 */
		private final int mPosition;

		private DisplayNextView(int position) {
			mPosition = position;
		}

		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			// Posted to the container, so the view swap runs after this animation callback
			// returns.
			container.post(new SwapViews(mPosition));
		}

		public void onAnimationRepeat(Animation animation) {
		}
	}

	/**
	 * This class listens for the end of the first half of the animation. It then posts a new action that effectively swaps the views when the container is
	 * rotated 90 degrees and thus invisible.
	 * 
	 */
	private final class SwapViews implements Runnable {
		private final int mPosition;

		public SwapViews(int position) {
			mPosition = position;
		}

		public void run() {
			// Builds the result view while the container is edge-on, then rotates from 270 to 360
			// degrees so it turns back flat, and loads images when that ends.
			setResultView();

			final float centerX = container.getWidth() / 2.0f;
			final float centerY = container.getHeight() / 2.0f;
			Rotate3dAnimation rotation;

			rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f, false);
			rotation.setDuration(500);
			rotation.setFillAfter(true);
			rotation.setInterpolator(new DecelerateInterpolator());
			rotation.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationEnd(Animation animation) {
					loadGoodsImages();
				}
			});

			container.startAnimation(rotation);
		}
	}
}
