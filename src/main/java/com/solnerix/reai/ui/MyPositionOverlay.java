/*
 * Draws a single bitmap marker at a GeoPoint on a map, placing the bitmap's bottom-right corner at
 * the point's pixel position. When built with isCanChange, each tap moves the marker to the tapped
 * point, and the next draw uses it.
 */
package com.solnerix.reai.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;
import com.solnerix.reai.data.CacheUtils;

public class MyPositionOverlay extends Overlay {

	public GeoPoint geoPoint;

	private Context context;

	private int drawable;

	private boolean isCanChange = false;

	private Bitmap bitmap;

	public MyPositionOverlay(GeoPoint geoPoint, Context context, int drawable, boolean isCanChange) {
		this.geoPoint = geoPoint;
		this.context = context;
		this.drawable = drawable;
		this.isCanChange = isCanChange;
		// The resource is decoded once here; draw uses only this bitmap.
		bitmap = BitmapFactory.decodeResource(context.getResources(), drawable);
	}

	@Override
	public boolean onTap(GeoPoint point, MapView mapView) {
		if (isCanChange) {
			geoPoint = point;
		}
		
		return super.onTap(point, mapView);
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// IllegalStateException and OutOfMemoryError are caught so one failed draw does not
		// propagate. On OutOfMemoryError the image cache is cleared and garbage collection is
		// requested.
		try {
			Projection projection = mapView.getProjection();
			mapView.getDrawingCache();
			Point point = new Point();

			projection.toPixels(geoPoint, point);
			if (bitmap != null) {
				// Offsetting by the full width and height anchors the bitmap's bottom-right
				// corner. For example, a 20x30 bitmap at pixel (100,200) is drawn from (80,170).
				canvas.drawBitmap(bitmap, point.x - bitmap.getWidth(), point.y - bitmap.getHeight(), null);
				super.draw(canvas, mapView, shadow);
			}
		} catch (IllegalStateException exception) {
			exception.printStackTrace();
		} catch(OutOfMemoryError e){
			// 内存不足时清掉缓存图片
			CacheUtils.clearCache();
			// 回收图片空间
			System.gc();
			e.printStackTrace();
		}
	}
}
