package com.solnerix.reai.ui.view;

import android.content.Context;
import android.hardware.Camera;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.solnerix.reai.R;
import com.solnerix.reai.engine.AppEngine;
import com.solnerix.reai.ui.MainActivity;

/**
 * Camera screen (view id 14, layout com_camera1_main), opened from the store creation view. It
 * shows the camera preview in surface_camera; shutter takes a picture, hands the JPEG bytes to the
 * store creation view (id 3) and goes back; finish goes back without a picture. The camera is
 * held only while the preview surface exists and the view is in front.
 */
public class CameraView extends ITOViewBase implements SurfaceHolder.Callback,
		View.OnClickListener, Camera.PictureCallback {

	private Camera mCamera;
	private boolean mIsTaking = false;

	public CameraView(Context context) {
		super(context);
		mViewId = VIEW_CAMERA;
		mInflater.inflate(R.layout.com_camera1_main, this);

		SurfaceView surface = (SurfaceView) findViewById(R.id.surface_camera);
		surface.getHolder().addCallback(this);
		findViewById(R.id.shutter).setOnClickListener(this);
		findViewById(R.id.finish).setOnClickListener(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			mCamera = Camera.open();
			if (mCamera == null) {
				Toast.makeText(getContext(), R.string.carema_get_fault, Toast.LENGTH_LONG).show();
				return;
			}
			// The app runs in portrait and camera sensors are landscape.
			mCamera.setDisplayOrientation(90);
			mCamera.setPreviewDisplay(holder);
			mCamera.startPreview();
		} catch (Exception e) {
			releaseCamera();
			Toast.makeText(getContext(), R.string.carema_get_fault, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	private void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mIsTaking = false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shutter:
			if (mCamera != null && !mIsTaking) {
				mIsTaking = true;
				try {
					mCamera.takePicture(null, null, this);
				} catch (RuntimeException e) {
					mIsTaking = false;
					Toast.makeText(getContext(), R.string.carema_system_error, Toast.LENGTH_LONG).show();
				}
			}
			break;
		case R.id.finish:
			AppEngine.getInstance().getMainFlipper().back();
			break;
		}
	}

	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
		releaseCamera();
		AppEngine.getInstance().getMainFlipper().back();
		CreateStoreView view = (CreateStoreView) AppEngine.getInstance().getMainFlipper().getViewByITOId(VIEW_CREATE_STORE);
		if (view != null) {
			view.onGetImage(null, MainActivity.REQUEST_CAMERA_IMAGE, data);
		}
	}

	@Override
	public void handleMessage(Message msg) {
	}

	@Override
	public boolean onKeyBackPressed() {
		return false;
	}

	@Override
	public void onOrientationChanged(int orientation) {
	}

	@Override
	public void onViewPause() {
		releaseCamera();
		AppEngine.getInstance().getToolBar().setVisibility(View.VISIBLE);
	}

	/**
	 * The toolbar is hidden while the preview shows; onViewPause restores it.
	 */
	@Override
	public void onViewResume() {
		AppEngine.getInstance().getToolBar().setVisibility(View.GONE);
	}
}
