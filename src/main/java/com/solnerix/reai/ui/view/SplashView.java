/*
 * Plays a chained intro animation on the splash screen and hides the shared tool bar while this
 * view is shown. The constructor posts the work so it runs after the view is attached. ivReai
 * slides in with push_up_in, the end of that starts shake2 on the same image, and the end of the
 * shake reveals ivReai_name with an alpha animation. Pause and resume toggle the tool bar held by
 * AppEngine, so the bar is gone only while this view is current.
 */
package com.solnerix.reai.ui.view;

import android.content.Context;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.solnerix.reai.R;
import com.solnerix.reai.engine.AppEngine;

public class SplashView extends ITOViewBase {

	private ImageView ivReai_name;
	private ImageView ivReai;

	public SplashView(final Context context) {
		super(context);

		mViewId = VIEW_SPLASH;

		mInflater.inflate(R.layout.splash, this);

		this.ivReai = (ImageView) findViewById(R.id.ivReai);
		this.ivReai_name = (ImageView) findViewById(R.id.ivReai_name);

		// Posted to the view's queue so the animation starts once the view is in place, not during
		// construction.
		post(new Runnable() {

			@Override
			public void run() {
				Animation anim = AnimationUtils.loadAnimation(context, R.anim.push_up_in);
				ivReai.startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation anim2 = AnimationUtils.loadAnimation(context, R.anim.shake2);
						anim2.setAnimationListener(new Animation.AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {
							}

							@Override
							public void onAnimationRepeat(Animation animation) {
							}

							@Override
							public void onAnimationEnd(Animation animation) {
								// The name image is made visible only here, after both logo
								// animations have finished.
								ivReai_name.setVisibility(View.VISIBLE);
								Animation anim3 = AnimationUtils.loadAnimation(context, R.anim.alpa_action);
								ivReai_name.startAnimation(anim3);
							}
						});
						ivReai.startAnimation(anim2);
					}
				});
			}
		});
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	public void onOrientationChanged(int orientation) {

	}

	@Override
	public void onViewPause() {
		AppEngine.getInstance().getToolBar().setVisibility(View.VISIBLE);
	}

	@Override
	public boolean onKeyBackPressed() {
		return false;
	}

	@Override
	public void onViewResume() {
		AppEngine.getInstance().getToolBar().setVisibility(View.GONE);
	}

}
