/*
 * Favourites screen: loads saved goods from FavouriteDataManager into goodsList, shows either the
 * list or a no-favourites tip, and requests images for items missing from the image cache. Taps
 * and the context menu read goods back from goodsList or from the Goods tagged on the adapter's
 * selected row, then open the detail screen or delete. The options menu clears everything after a
 * confirmation dialog. Every change ends in doRefresh, which reloads the data and the view
 * visibility, and onResume refreshes too, so the list follows changes made elsewhere.
 */
package com.solnerix.reai.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.FavouriteDataManager;
import com.solnerix.reai.data.Goods;
import com.solnerix.reai.ui.controls.ResultAdapter;

import java.util.Vector;

public class FavouriteActivity extends AActivity {
	public static final String ACTION = "com.bbgou.intent.action.favourite";
	/**
	 * Menu.FIRST is 1, so these ids are 1, 2 and 3; the context menu uses the first two and the
	 * options menu the third.
	 */
	public static final int MENU_SEARCH = Menu.FIRST;
	public static final int MENU_DELETE = Menu.FIRST + 1;
	public static final int MENU_CLEAR = Menu.FIRST + 2;

	private TextView tvTitle;
	private ListView lvFavourite;

	private FavouriteDataManager favouriteDataManager;
	private ResultAdapter resultAdapter;
	private Vector<Goods> goodsList;


	private static final int DIALOG_YES_NO_MESSAGE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		screen_type = 3;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite);
		tvTitle = (TextView) findViewById(R.id.tvNormalTitle);
		tvTitle.setText(R.string.myfavorites);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);
		
		lvFavourite = (ListView) findViewById(R.id.lvFavourite);
		lvFavourite.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes goodsList directly, so the adapter must show rows in goodsList
				// order.
				Goods goods = goodsList.elementAt(position);
				do2Detail(goods);
			}
		});
		lvFavourite.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
			@Override
			public void onCreateContextMenu(ContextMenu conMenu,
					View view, ContextMenu.ContextMenuInfo info) {

				// The menu is built from the adapter's selected row and the Goods stored as its
				// tag; with no row or no tag, no items are added.
				View row = resultAdapter.getSelectedRow();
				Goods goods = null;
				if (row != null) {
					goods = (Goods) row.getTag();
				}
				if (goods != null) {
					conMenu.setHeaderTitle(goods.title);
					conMenu.add(Menu.NONE, MENU_SEARCH, Menu.NONE,
							R.string.to_detail);
					conMenu.add(Menu.NONE, MENU_DELETE, Menu.NONE,
							R.string.menu_delete);
				}
			}
		});

		favouriteDataManager = new FavouriteDataManager(this);
		// doRefresh runs here and again in onResume, so on first launch the data loads twice.
		doRefresh();
	}

	/**
	 * 刷新数据
	 */
	private void doRefresh() {
		goodsList = favouriteDataManager.getFavouriteItems();
		// A null result leaves the list and tip views as they were; an empty one hides the list
		// and shows the tip instead.
		if (goodsList != null) {
			TextView tvTips = (TextView) findViewById(R.id.tvTips);
			if (goodsList.size() == 0) {
				lvFavourite.setVisibility(View.GONE);
				tvTips.setVisibility(View.VISIBLE);
				tvTips.setText(R.string.tip_no_favourite);
			} else {
				lvFavourite.setVisibility(View.VISIBLE);
				tvTips.setVisibility(View.GONE);
				loadGoodsImages();
			}
		}
	}

	/**
	 * 加载产品的所有图片
	 */
	private void loadGoodsImages() {
		if (goodsList == null || goodsList.size() <= 0) return;

		Vector<String> queueImg = new Vector<String>();
		int len = goodsList.size();
		for (int i = 0; i < len; i++) {
			String url = goodsList.elementAt(i).picPath;
			// Goods with a null or empty picPath get no image request, and cached images only
			// trigger a redraw of the rows.
			if (url != null && url.length() > 0) {
				Bitmap bitmap = CacheUtils.getImage(goodsList.elementAt(i).picName);
				if (bitmap != null) {
					((ResultAdapter) lvFavourite.getAdapter()).notifyDataSetChanged();
					continue;
				}
				// Duplicates are dropped, so three goods where two share one uncached URL and the
				// third is cached lead to a single request.
				if (!queueImg.contains(url))
					queueImg.add(url);
			}
		}
		len = queueImg.size();
		for (int i = 0; i < len; i++) {
			engine.getSendMessageHandle().getImageByUrl(queueImg.elementAt(i));
		}
	}

	/**
	 * 转到产品详细信息介绍
	 * @param goods
	 */
	private void do2Detail(Goods goods) {
		if (goods != null && goods.iid != null) {			
			Intent intent = new Intent(DetailActivity.ACTION);
			startActivity(intent);
		}
	}

	/**
	 * 删除一个产品
	 * @param goods
	 */
	private void doDelete(Goods goods) {
		if (goods != null && goods.iid != null) {
			favouriteDataManager.deleteFavouriteItem(goods);
			Toast.makeText(this, R.string.tip_delete_favourite_succ,
					Toast.LENGTH_SHORT).show();
			// Refreshing after the delete reloads goodsList, so row positions match the data
			// again.
			doRefresh();
		}
	}

	/**
	 * 清空收藏
	 */
	private void doClear() {
		favouriteDataManager.clearFavourite();
		doRefresh();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_YES_NO_MESSAGE:
			// Only DIALOG_YES_NO_MESSAGE builds a dialog and other ids return null; the activity
			// creates it once and reuses it on later showDialog calls.
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.alert_dialog_icon)
			.setTitle(R.string.confirm_clear_favourite)
			.setPositiveButton(R.string.alert_dialog_ok,
					new DialogInterface.OnClickListener() {
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
							doClear();
						}
					})
			.setNegativeButton(R.string.alert_dialog_cancel,
					new DialogInterface.OnClickListener() {
						// The Cancel button needs no action because AlertDialog buttons dismiss
						// the dialog themselves.
						public void onClick(
								DialogInterface dialog,
								int whichButton) {
						}
					}).create();
			break;
		}
		return dialog;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		View view = resultAdapter.getSelectedRow();
		Goods goods = (Goods) view.getTag();
		if (goods != null) {
			switch (item.getItemId()) {
			case MENU_SEARCH:
				do2Detail(goods);
				return true;
			case MENU_DELETE:
				doDelete(goods);
				return true;
			}
		}
		// Unhandled ids return false so the system can pass the item on to other handlers.
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// group, id, order, title
		menu.add(Menu.NONE, MENU_CLEAR, Menu.NONE, R.string.menu_clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR:
			showDialog(DIALOG_YES_NO_MESSAGE);
			break;
		}
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();

	}

	@Override
	protected void onResume() {
		super.onResume();
		doRefresh();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	@Override
	protected void handleMessage(Message message) {
		
	}
}
