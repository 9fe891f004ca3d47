/*
 * Base activity for the navigation menu screens: a subclass's onCreate calls onAbstractCreate with
 * its layout. That sets up the shared helpers and background, lets initViewController register
 * IDataSetChanger and IUserInfo listeners, and loads the app clip list. Clip lists from the async
 * loader, the delayed update check, a user change seen in onResume, or a VIP-center result all
 * reach the listeners through onDataSetChanged. Login request codes given to MenuAction and
 * ChatVenderCheckCallback come back through onActivityResult. Outside a sub-app, the back key
 * needs two presses within two seconds to leave.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivity;
import com.dormevio.zhiyue.android.view.activity.admin.TougaoActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChatVenderCheckCallback;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;
import com.dormevio.zhiyue.android.view.activity.main.MainAttatchedEventController;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.ClipNavigarotImp;
import com.dormevio.zhiyue.android.view.navigation.model.Reloader;
import com.dormevio.zhiyue.android.view.navigation.utils.GotoArticleImp;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.LinkedList;

public abstract class AbstractMenuActivity extends FrameActivityBase{
	
	private static final String TAG = "AbstractMenuActivity";
	
	/**
	 * Request codes that MenuAction and ChatVenderCheckCallback use to start login or VIP screens;
	 * onActivityResult tells the results apart by these codes, so they must stay distinct.
	 */
	private static final int REQUEST_LOGIN_FOR_CHATTING = 1;
	private static final int REQUEST_LOGIN_FOR_PUBLISH = 3;
	private static final int REQUEST_LOGIN_FOR_CHAT_FLAG = 2;
	private static final int REQUEST_LOGIN_FOR_TOUGAO = 4;
	private static final int REQUEST_FOR_VIPCENTER_FLAG = 5;

	private static final int REQUEST_LOGIN_FOR_GOTOCLIP_FLAG = 6;
	private static final int REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG = 7;

	protected ZhiyueScopedImageFetcher scopedImageFetcher;
	
	protected ZhiyueApplication application;
	protected MenuAction menuAction;
	private ChatVenderCheckCallback chatVenderCheckCallback;
	
	private AppClipsLoader appClipsLoaderTask;  
	private Collection<IDataSetChanger> changers = new LinkedList<IDataSetChanger>();   //主要是在Menu中使用，重新获取menu信息后，叫人做相应的事
	private Collection<IUserInfo> userInfos = new LinkedList<IUserInfo>();        //主要是用来设置UserInfo的在两个Menu中有用
	
	/**
	 * Time of the back press that last showed the exit notice; starting at 0 makes the first press
	 * always show it.
	 */
	long lastBackPressTime = 0;
	
	/**
	 * Sets the fields that later steps depend on, so it must run before checkNewVersion,
	 * initViewController or anything else that uses application, menuAction or scopedImageFetcher.
	 */
	protected void initData(){
		application = (ZhiyueApplication)getApplication();
		menuAction = new MenuAction(this, new Reloader(this), REQUEST_LOGIN_FOR_CHATTING,
				REQUEST_LOGIN_FOR_TOUGAO, REQUEST_LOGIN_FOR_PUBLISH,REQUEST_FOR_VIPCENTER_FLAG,
				REQUEST_LOGIN_FOR_GOTOCLIP_FLAG,REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG);
		chatVenderCheckCallback = new ChatVenderCheckCallback(this, REQUEST_LOGIN_FOR_CHAT_FLAG);
		scopedImageFetcher = application.createScopedImageFetcher();
	}
	
	protected void onAbstractCreate(Bundle savedInstanceState, int layout) {
		// The layout is set before setBackGround and initViewController because both look up views
		// in it, and listeners are registered before the clip load starts.
		super.onCreate(savedInstanceState);
		setContentView(layout);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		initData();
		application.checkNewVersion(this);
		setBackGround();
		initViewController();
		// Builds launch data from the saved state and lets the event controller try a jump, using
		// the article, clip and chat helpers.
		MainMeta mainMeta = MainActivityFactory.readMeta(this, savedInstanceState, application);
		MainAttatchedEventController eventController = new MainAttatchedEventController(mainMeta, this,
				new GotoArticleImp(getActivity()), new ClipNavigarotImp(application, menuAction),
				chatVenderCheckCallback);
		eventController.tryJump();
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		// Only a missing cached list starts a loader; the delayed update check in
		// tryUpdateAppClips runs either way.
		if (clips == null) {
			reloadAppClipsPage();
		}
		tryUpdateAppClips();
		if (application.isFirstTime())
			application.setUsed();
		application.startNewMessageChecker();
	}

	
	/**
	 * Listeners are kept in registration order and never removed, so each one is notified for the
	 * activity's whole life.
	 */
	public void addChanger(IDataSetChanger changer) {
		changers.add(changer);
	}
	
	public void addUserInfo(IUserInfo userInfo){
		userInfos.add(userInfo);
	}
	
	@Override
	protected void onDestroy() {
	    // Frees the bitmaps held by image views under the pager, footer and header, then the
	    // background bitmap, and cancels a clip load still in progress before the base class tears
	    // down.
	    final ViewGroup pagers = (ViewGroup) findViewById(R.id.nav_grid_pager);
        ImageWorker.recycleImageViewChilds(pagers);

		final ViewGroup footer = (ViewGroup) findViewById(R.id.footer);
        ImageWorker.recycleImageViewChilds(footer);

		final ViewGroup header = (ViewGroup) findViewById(R.id.header);
        ImageWorker.recycleImageViewChilds(header);

		if (bgGroundBitMap != null && !bgGroundBitMap.isRecycled())
			bgGroundBitMap.recycle();
		
		if (appClipsLoaderTask != null && !appClipsLoaderTask.isCancelled())
			appClipsLoaderTask.cancel(true);
		
		super.onDestroy();
	}
	
	protected abstract void initViewController();


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The chatting, publish and tougao codes are passed on with any result code, and those
		// screens' helpers judge the result; the chat and VIP-center codes act only on their
		// matching success code.
		if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			ChattingActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		} else if (requestCode == REQUEST_LOGIN_FOR_PUBLISH) {
			PublishActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		} else if(requestCode == REQUEST_LOGIN_FOR_TOUGAO){
			TougaoActivity.onBindSnsActivityResult(this, resultCode, menuAction);
		} else if(requestCode == REQUEST_LOGIN_FOR_CHAT_FLAG && 
				resultCode == VipLoginActivity.RESULT_CODE_LOGIN){
			// Login succeeded, so the pending chat check continues as a signed-in user.
			chatVenderCheckCallback.onNotAnonymous(null);
		} else if(requestCode == REQUEST_FOR_VIPCENTER_FLAG && 
				resultCode == VipCenterActivity.OK_RESULT){
			updateIfUserChanged();
		} else if(requestCode == REQUEST_LOGIN_FOR_GOTOCLIP_FLAG && 
				resultCode == VipLoginActivity.RESULT_CODE_LOGIN){
		} else if(requestCode == REQUEST_VIP_LOGIN_FOR_GOTOCLIP_FLAG && 
				resultCode == 1){
			User user = application.getZhiyueModel().getUser();
			if (user != null && user.isVip()) {
			}
		} 
	}

	@Override
	protected void onResume() {
		super.onResume();
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		// The user-changed flag lives in the application, so a change made on another screen is
		// picked up here; clearing the flag after the refresh handles each change once.
		if(application.isUserChanged()){
			updateIfUserChanged();
			application.clearUserChanged();
		}
	}
	
	private void updateIfUserChanged() {
		// User-info listeners run only when a user exists, but clip listeners are always called
		// with whatever list the model holds, even null.
		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		}
		ClipMetaList clips = application.getZhiyueModel().getAppClips();
		onDataSetChanged(clips);
	}
	
	private void setUserInfo() {
		for (IUserInfo userInfo : userInfos) {
			userInfo.setUserInfo();
		}
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean consumed = false;
		// Example of the back-key timing: a press at 10000 ms, with the last notice at 0, is more
		// than 2000 ms later, so the notice shows and the time becomes 10000. A press at 11500 ms
		// is within 2000 ms and finishes through the application. Any other key, or any key in a
		// sub-app, goes to the base class.
		if(!application.isSubApp()){//园区界面监控两次退出
			if (keyCode == KeyEvent.KEYCODE_BACK
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				if(System.currentTimeMillis() - lastBackPressTime > 2000){
					Notice.notifyReadyToExit(this);
					lastBackPressTime = System.currentTimeMillis();
				} else{
					ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
					zhiyueApplication.finish(getActivity());
				}
				consumed = true;
			}
		}
		if (!consumed) {
			consumed = super.onKeyDown(keyCode, event);
		}
		return consumed;
	}
	
	protected void reloadAppClipsPage() {
		ZhiyueApplication application = (ZhiyueApplication)getApplication();
		// Cancels any earlier loader before starting a new one, so the field always holds the
		// newest task for onDestroy to cancel.
		if(appClipsLoaderTask != null)
			appClipsLoaderTask.cancel(true);
		Log.d(TAG, "reloadAppClipsPage() " + ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST);
		
		// The loader gets the LOCAL_FIRST type and the nav flag, and its result comes back to
		// reloadAppClipsPageHandle.
		appClipsLoaderTask = new AppClipsLoader(application.getZhiyueModel(), ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav());
		appClipsLoaderTask
		.setCallback(new AppClipsLoader.Callback() {

			@Override
			public void handle(Exception ex, ClipMetaList clips) {
				reloadAppClipsPageHandle(ex,clips);
			}

		});
		appClipsLoaderTask.execute();
	}
	
	/**
	 * A list with no error goes to the listeners. An error is traced and shown as either a network
	 * notice or a general load failure. No error and no list does nothing.
	 */
	protected void reloadAppClipsPageHandle(Exception e, ClipMetaList clips){
		if (e == null && clips != null) {
			onDataSetChanged(clips);
		} else if (e != null) {
			if (e instanceof NetworkUnusableException) {
				ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + e.getMessage());
				Notice.notifyNetWorkUnusable(getActivity());
			} else {
				ZhiyueEventTrace.startException(getActivity(), "Menu getAppClips - " + e.getMessage());
				Notice.notifyGetAppclipsFailed(getActivity());
			}
		}
	}
	
	protected void tryUpdateAppClips() {
		final ZhiyueApplication application = (ZhiyueApplication)getApplication();
		// Runs only while the application's startup is not marked successful. After a 1000 ms
		// delay, the model checks for newer clips in the background. If it reports a change and
		// now holds a list, onPostExecute passes the list to the listeners.
		if (!application.isAppStartupSuccess()) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					new AsyncTask<Void, Void, Boolean>() {

						@Override
						protected Boolean doInBackground(Void... params) {
							Log.d(TAG, "tryUpdateAppClips");
							return application.getZhiyueModel().checkAndUpdateAppClips(application.isNav());
						}

						@Override
						protected void onPostExecute(Boolean updated) {
							if (updated) {
								Log.d(TAG, "appclips changed");
								ClipMetaList clips = application.getZhiyueModel().getAppClips();
								if (clips != null) {
									Log.d(TAG, "appclips refresh");
									onDataSetChanged(clips);
								}
							} else {
								Log.d(TAG, "appclips not changed");
							}
						}
						
					}.execute();
				}
				
			}, 1000);
		}

	}
	
    private void onDataSetChanged(ClipMetaList clips) {
        for(IDataSetChanger changer: changers) {
        	changer.onDataSetChanged(clips);
        }
    }
  
	private Bitmap bgGroundBitMap;
	/**
	 * Decodes the background from the raw/nav_grid_bg.png asset. Any failure is swallowed and
	 * leaves bgGroundBitMap null, which is only logged. The stream is closed in finally whether or
	 * not decoding worked.
	 */
	protected void setBackGround() {
		ImageView background = (ImageView) findViewById(R.id.nav_grid_bg);
		InputStream is = null;
		try {
			is = getAssets().open("raw/nav_grid_bg.png");
			bgGroundBitMap = ImageResizer.decodeStream(is);
		} catch (Exception e) {
		} finally {
			if (is != null) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}
		}

		if (bgGroundBitMap != null)
			background.setImageBitmap(bgGroundBitMap);
		else
			Log.d(TAG, "load bgground failed");
	}

}
