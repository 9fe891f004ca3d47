/*
 * Base for the splash screen. onCreate inflates the splash layout and runs init, which caches the
 * application, a scoped image fetcher and the login button. Subclasses supply tryEnter, isSubMain,
 * key handling and a delayed finish. checkVipLogic decides between entering right away and showing
 * a VIP login button; that button opens VipLoginActivity for a result, and onActivityResult either
 * starts the main screen with the returned cover or calls tryEnter again. The loading flag keeps
 * touches from calling tryEnter while work is running, and the background bitmap is recycled when
 * replaced or on destroy.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.ayncio.VipLogout;

import java.io.IOException;
import java.io.InputStream;

public abstract class SplashActivityBase extends FrameActivityBase {

	private static final String TAG = "SplashActivityBase";

	/**
	 * Request code passed to VipLoginActivity.startForResult and matched again in
	 * onActivityResult.
	 */
	protected static final int REQUEST_CODE_LOGIN = 1;

	protected ZhiyueApplication application;
	protected View loginButton;
	protected Bitmap backGround = null;
	/**
	 * True between showLoading and hideLoading; onTouchEvent reads it so a swipe or tap does not
	 * call tryEnter while loading is shown.
	 */
	protected boolean loading = false;
	/**
	 * Created in init from the application, told to exit tasks early in onPause and to resume in
	 * onResume, and handed to VipLogout.
	 */
	protected ZhiyueScopedImageFetcher imageFetcher;
	protected abstract void tryEnter();
	protected abstract boolean isSubMain();
	public abstract boolean onKeyDownImpl(int keyCode, KeyEvent event);

	/**
	 * Recycles any previous background first, then tries the asset raw/bg_welcome and falls back
	 * to the bundled drawable when backGround is null after the asset step, so an asset image
	 * takes precedence over the built-in one.
	 */
	protected void setBackGround() {
		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = false;
		InputStream in = null;
		try{
			in = getAssets().open("raw/bg_welcome");
			backGround = ImageResizer.decodeStream(in);
		} catch (Exception e) {
		} finally{
			// The stream is closed whatever the decode result, and errors from close are ignored.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		if (backGround == null) {
			backGround = ImageResizer.decodeResource(getResources(), R.drawable.bg_welcome, opts);
		} else {
			Log.d(TAG, "read bg_welcom from assets success");
		}
		((ImageView) findViewById(R.id.bg)).setImageDrawable(new BitmapDrawable(backGround));
	}
	
	/**
	 * 处理VIP登录页面返回的结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				switch (resultCode) {
				// A successful login starts the main screen with the returned cover plus the
				// article JSON and draft from the launching intent, then finishes the splash so
				// back does not return to it.
				case VipLoginActivity.RESULT_CODE_LOGIN:
					CoverMeta cover = VipLoginActivity.getResultCoverMeta(data);
					MainActivityFactory.supperStart(getActivity(), application, cover, isSubMain(), getArticleJson(), getDraft());			
					finish();
					break;
				// Declining to log in falls back to the normal entry path.
				case VipLoginActivity.RESULT_CODE_UNLOGIN:
					tryEnter();
					break;
				default:
					break;
				}
		default:
				break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Key handling is delegated entirely to the subclass, whose return value decides whether
		// the event is consumed.
		return onKeyDownImpl(keyCode, event);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.splash);
		// init must run after setContentView because it looks up btn_login in the inflated layout.
		init();
	}
	
	/**
	 * Both this and getDraft read extras from the intent that launched the splash; they are
	 * forwarded to MainActivityFactory after a VIP login.
	 */
	protected String getArticleJson() {
		return SplashActivityFactory.getArticleJson(getIntent());
	}
	
	protected String getDraft() {
		return SplashActivityFactory.getDraft(getIntent());
	}

	protected void showLoading(){ 
		loading = true;
		View loadingField=ViewUtils.getLoadingField(this); 
		loadingField.setVisibility(View.VISIBLE);
		
		Animation fade = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		// Delays the start of the fade-in by 10 ms.
		fade.setStartOffset(10);
		loadingField.startAnimation(fade);
	} 


	protected void hideLoading(){ 
		loading = false;
		
		ViewUtils.hideLoadingField(this);
	} 
	
	protected void init() {
		application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		loginButton = findViewById(R.id.btn_login);
		
	}
	
	/**
	 * In a VIP system the vendor query runs first; on success a bound user enters directly,
	 * otherwise loading is hidden, the login button and hint are shown and the watermark is
	 * hidden. Outside a VIP system tryEnter runs at once.
	 */
	protected void checkVipLogic() {
		boolean isVip = application.isVipSystem();
		if (isVip) {
			Log.d(TAG, "vip system");
			VendorQueryTask vendorQueryTask = new VendorQueryTask(this);
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

				@Override
				public void success() {
					// 虽然 是vip系统，但是已经绑定了，
					if (application.getZhiyueModel().getUser() != null) {
						Log.d(TAG, "vip system is logged in");
						tryEnter();						
					} else {
						Log.d(TAG, "vip system not a vip");

						// 第一次使用时执行 VipLogout
						if (application.isFirstTime()) {
							Log.d(TAG, "vip system first time used");
							VipLogout v = new VipLogout(
									application.getZhiyueModel(),
									application.appStartupArgs(), application.needCover(), application.getDisplayMetrics(), imageFetcher, SplashActivityBase.this, application.isNav());
							v.execute();
						} else {
							Log.d(TAG, "vip system, not the first time used");
						}
												
						
						hideLoading();
						loginButton.setVisibility(View.VISIBLE);
						findViewById(R.id.hint).setVisibility(View.VISIBLE);
						findViewById(R.id.watermark).setVisibility(View.GONE);
						
						loginButton.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								VipLoginActivity.startForResult(getActivity(),
										REQUEST_CODE_LOGIN);
							}
						});
					}

				}
			});
			vendorQueryTask.execute();
		} else {
			tryEnter();
			Log.d(TAG, "not a vip system");
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets image loading continue after onPause asked pending tasks to exit early.
		imageFetcher.setExitTasksEarly(false);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops in-flight image work and writes the cache out while the screen is not visible.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Frees the bitmap memory; setting the field to null lets later checks skip it.
		if (backGround != null && !backGround.isRecycled()) {
			backGround.recycle();
			backGround = null;
		}
	}
	
	protected abstract void setDelayFinishSplash();

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		// A move or release, in a VIP system where the user is not a VIP and nothing is loading,
		// counts as a request to enter; the event still goes to the superclass.
		if (action == MotionEvent.ACTION_MOVE || action == MotionEvent.ACTION_UP) {
			if(application.isVipSystem() && !application.isVip() && !loading)
				tryEnter();
		}
		return super.onTouchEvent(event);
	}
	
	protected void initWatermark() {
		if (application.needWaterMark())
			findViewById(R.id.watermark).setVisibility(View.VISIBLE);
		else
			findViewById(R.id.watermark).setVisibility(View.GONE);
	}
}
