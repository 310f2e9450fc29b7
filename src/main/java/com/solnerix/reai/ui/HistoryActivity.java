/*
 * Lists saved search keywords from the history manager and lets the user repeat, delete or clear
 * them. onCreate only wires the list listeners and creates the manager and the adapter's backing
 * list. doRefresh loads the data from onResume, so the list is rebuilt each time the screen
 * returns to the front, for example after a launched search. Searching records the keyword again
 * and starts the result screen with it, while delete and clear change the store and then rebuild
 * the list.
 */
package com.solnerix.reai.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.History;
import com.solnerix.reai.data.HistoryManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 历史搜索活动
 */
public class HistoryActivity extends AActivity {

	public static final String ACTION = "com.bbgou.intent.action.history";

	private TextView tvTitle;
	private ListView lvHistory;
	private HistoryManager historyManager;
	/**
	 * Row i of the list view shows element i, since doRefresh builds one adapter map per entry in
	 * the same order; the click listener relies on this to index it by position.
	 */
	List<History> historyList;
	/**
	 * Created once, then cleared and refilled on each refresh; each map's HistoryName and
	 * HistoryTime keys are bound to the row's two text views.
	 */
	ArrayList<HashMap<String, String>> adapterList;

	private static final int DIALOG_YES_NO_MESSAGE = 1;

	public static final int MENU_SEARCH = Menu.FIRST;
	public static final int MENU_DELETE = Menu.FIRST + 1;
	public static final int MENU_CLEAR = Menu.FIRST + 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate, so a read of screen_type inside the base class's
		// onCreate already sees 3.
		screen_type = 3;

		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		// 设置标题
		tvTitle = (TextView) findViewById(R.id.tvNormalTitle);
		tvTitle.setText(R.string.search_history);
		tvTitle.setGravity(Gravity.CENTER_HORIZONTAL);

