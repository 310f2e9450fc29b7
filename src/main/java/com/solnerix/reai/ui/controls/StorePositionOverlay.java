/*
 * Map overlay that draws a marker for each store that has coordinates, and fills and places
 * MapSearchView's store popup when a tap lands near a marker. The constructor turns each store's
 * coordinates into a microdegree GeoPoint and keeps it in mPointList. It also maps each point back
 * to its Store in mMap, decodes the shared icons, and centres the map on the first point. draw
 * picks each marker's icon from the store's first sport class. onTap hit-tests markers in screen
 * pixels and calls showStoreInfo, which finds the store again by comparing coordinates. A tap that
 * hits no marker hides the popup.
 */
package com.solnerix.reai.ui.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.solnerix.reai.R;
import com.solnerix.reai.common.Tools;
import com.solnerix.reai.common.Util;
import com.solnerix.reai.data.CacheUtils;
import com.solnerix.reai.data.DistanceType;
import com.solnerix.reai.data.SportClass;
import com.solnerix.reai.data.Store;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.view.ITOViewBase;
import com.solnerix.reai.ui.view.MapSearchView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class StorePositionOverlay extends Overlay {
	/**
	 * Map marker icons: 14 sport types plus a default icon at index 14. Static, so decoded icons
	 * are shared by every instance and decoded only once.
	 */
	public static Bitmap[] mSportsIcon = new Bitmap[15];
	private Bitmap mPostionIcon;
	/** Positions of stores that have coordinates */
	private final List<GeoPoint> mPointList = new ArrayList<GeoPoint>();
	/**
	 * Gives draw the Store behind each point in mPointList.
	 */
	private Map<GeoPoint, Store> mMap = new Hashtable<GeoPoint, Store>();
	private Context mContext;
	private MapSearchView mMapSearchView;
	/**
	 * The list as passed in, including stores with no coordinates; showStoreInfo searches it.
	 */
	private List<Store> mStoreList;

	public StorePositionOverlay(MapSearchView msv, Context context,
			List<Store> list) {
		super();
		this.mContext = context;
		this.mMapSearchView = msv;
		this.mStoreList = list;

		if (mMap != null)
			mMap.clear();

		for (Store item : mStoreList) {
			double longtitude = item.getJingdu();
			double latitude = item.getWeidu();
			// A coordinate of exactly 0 means the store has no position, so it gets no marker.
			if(longtitude==0||latitude==0)
				continue;
			
			// GeoPoint takes latitude first, in integer microdegrees. Example: 39.9 becomes
			// 39900000; the cast truncates toward zero.
			GeoPoint tmpPoint = new GeoPoint((int) (latitude * 1E6),
					(int) (longtitude * 1E6));
			mPointList.add(tmpPoint);
			mMap.put(tmpPoint, item);
		}
		// Decodes only icons that no earlier instance has loaded. Icon i takes its drawable id
		// from column 1 of row i of SportClass.mTypeWithRId.
		for (int i = 0; i < 14; i++) {
			if (mSportsIcon[i] == null) {
				int id = SportClass.mTypeWithRId[i][1];
				mSportsIcon[i] = BitmapFactory.decodeResource(
						mContext.getResources(), id);
			}
		}
		
		// Centres the map on the first store with a position, if there is one.
		if (mPointList.size() > 0 && mPointList.get(0) != null)
			mMapSearchView.getGlobalMapView().getController()
					.animateTo(mPointList.get(0));

		if (mSportsIcon[14] == null) {
			mSportsIcon[14] = BitmapFactory.decodeResource(
					mContext.getResources(), R.drawable.store_hand);
		}
	}

	/**
	 * Compares in screen pixels, so the hit box keeps the same size at every zoom. A marker counts
	 * when both its x and y lie within 10 dp of the tap, and the first such marker in list order
	 * wins. Always returns true, consuming the tap.
	 */
	@Override
	public boolean onTap(final GeoPoint point, MapView mapView) {
		Tools.debug("onTap, longtitude:" + (double) point.getLongitudeE6()
				/ 1e6 + ",latitude:" + (double) point.getLatitudeE6() / 1e6);
		boolean isTouchedPoint = false;
		Projection projection = mapView.getProjection();
		Point screenPoint = new Point();
		projection.toPixels(point, screenPoint);
		
		Point storeScreenPoint = new Point();
		for (GeoPoint geoPoint : mPointList) {
			projection.toPixels(geoPoint, storeScreenPoint);
			int deltaPx = Tools.dip2px(mContext, 10);
			if (Math.abs(storeScreenPoint.x - screenPoint.x) < deltaPx
					&& Math.abs(storeScreenPoint.y - screenPoint.y) < deltaPx) {
				showStoreInfo(geoPoint, screenPoint);
				isTouchedPoint = true;
				break;
			}
		}
		if (!isTouchedPoint) {
			mMapSearchView.getStoreItemView().setVisibility(View.GONE);
		}
		return true;
	}

	/**
	 * p is overwritten with the store's screen position, so the popup anchors on the marker rather
	 * than on the tap point.
	 */
	private void showStoreInfo(GeoPoint storeGeoPoint,Point p) {
		Projection projection = mMapSearchView.getGlobalMapView()
				.getProjection();
		projection.toPixels(storeGeoPoint, p);

		try {
			// find the store whose coordinates match the tapped point
			int listSize = mStoreList.size();
			int index = -1;
			for (int i = 0; i < listSize; i++) {
				if (mStoreList.get(i) != null) {
					// Uses the same degrees × 1E6 integer cast as the constructor, so a point
					// built there matches its store exactly.
					int mStoreListJin = storeGeoPoint.getLongitudeE6();
					int mStoreListWei = ((storeGeoPoint.getLatitudeE6()));
					int mtmpStoreListJin = (int) (mStoreList.get(i)
							.getJingdu() * 1E6);
					int mtmpStoreListWei = (int) (mStoreList.get(i)
							.getWeidu() * 1E6);
					if ((mStoreListJin == mtmpStoreListJin)
							&& (mStoreListWei == mtmpStoreListWei)) {
						index = i;
						break;
					}
				}
			}
			// With no match the popup is left as it was.
			if (index == -1)
				return;

			final Store tmpStore = mStoreList.get(index);
			RelativeLayout view = mMapSearchView.getStoreItemView();
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setText(tmpStore.getName());
			TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
			tvAddress.setText(tmpStore.getAddress());
			// Pictures come only from the cache, keyed by the name taken from the URL path. A miss
			// shows the default picture.
			String name = Util.getPicNameByUrlPath(tmpStore.getIcon());
			Bitmap img = CacheUtils.getImage(name);
			if (img != null) {
				((ImageView) view.findViewById(R.id.ivPic)).setImageBitmap(img);
			} else {
				((ImageView) view.findViewById(R.id.ivPic))
						.setImageResource(R.drawable.defaultitem);
			}

			// The badge is cleared when it is not cached, so the popup does not keep the previous
			// store's badge.
			img = CacheUtils.getImage(Util.getPicNameByUrlPath(tmpStore
					.getActivityurl()));
			if (img != null) {
				((ImageView) view.findViewById(R.id.ivAdFlag))
						.setImageBitmap(img);
			} else {
				((ImageView) view.findViewById(R.id.ivAdFlag))
						.setImageBitmap(null);
			}

			RelativeLayout tmpView1 = (RelativeLayout) view
					.findViewById(R.id.rlInfo);
			TextView tvSupport = (TextView) tmpView1
					.findViewById(R.id.tvSupport);
			tvSupport.setText(tmpStore.getSupportcount() + "");

			RatingBar ratingBar = (RatingBar) tmpView1
					.findViewById(R.id.rbStar);
			ratingBar.setRating(tmpStore.getStar());

			LinearLayout tmpView2 = (LinearLayout) tmpView1
					.findViewById(R.id.llscore);
			TextView tvFen = (TextView) tmpView2.findViewById(R.id.tvFen);
			tvFen.setText(tmpStore.getStar() + "");

			TextView tvClass = (TextView) view.findViewById(R.id.tvClass);
			tvClass.setText(tmpStore.getClassesName());
			Log.i("sportType = ", String.valueOf(tmpStore.getClassesName()));
			TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
			tvDistance.setText(DistanceType.getDistanceDescByDistance(tmpStore
					.getDistance()));

			// Replaces the listener set for any earlier store. A click hides the popup, switches
			// the main flipper to store detail, and requests that store's details by id.
			view.findViewById(R.id.btnGoDetail).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							mMapSearchView.getStoreItemView().setVisibility(
									View.GONE);
							AppEngine.getInstance().getMainFlipper()
									.setCurrent(ITOViewBase.VIEW_STORE_DETAIL);
							AppEngine.getInstance().setStoreId(tmpStore.getId());
							AppEngine.getInstance().getSendMessageHandle()
									.requestStoredetail(tmpStore.getId());
						}
					});

			view.setVisibility(View.VISIBLE);
			// keep the info popup inside the screen bounds
			int width = view.getContext().getResources()
					.getDimensionPixelSize(R.dimen.map_search_info_widht);
			int height = view.getContext().getResources()
					.getDimensionPixelSize(R.dimen.map_search_info_height);
			int marginLeft, marginTop;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) view
					.getLayoutParams();
			// Centres the popup horizontally on the marker, with its bottom at the marker, then
			// keeps it on screen. Example: marker x 20, width 200: the left margin of -80 becomes
			// 0.
			marginLeft = p.x - width / 2;
			marginTop = p.y - height;
			if (marginLeft + width > Tools.screenWidth) {
				marginLeft = Tools.screenWidth - width;
			} else if (marginLeft < 0) {
				marginLeft = 0;
			}
			if (marginTop < 0) {
				marginTop = 0;
			} else if (marginTop + height > Tools.screenHeight) {
				marginTop = Tools.screenHeight - height;
			}

			lp.leftMargin = marginLeft;
			lp.topMargin = marginTop;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("error:", e.toString());
		}
	}

	/**
	 * Each icon is centred on its projected point by subtracting half its width and height.
	 */
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		try {
			Projection projection = mapView.getProjection();
			Point point = new Point();
			int size = mPointList.size();
			for (int i = 0; i < size; i++) {
				GeoPoint geoPoint = mPointList.get(i);
				projection.toPixels(geoPoint, point);
				if (mMap != null) {
					Store store = mMap.get(geoPoint);
					if (store != null) {
						double jingdu = store.getJingdu();
						double weidu = store.getWeidu();
						if(jingdu==0 ||weidu==0){
							if (mSportsIcon[14] != null) {
								int bw = mSportsIcon[14].getWidth() / 2;
								int bh = mSportsIcon[14].getHeight() / 2;
								canvas.drawBitmap(mSportsIcon[14], point.x - bw,
										point.y - bh, null);
							}
						} else if (store.getClasses() != null) {
							// Classes holds 1-based sport types separated by '|'; the first one picks
							// the icon. Values outside 1..14, and non-numeric text, get the default
							// icon.
							int sportId = -1;
							try {
								// Example: "3|7" gives "3", so index 2, the third icon.
								sportId = Integer.parseInt(store.getClasses().split("\\|")[0]) - 1;
							} catch (NumberFormatException e) {
							}
							if (sportId < 0 || sportId > 13) {
								if (mSportsIcon[14] != null) {
									int bw = mSportsIcon[14].getWidth() / 2;
									int bh = mSportsIcon[14].getHeight() / 2;
									canvas.drawBitmap(mSportsIcon[14], point.x - bw,
											point.y - bh, null);
								}
							} else {
								if (mSportsIcon[sportId] != null) {
									int bw = mSportsIcon[sportId].getWidth() / 2;
									int bh = mSportsIcon[sportId].getHeight() / 2;
									canvas.drawBitmap(mSportsIcon[sportId],
											point.x - bw, point.y - bh, null);
								}
							}
						} else {
							if (mSportsIcon[14] != null) {
								int bw = mSportsIcon[14].getWidth() / 2;
								int bh = mSportsIcon[14].getHeight() / 2;
								canvas.drawBitmap(mSportsIcon[14], point.x - bw,
										point.y - bh, null);
							}
						}
					}
				}

				mapView.getDrawingCache();
			}
			super.draw(canvas, mapView, shadow);

		} catch (Exception e) {
			System.gc();
			e.printStackTrace();
		}
	}
}
