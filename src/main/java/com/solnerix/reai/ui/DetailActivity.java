/*
 * Shop detail screen: handleMessage fills the store name and rating from the server reply. It also
 * stores downloaded images in the memory cache and on the SD card, showing the matching one in
 * ivPic. A -100 message reposts itself once a second while the activity is resumed. The detail
 * reply sets timerSyncGoodsItemImages to 0, and a few ticks later the goods item images missing
 * from the cache are requested; onResume starts the tick chain and onPause removes it.
 */
package com.solnerix.reai.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solnerix.reai.R;
import com.solnerix.reai.common.AActivity;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.Goods;
import com.solnerix.reai.data.GoodsImageItem;
import com.solnerix.reai.data.ImageDataManager;
import com.solnerix.reai.protocol.Communicate;

public class DetailActivity extends AActivity implements View.OnClickListener, View.OnTouchListener {
	public static final String ACTION = "com.bbgou.intent.action.detail";
	private static final int MAX_SYNC_GOODS_ITEMIMAGES = 5;		//开始同步图片前等待的计时次数
	public static final int MSG_REQUEST_LOADING_DIALOG = 1;		//请求进度条对话框
	public static final int MSG_GET_GOODS_DETAIL_SUCC = 2;		//成功获取到产品详细信息
	private int mShopId;
	
	private Goods goods;
	private Communicate.ShopDetailSC shop;
	private Gallery glPic;
	private ImageView ivPic;
	private Button btnFavourite;
	private LinearLayout llDetailInfo;
	private TextView tvStoreName;
	private TextView tvLevel;
	private TextView tvDistance;
	private int timerSyncGoodsItemImages = -1;					//同步产品详细信息图片计数器
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// screen_type is assigned before super.onCreate, so any use of it inside the base onCreate
		// already sees 3.
		screen_type = 3;
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		mShopId = intent.getIntExtra("ID", 0);
		
		setContentView(R.layout.detail);
		
		glPic = (Gallery) findViewById(R.id.glPic);
		tvStoreName = (TextView) findViewById(R.id.tvStoreName);
		tvLevel = (TextView) findViewById(R.id.tvLevel);
		tvDistance = (TextView) findViewById(R.id.tvDistance);
		ivPic = (ImageView) findViewById(R.id.ivPic);
		ivPic.setOnClickListener(this);
		ivPic.setOnTouchListener(this);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		return super.onCreateDialog(id);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		handle.sendEmptyMessageDelayed(-100, 1000);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}


	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void showDialog(int id, String msg) {
		super.showDialog(id, msg);
	}

	@Override
	protected void onPause() {
		// Removing every pending -100 breaks the chain, so the next onResume starts exactly one
		// new chain rather than adding a second.
		handle.removeMessages(-100);	//停止图片同步计时
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void handleMessage(Message message) {
		
		switch (message.what) {
		case MSG_REQUEST_LOADING_DIALOG:
			if (goods == null) {
				showDialog(0, res.getString(R.string.loading_detail_info));
			}
			break;
		case -102:
		case MSG_GET_GOODS_DETAIL_SUCC:
			Communicate comm = (Communicate) message.obj;
			if (comm.client.Cmd == Communicate.command.Comment) {
				// A reply to the Comment command is not treated as detail data; it only queues a
				// loading-dialog request 100 ms later.
				handle.sendEmptyMessageDelayed(MSG_REQUEST_LOADING_DIALOG, 100);
			} else {	//成功
				shop = comm.server.scShopDetail;
				if (shop != null) {
					tvStoreName.setText(shop.name);
					tvLevel.setText("评价：" + shop.level + "星");
					tvDistance.setText("100米内");
				}
				removeDialog();	
				// Arms the sync counter: the -100 tick raises it by one per second, and the image
				// requests go out once it exceeds MAX_SYNC_GOODS_ITEMIMAGES.
				timerSyncGoodsItemImages = 0;

			}
			break;
		case -103:
			byte[] imageByte = (byte[]) message.obj;
			String picName = message.getData().getString("Name");
			Bitmap picBitmap = BitmapFactory.decodeByteArray(imageByte, 0, imageByte.length);	//转成图片
			CacheUtils.putImage2Cache(picName, picBitmap);		//放到缓存中
			ImageDataManager.saveImage2SDCard(imageByte, picName);	//放到SD卡中
			// Only the image whose name matches the current goods picture replaces ivPic; images
			// with other names are just cached and saved.
			if (goods != null && picName.equals(goods.picName)) {
				ivPic.setImageBitmap(picBitmap);
				ivPic.invalidate();
			}
			break;
		case -100:								//图片同步判断时间
			// -1 means idle, so the counter only advances after a detail reply has set it to 0.
			if (timerSyncGoodsItemImages >= 0) {
				timerSyncGoodsItemImages ++;
			}
			
			// Worked count: starting from 0, ticks raise it to 1 through 6, and the sixth tick,
			// about six seconds after the reply, is the first where it exceeds 5.
			if (timerSyncGoodsItemImages > MAX_SYNC_GOODS_ITEMIMAGES) {	//到达要开始同步时间
				 if (goods != null && goods.itemImages != null) {
					 int len = goods.itemImages.length;
					 for (int i = 0; i < len; i++) {
						 GoodsImageItem img = goods.itemImages[i];
						 if (img.url != null && img.picName != null) {
							 Bitmap image0 = CacheUtils.getImage(img.picName);
							 if (image0 == null) {	//如果缓存中没有这个图片，则从服务器中获取
								 engine.getSendMessageHandle().getImageByUrl(img.url);
							 }
						 }
					 }
				 }
				 timerSyncGoodsItemImages = -1;	//清除timer,已经完成了同步
			}
			// Rescheduled on every tick, including while idle, so only onPause ends the loop.
			handle.sendEmptyMessageDelayed(-100, 1000);
			break;
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
	}


	
	/**
	 * 处理单击页面控件的事件
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false leaves the touch unconsumed, so ivPic still delivers the tap to onClick.
		return false;
	}

}