		lvHistory = (ListView) findViewById(R.id.lvHistory);

		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Tapping the second row, position 1, searches historyList.get(1).
				History selectedHistory = historyList.get(position);
				doSearch(selectedHistory);
			}
		});

		// 为搜索历史建立上下文菜单
		lvHistory.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {

			public void onCreateContextMenu(ContextMenu conMenu, View view, ContextMenu.ContextMenuInfo info) {
				Map<String, String> selectedHistory;
				// If the menu info is not a list-row info or the row has no item, the method
				// returns without adding a header or entries.
				try {
					AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) info;
					int position = adapterInfo.position;
					selectedHistory = (HashMap<String, String>) lvHistory
																													.getItemAtPosition(position);
					if (selectedHistory == null) {
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				System.out.println("selectedHistory : " + selectedHistory.get("HistoryName"));
				conMenu.setHeaderTitle(selectedHistory.get("HistoryName"));
				conMenu.add(0, MENU_SEARCH, 0, R.string.menu_search);
				conMenu.add(0, MENU_DELETE, 0, R.string.menu_delete);
			}
		});

		historyManager = new HistoryManager(this);

		adapterList = new ArrayList<HashMap<String, String>>();
	}

	/**
	 * An empty or null result hides the list and shows the no-history tip. Otherwise every entry
	 * becomes a name and time-text map, and a new SimpleAdapter over adapterList is set on the
	 * list view.
	 */
	private void doRefresh() {
		historyList = historyManager.getMaxFrequenceHistoryItems();
		adapterList.clear();

		TextView tvTips = (TextView) findViewById(R.id.tvTips);

		if (historyList == null || historyList.size() == 0) { // 没有搜索历史

			lvHistory.setVisibility(View.GONE);
			tvTips.setVisibility(View.VISIBLE);
			tvTips.setText(R.string.tip_no_history);

		} else {
			lvHistory.setVisibility(View.VISIBLE);
			tvTips.setVisibility(View.GONE);

			for (History historyItem : historyList) { // 遍历所有历史
				HashMap<String, String> map = new HashMap<String, String>(); // 每个历史项是一个Map
				map.put("HistoryName", historyItem.getName());

				// The stored time is used as milliseconds since the epoch and turned into display
				// text by Util.getTimeDesc.
				String pubDate = Util.getTimeDesc(new Date(historyItem.getTime()));
				map.put("HistoryTime", pubDate);
				adapterList.add(map); // 将map添加到list
			}

			SimpleAdapter listAdapter = new SimpleAdapter(this, adapterList, R.layout.history_row, new String[] {
																																					"HistoryName",
																																					"HistoryTime" },
																																					new int[] {
																																					R.id.tvHistoryName,
																																					R.id.tvHistoryTime });
			lvHistory.setAdapter(listAdapter);
		}
	}

	/**
	 * A null entry or one without a name is ignored. A fresh History with the same name is added
	 * before the result screen starts, so a repeated search is recorded like a new one; the
	 * keyword travels in the SearchKey extra.
	 */
	private void doSearch(History selectedHistory) {
		if (selectedHistory == null || selectedHistory.getName() == null) {
			return;
		}

		historyManager.addHistoryItem(new History(selectedHistory.getName()));
		Intent intent = new Intent("com.bbgou.intent.action.result");
		intent.putExtra("SearchKey", selectedHistory.getName());
		startActivity(intent);
	}

	/**
	 * The context menu passes a History built from the row's name only; after deleting, a toast
	 * confirms and the list is reloaded from the store.
	 */
	private void doDelete(History selectedHistory) {
		if (selectedHistory == null || selectedHistory.getName() == null) {
			return;
		}
		historyManager.deleteHistory(selectedHistory);
		Toast.makeText(this, R.string.tip_delete_history_succ, Toast.LENGTH_SHORT).show();
		doRefresh();
	}

	/**
	 * Reached only through the confirmation dialog's OK button; after the store is emptied, the
	 * reload switches the screen to the no-history tip.
	 */
	private void doClear() {
		historyManager.clearHistory();
		doRefresh();
	}

	/**
	 * showDialog(DIALOG_YES_NO_MESSAGE) gets the clear confirmation built here; OK runs doClear
	 * and Cancel just closes it, and other ids give null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		switch (id) {
		case DIALOG_YES_NO_MESSAGE:
			dialog = new AlertDialog.Builder(HistoryActivity.this).setIcon(R.drawable.alert_dialog_icon)
																														.setTitle(
																																			R.string.confirm_clear_history)
																																			.setPositiveButton(
																																												R.string.alert_dialog_ok,
																																												new DialogInterface.OnClickListener() {

																																																													public void onClick(
																																																																							DialogInterface dialog,
																																																																							int whichButton) {
																																																													doClear();
																																																												}

																																											})
																																			.setNegativeButton(
																																												R.string.alert_dialog_cancel,
																																												new DialogInterface.OnClickListener() {
																																																													public void onClick(
																																																																							DialogInterface dialog,
																																																																							int whichButton) {
																																																												}
																																											}).create();
		}

		return dialog;
	}

	/**
	 * The row is looked up again from the item's menu info; a failed lookup still returns true as
	 * handled, while an unknown item id returns false.
	 */
	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		Map<String, String> selectedHistory;
		try {
			AdapterView.AdapterContextMenuInfo adapterInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int position = adapterInfo.position;
			selectedHistory = (HashMap<String, String>) lvHistory.getItemAtPosition(position);
			if (selectedHistory == null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return true;
		}

		switch (item.getItemId()) {
		case MENU_SEARCH:

			doSearch(new History(selectedHistory.get("HistoryName")));

			return true;
		case MENU_DELETE:

			doDelete(new History(selectedHistory.get("HistoryName")));
			return true;
		default:
			return false;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_CLEAR, 0, R.string.menu_clear);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case MENU_CLEAR:
			// Clearing waits for the user to confirm in the dialog.
			showDialog(DIALOG_YES_NO_MESSAGE);
			return true;
		}
		return true;
	}

    @Override
    protected void handleMessage(Message msg) {

    }

    @Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs after onCreate too, so this also fills the list on first display.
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

}
