/*
 * Owns the left sliding menu of an Activity: it builds a MenuView with a MainMenuAdapter, fills it
 * with the model's app clips and user info, and attaches it through SlidingMenu. The constructor's
 * order matters, because the adapter must exist before loadData pushes clips into it, and
 * initSlidingMenu then attaches the menu and schedules a background clip check. Menu refreshes are
 * deferred: the check only sets a need-refresh flag, kept both here and on the application, and
 * the refresh runs the next time the menu opens. Handlers created here bind to the calling
 * thread's Looper, so the constructor and navigate need a Looper thread such as the main thread.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ayncio.AppClipsLoader;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.widget.MenuView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.HttpException;

public class MainMenuController {

	static final String TAG = "MainMenuController";

	private Activity context;
    private ZhiyueApplication application;
	private ZhiyueModel zhiyueModel;
	private SlidingMenu slidingMenu;
	MainMenuAdapter mainMenuAdapter;
	private MenuView menuView;

    private MenuAction menuAction;

	/*
	 * 菜单清单任务
	 */
	private AppClipsLoader getMenuItemsTask;
	private VendorQueryTask vendorQueryTask;
    /**
     * Set by the background clip check and cleared after a refresh on open. The application keeps
     * a mirror of this flag, and either one being true triggers a refresh.
     */
    private volatile AtomicBoolean needRefreshMenu = new AtomicBoolean(false);


    public MainMenuController(Activity context, SlidingMenu slidingMenu, MenuAction menuAction) {
        super();
        this.context = context;
        this.menuAction = menuAction;
        application = ((ZhiyueApplication) context.getApplicationContext());
        zhiyueModel = ((ZhiyueApplication) context
                .getApplicationContext()).getZhiyueModel();
        this.slidingMenu = slidingMenu;
        menuView = new MenuView(context);
        // The adapter starts empty; loadData fills it from the model's clips, either directly or
        // once the loader finishes.
        mainMenuAdapter = new MainMenuAdapter(context, new ArrayList<>(0), application, menuView, menuAction, this);
        menuView.setMainMenuAdapter(mainMenuAdapter);
        loadData();
        initSlidingMenu();
    }

	private void initSlidingMenu() {
		slidingMenu.setMode(com.slidingmenu.lib.SlidingMenu.LEFT);
		slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		slidingMenu.setShadowWidthRes(R.dimen.shadow_width);
		slidingMenu.setShadowDrawable(R.drawable.shadow_sliding);
		slidingMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		slidingMenu.setFadeDegree(0.35f);
		slidingMenu.attachToActivity(context, com.slidingmenu.lib.SlidingMenu.SLIDING_CONTENT);
		slidingMenu.setMenu(menuView);

        // A refresh happens only when the menu opens with a pending flag, and both flags are
        // cleared afterwards so the next open skips it.
        slidingMenu.setOnOpenListener(new SlidingMenu.OnOpenListener() {
            @Override
            public void onOpen() {
                if (menuView != null && isNeedRefreshMenu()) {
                    Log.d(TAG, "isNeedRefreshMenu() = " + isNeedRefreshMenu());
                    refreshMenuItem();
                    setNeedRefreshMenu(false);
                }
            }
        });

        // The clip check is scheduled last, after the menu and its open listener are in place to
        // act on the flag.
        delayRefreshMenu();
	}
	/**
	 * Returns true only when the menu was showing and has been toggled closed, and false when
	 * there is no menu or it is already closed.
	 */
	public boolean closeMenu() {
		if (slidingMenu != null && slidingMenu.isMenuShowing()) {
			slidingMenu.toggle();
			return true;
		}
		return false;
	}

    /**
     * Unlike closeMenu, this flips the state either way, so it opens a closed menu.
     */
    public void toggleMenu(){
        if (slidingMenu != null){
            slidingMenu.toggle();
        }
    }

	/**
	 * resetClipMetas keeps its own copy, so later changes to the model's list appear only after
	 * another call here.
	 */
	private void setDynamicMenuItems() {
        Log.d(TAG, "setDynamicMenuItems()");
		mainMenuAdapter.resetClipMetas(zhiyueModel.getAppClips());
	}

	public void refreshMenuItem() {
		setDynamicMenuItems();
		updateUserInfo();
	}

	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}

	/**
	 * Re-reads the user on each call and replaces all three listeners, so calling it again after
	 * the user changes, as the vendor callback in loadData does, updates both the header and the
	 * click targets.
	 */
	public void updateUserInfo() {
		User bindUser = zhiyueModel.getUser();
        menuView.setUserInfo(bindUser, application.isVipSystem(), application.isVip());
		menuView.setUserItemClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Whether the user is anonymous is checked at click time, not when the listener is
				// set.
				if (isUserAnonymous()) {
					menuAction.gotoLogin(v);
				} else {
					menuAction.gotoShowVipInfo(v);
				}
			}
		});
		menuView.setSettingsClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				menuAction.gotoSetting(v);
			}
		});

		menuView.setNewPostClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                menuAction.gotoPublish(v);
			}
		});

		// The publish entry shows only for a non-null, non-anonymous admin user.
		menuView.setPublishVisible(bindUser != null && !bindUser.isAnonymous() && bindUser.isAdmin());
	}

	private void loadData() {
		updateUserInfo();
		// Without a user, a VendorQueryTask runs, and user info is refreshed only if the model has
		// a user once it succeeds.
		if (zhiyueModel.getUser() == null) {
			vendorQueryTask = new VendorQueryTask(context);
			vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

				@Override
				public void success() {
					if (zhiyueModel.getUser() != null) {
						updateUserInfo();
					}
				}
			});
			vendorQueryTask.execute();
		}

		if (zhiyueModel.getAppClips() != null) {
			setDynamicMenuItems();
		} else {
			// Any earlier loader is cancelled, so only one result fills the adapter.
			if (getMenuItemsTask != null) {
				getMenuItemsTask.cancel(true);
			}
			getMenuItemsTask = new AppClipsLoader(zhiyueModel,
					ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, application.isNav()).setCallback( new AppClipsLoader.Callback() {
				@Override
				public void handle(final Exception exception, final ClipMetaList clip) {
					// A null exception together with a null clip list leaves the menu as it is,
					// with no notice.
					if (exception == null && clip != null) {
						setDynamicMenuItems();
					} else if (exception != null) {
						// Network and HTTP failures show the network notice, any other exception
						// shows the clip-load failure notice, and both cases are traced.
						if (exception instanceof NetworkUnusableException
								|| exception instanceof HttpException) {
							ZhiyueEventTrace.startException(context, "Menu getAppClips - " + exception.getMessage());
							Notice.notifyNetWorkUnusable(context);
						} else {
							ZhiyueEventTrace.startException(context, "Menu getAppClips - " + exception.getMessage());
							Notice.notifyGetAppclipsFailed(context);
						}
					}

                }
			});

			getMenuItemsTask.execute();
		}
	}

    /**
     * Runs only while the application reports that startup hasn't succeeded. After 1000 ms a
     * background task calls checkAndUpdateAppClips, and its result only sets the need-refresh
     * flag, so the visible list changes on the next menu open.
     */
    private void delayRefreshMenu() {
        if (!application.isAppStartupSuccess()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    new AsyncTask<Void, Void, Boolean>() {

                        @Override
                        protected Boolean doInBackground(Void... params) {
                            Log.d(TAG, "doInBackground THREAD ID = " + Thread.currentThread().getId());
                            return zhiyueModel.checkAndUpdateAppClips(application.isNav());
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            super.onPostExecute(result);

                            Log.d(TAG, "onPostExecute THREAD ID = " + Thread.currentThread().getId());

                            setNeedRefreshMenu(result);
                        }
                    }.execute();
                }
            }, 1000);
        }
    }

    /**
     * Writes both copies of the flag, so this controller and the application read the same value.
     */
    private void setNeedRefreshMenu(boolean need) {
        Log.d(TAG, "setNeedRefreshMenu = " + need);
        needRefreshMenu.set(need);
        application.setNeedRefreshMainMenu(need);
    }

    public boolean isNeedRefreshMenu() {
        Log.d(TAG, "needRefreshMenu.get() = " + needRefreshMenu.get());
        Log.d(TAG, "application.needRefreshMainMenu() = " + application.needRefreshMainMenu());
        // True when either flag is set, so a refresh requested only through the application still
        // triggers.
        return needRefreshMenu.get() || application.needRefreshMainMenu();
    }

    /**
     * Acts only on first use: after delaySecond seconds the menu is toggled open, and delaySecond
     * seconds after that it is closed, so with delaySecond = 2 it opens at 2 s and closes at 4 s.
     * setUsed is called when the menu opens.
     */
    public void navigate(final int delaySecond){
        if (application.isFirstTime()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    toggleMenu();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            closeMenu();
                        }
                    }, delaySecond * 1000);
                    application.setUsed();
                }
            }, delaySecond * 1000);
        }
    }
}
