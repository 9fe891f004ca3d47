/*
 * Builds and owns the per-app objects that screens and services reach through getters, and ties
 * their lifetime to onCreate and onTerminate. onCreate must run first: many getters read fields it
 * sets, and the model depends on the settings, the parameters and the device id created before it.
 * Badge counts travel as broadcasts: the chat poller sends them, and BadgeReceiver routes each one
 * by its action and type id to the refreshables added with addBadgeUpdateRefreshable. Receivers
 * are dropped by onTerminate and setAsPushServer and registered again by setAppInUse(true). The
 * new-message checker and the chat poller start on demand and are stopped by onTerminate.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.ArticleNotifyService;
import com.dormevio.zhiyue.android.service.HomeKeyEventBroadCastReceiver;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.service.PushServiceMonitor;
import com.dormevio.zhiyue.android.service.PushStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.AppSettings;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.activity.chatting.RealtimeChatting;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.community.CommunityPostActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.update.UpdateController;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The running state of one app id: onCreate builds its settings, parameters, model, draft box and
 * image cache and registers the receivers; onTerminate releases them. Badges: one receiver on the
 * application takes every BadgeRequestFactory action and hands the count to the refreshables
 * registered for that type and type id (clear() for 0).
 */
public class AppContext {
    private static final String TAG = "AppContext";

    /**
     * The application is the Android context for settings, receivers, assets and package lookups;
     * appId is passed to UserSettings and SystemManagers and compared with the application's
     * default app id.
     */
    final ZhiyueApplication application;
    final String appId;

    /**
     * Set in onCreate and null until then; the getters return them as they are.
     */
    UserSettings userSettings;
    AppParams appParams;
    SystemManagers systemManagers;
    HtmlParserImpl htmlParserImpl;
    ZhiyueModel zhiyueModel;
    DraftManager draftManager;
    ZhiyueImageFetcher imageFetcher;
    ArticleContentTransform articleContentTransform;
    UmengAdFetcher umengAdFetcher;
    AppShareMaker appShareMaker;
    NewMessageChecker newMessageChecker;
    RealtimeChatting realtimeChatting;
    /**
     * The app's own package info: versionName goes to the model and to the URL query, versionCode
     * to getVersionCode.
     */
    PackageInfo packageInfo;
    /**
     * Generated when UserSettings holds none and reused from there afterwards; sent as uid in
     * getUrlDefaultParam.
     */
    String deviceId;

    /**
     * Set by onUserChanged and cleared by clearUserChanged; read through isBindStatChanged.
     */
    boolean bindStatChanged;
    boolean needRefreshMainMenu;
    boolean appStartupSuccess;
    /**
     * Plain flag set by setAppInUse, which also re-registers the receivers when it is set to true.
     */
    boolean appInUse;
    String chattingTitle;
    /**
     * Weak, so holding the main screen here does not keep it in memory; getReLoadableMainActivity
     * returns null once it is collected.
     */
    WeakReference<IReLoadableMainActivity> reLoadableMainActivity;

    /**
     * The key is the badge action, then "#", then the type id, e.g. getReceiverAction(chat) + "#"
     * + "12". badgeKey builds the same string when adding, and BadgeReceiver builds it from an
     * incoming intent, so both must keep the same form.
     */
    final Map<String, Set<BadgeRefreshable>> badgeRefreshables = new HashMap<String, Set<BadgeRefreshable>>();
    /**
     * Non-null exactly while it is registered with the application; registerReceivers and
     * unregisterReceivers test it so that neither acts twice.
     */
    BroadcastReceiver badgeReceiver;

    public AppContext(ZhiyueApplication application, String appId) {
        this.application = application;
        this.appId = appId;
    }

    /**
     * Steps run in dependency order: settings, then parameters and system managers, then the
     * package info and device id the model needs, then the objects built on the model, and last
     * the receivers and the push monitor.
     */
    public void onCreate() {
        userSettings = new UserSettings(application, appId);
        // 资源文件只描述默认应用；模型建好后再交给 AppParams
        appParams = new AppParams(application, null);
        // Only the app whose id equals the application's default id uses the default parameters.
        appParams.setUseDefault(appId.equals(application.defaultAppId));
        systemManagers = new SystemManagers(application, appId, userSettings);
        try {
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup stops onCreate with an unchecked exception, leaving the later fields
            // null.
            throw new IllegalStateException(e);
        }
        deviceId = userSettings.getDeviceId(null);
        // A UUID is made only when no id is stored; storing it keeps uid the same across starts.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            userSettings.setDeviceId(deviceId);
        }
        htmlParserImpl = new HtmlParserImpl();
        zhiyueModel = new ZhiyueModel(appId, deviceId, packageInfo.versionName, userSettings.isVip(), systemManagers,
                userSettings, htmlParserImpl, appParams.needSummary(), appParams.getSecret());
        // The model needs needSummary() and getSecret() from AppParams, so the parameters are
        // built first and receive the model only here.
        appParams.setZhiyueModel(zhiyueModel);
        draftManager = new DraftManager(application, zhiyueModel);
        imageFetcher = new ZhiyueImageFetcher(systemManagers);
        DisplayMetrics dm = getDisplayMetrics();
        // Article rendering gets the screen size in pixels, the app image directory path and the
        // theme.
        articleContentTransform = new ArticleContentTransform(dm.widthPixels, dm.heightPixels,
                systemManagers.getAppImageDir().getAbsolutePath(), appParams.theme());
        articleContentTransform.setCssFileName(zhiyueModel.getCssFileName());

        // The receivers are registered before the push monitor runs; an IOException from the
        // monitor is only traced, so onCreate still completes with everything above in place.
        registerReceivers();
        try {
            PushServiceMonitor.getInstance(this).execute(isNeedPushService());
        } catch (IOException e) {
            ZhiyueEventTrace.foundReadProviderIOException("notify");
        }
    }

    /**
     * One instance serves every badge type; the filter built in registerReceivers lists one action
     * per type.
     */
    private class BadgeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int count = BadgeRequestFactory.receiveBadgeUpdateCount(intent);
            // Rebuilds the badgeKey string from the intent: the action already is
            // getReceiverAction(type), so only "#" and the type id are added.
            Set<BadgeRefreshable> set = badgeRefreshables.get(intent.getAction() + "#"
                    + BadgeRequestFactory.receiveBadgeUpdateTypeId(intent));
            // With no refreshable registered for that key, the broadcast is dropped.
            if (set != null) {
                // Iterates over a copy so a refreshable may add or remove itself while it is being
                // updated; a negative count also clears.
                for (BadgeRefreshable refreshable : new ArrayList<BadgeRefreshable>(set)) {
                    if (count > 0)
                        refreshable.set(count);
                    else
                        refreshable.clear();
                }
            }
        }
    }

    /**
     * Also run when a screen comes back, since onTerminate (exit, or leaving a sub app) drops
     * them; the receivers ignore a second register.
     */
    private void registerReceivers() {
        // The badge receiver is registered only when none is held, so calling this again, as
        // setAppInUse(true) does, keeps a single registration.
        if (badgeReceiver == null) {
            badgeReceiver = new BadgeReceiver();
            IntentFilter filter = new IntentFilter();
            // One action per Type, so every badge type reaches the same receiver.
            for (BadgeRequestFactory.Type type : BadgeRequestFactory.Type.values())
                filter.addAction(BadgeRequestFactory.getReceiverAction(type));
            application.registerReceiver(badgeReceiver, filter);
        }
        NetworkReceiver.register(this);
        HomeKeyEventBroadCastReceiver.register(application);
    }

    private void unregisterReceivers() {
        // Cleared after unregistering so that a later registerReceivers builds and registers a
        // fresh one.
        if (badgeReceiver != null) {
            application.unregisterReceiver(badgeReceiver);
            badgeReceiver = null;
        }
        NetworkReceiver.unregister(application);
        HomeKeyEventBroadCastReceiver.unregister(application);
    }

    /**
     * Stops the two pollers, drops the receivers, then closes the model's logger and the image
     * cache; onCreate must have run, because zhiyueModel and imageFetcher are used without a null
     * check.
     */
    public void onTerminate() {
        stopNewMessageChecker();
        stopChattingMessageReciver();
        unregisterReceivers();
        zhiyueModel.closeLogger();
        imageFetcher.closeCache();
    }

    public void finish() {
        ActivityManager.getInstance().finishAll();
    }

    public String getAppId() {
        return appId;
    }

    public Context getContext() {
        return application;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getThemeRes() {
        return ThemeUtils.getThemeRes(appParams.theme());
    }

    public UserSettings getUserSettings() {
        return userSettings;
    }

    public AppParams getAppParams() {
        return appParams;
    }

    public boolean isBindStatChanged() {
        return bindStatChanged;
    }

    public void onUserChanged() {
        bindStatChanged = true;
    }

    public void clearUserChanged() {
        bindStatChanged = false;
    }

    public IReLoadableMainActivity getReLoadableMainActivity() {
        // Null when nothing was set, or after the screen has been collected.
        return reLoadableMainActivity != null ? reLoadableMainActivity.get() : null;
    }

    public void setReLoadableMainActivity(IReLoadableMainActivity reLoadableMainActivity) {
        this.reLoadableMainActivity = new WeakReference<IReLoadableMainActivity>(reLoadableMainActivity);
    }

    public boolean isNeedPushService() {
        // True only when the app parameters enable push and the user has notifications on;
        // onCreate passes it to the push monitor and getPushLoaded maps it to READY or NOT_NEED.
        return appParams.needPush() && userSettings.isReceiveNotification();
    }

    /**
     * Built lazily, once, under the object lock, so concurrent first calls share one instance.
     */
    public synchronized AppShareMaker getAppShareMaker() {
        if (appShareMaker == null)
            appShareMaker = new AppShareMaker(zhiyueModel, appParams);
        return appShareMaker;
    }

    public String getAppChName() {
        return appParams.appChName();
    }

    /**
     * The main screen opens on the user feed.
     */
    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        return IReLoadableMainActivity.DataType.USER_FEED;
    }

    public void setNeedRefreshMainMenu(boolean need) {
        needRefreshMainMenu = need;
    }

    public boolean needRefreshMainMenu() {
        return needRefreshMainMenu;
    }

    /**
     * The splash shows the app name when the app brings no welcome picture of its own.
     */
    public boolean needWaterMark() {
        try {
            // Opening and closing the asset only tests that it exists; any IOException, not just a
            // missing file, counts as no welcome picture.
            application.getAssets().open("raw/bg_welcome").close();
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    public String getAboutText() {
        return appParams.getAbout(application);
    }

    public boolean isFirstTime() {
        return !userSettings.isUsed();
    }

    public void setUsed() {
        userSettings.setUsed();
    }

    public boolean isVip() {
        return userSettings.isVip();
    }

    public boolean isVipSystem() {
        return appParams.isVipSystem();
    }

    /**
     * The push process has no screens, so it drops the receivers of the screens.
     */
    public void setAsPushServer(String appName) {
        Log.d(TAG, appId + " runs as push server " + appName);
        unregisterReceivers();
    }

    /**
     * Starts the push service, whose alarm runs the next check; ignoreFreq checks at once.
     */
    public void startPushLoader(boolean ignoreFreq) {
        if (ignoreFreq) {
            // A new thread keeps the check off the calling thread; this path returns without
            // touching PushServiceMonitor.
            new Thread(new Runnable() {
                public void run() {
                    new ArticleNotifyService(zhiyueModel, systemManagers, application).run();
                }
            }).start();
            return;
        }
        try {
            // As in onCreate, an IOException from the monitor is traced and not passed on.
            PushServiceMonitor.getInstance(this).startSync();
        } catch (IOException e) {
            ZhiyueEventTrace.foundReadProviderIOException("notify");
        }
    }

    public AppParams.AppType getAppType() {
        return appParams.appType();
    }

    /**
     * Sent with startup, login and logout: the same query as getUrlDefaultParam.
     */
    public String appStartupArgs() {
        return getUrlDefaultParam();
    }

    public LastUpdateTime grabClipLastUpdateTime(String key) {
        // A missing key reads as "0", and an unparseable value leaves time at 0, so a stored "abc"
        // yields LastUpdateTime(key, 0).
        long time = 0;
        try {
            time = Long.parseLong(userSettings.getLastUpdateTime(key, "0"));
        } catch (NumberFormatException e) {
        }
        return new LastUpdateTime(key, time);
    }

    public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
        // Stored as a decimal string, the form that grabClipLastUpdateTime parses back.
        userSettings.setLastUpdateTime(lastUpdateTime.getKey(), String.valueOf(lastUpdateTime.getTime()));
    }

    public boolean showAd() {
        return appParams.needAd();
    }

    /**
     * Same lazy, locked creation as getAppShareMaker.
     */
    public synchronized UmengAdFetcher getUmengAdFetcher() {
        if (umengAdFetcher == null)
            umengAdFetcher = new UmengAdFetcher();
        return umengAdFetcher;
    }

    public boolean autoShare() {
        return userSettings.isAutoShareLike(appParams.defaultAutoShare());
    }

    /**
     * A cover is shown when the app has a cover column.
     */
    public boolean needCover() {
        return findClip(ClipMeta.ColumnType.cover) != null;
    }

    /**
     * Returns the first clip of that type in the model's order; null when the model has no clip
     * list yet or no clip matches.
     */
    private ClipMeta findClip(ClipMeta.ColumnType type) {
        ClipMetaList clips = zhiyueModel.getAppClips();
        if (clips != null) {
            for (ClipMeta clip : clips) {
                if (clip.getColumnType() == type)
                    return clip;
            }
        }
        return null;
    }

    public DisplayMetrics getDisplayMetrics() {
        return systemManagers.getDisplayMetrics();
    }

    public boolean isArticleNeedImage() {
        return appParams.isFull();
    }

    public void closeImageCache() {
        imageFetcher.closeCache();
    }

    public ZhiyueImageFetcher getInternalImageFetcher() {
        return imageFetcher;
    }

    public Class<?> getPostNewActivity() {
        return CommunityPostActivity.class;
    }

    public ArticleContentTransform getArticleContentTransform() {
        return articleContentTransform;
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return htmlParserImpl;
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        // Each call wraps the shared fetcher in a new scoped fetcher.
        return new ZhiyueScopedImageFetcher(imageFetcher);
    }

    /**
     * The stored percent (50, 75, 100, 150, 200) as a text size; anything else is NORMAL.
     */
    public WebSettings.TextSize getArticleFontSize() {
        String size = userSettings.getArticleFontSize();
        // The index into TextSize.values() relies on the enum order SMALLEST, SMALLER, NORMAL,
        // LARGER, LARGEST: "150" is index 3, LARGER. A null or any other stored value matches
        // nothing and falls to NORMAL.
        String[] percents = { "50", "75", "100", "150", "200" };
        for (int i = 0; i < percents.length; i++) {
            if (percents[i].equals(size))
                return WebSettings.TextSize.values()[i];
        }
        return WebSettings.TextSize.NORMAL;
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    /**
     * app, uid (the device id) and v, the query a web page of the server needs to know the app
     * and the user.
     */
    public String getUrlDefaultParam() {
        // Each value is URL-encoded, e.g. an app id "a b" becomes "a+b"; UTF-8 is always
        // supported, so the checked exception is turned into an unchecked one.
        try {
            return "app=" + URLEncoder.encode(appId, "UTF-8") + "&uid=" + URLEncoder.encode(deviceId, "UTF-8")
                    + "&v=" + URLEncoder.encode(packageInfo.versionName, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public SystemManagers getSystemManager() {
        return systemManagers;
    }

    public DraftManager getDraftManager() {
        return draftManager;
    }

    public PushStat getPushLoaded() {
        return isNeedPushService() ? PushStat.READY : PushStat.NOT_NEED;
    }

    public CardLink.ShowType getDefaultShowType() {
        return appParams.showType();
    }

    public boolean isAppStartupSuccess() {
        return appStartupSuccess;
    }

    public void setAppStartupSuccess(boolean appStartupSuccess) {
        this.appStartupSuccess = appStartupSuccess;
    }

    public boolean showNoteUser() {
        return appParams.showNoteUser();
    }

    public String getWxKey() {
        return appParams.getWxKey();
    }

    public AppParams.NavType getNavType() {
        return appParams.getNavType();
    }

    public boolean isNav() {
        // Only CUBE_ACTIVITY navigation counts as nav.
        return getNavType() == AppParams.NavType.CUBE_ACTIVITY;
    }

    public AppParams.NavBlockType getBlockType() {
        return appParams.getBlockType();
    }

    public boolean communityShowLoc() {
        return appParams.communityShowLoc();
    }

    /**
     * The apk goes to external storage, where the package installer can read it.
     */
    public void checkNewVersion(Activity activity) {
        // Layout: external storage, package name, appId, CACHE_DOWNLOAD_DIR, so each app id
        // downloads into its own folder.
        String downloadPath = new File(Environment.getExternalStorageDirectory(), application.getPackageName()
                + File.separator + appId + File.separator + AppSettings.CACHE_DOWNLOAD_DIR).getAbsolutePath();
        new UpdateController(application, activity, downloadPath).execute(userSettings, false);
    }

    public synchronized void startNewMessageChecker() {
        // Created once and reused; start is called on every call.
        if (newMessageChecker == null)
            newMessageChecker = new NewMessageChecker(application, zhiyueModel);
        newMessageChecker.start();
    }

    public synchronized void stopNewMessageChecker() {
        // Stops the checker but keeps the instance, so getNewMessageChecker still returns it and a
        // later start reuses it.
        if (newMessageChecker != null)
            newMessageChecker.stop();
    }

    public NewMessageChecker getNewMessageChecker() {
        return newMessageChecker;
    }

    public void setAppclipsExist(boolean exists) {
        userSettings.setAppclipsExist(exists);
    }

    public long getMinChattingRefreshFrequence() {
        return appParams.getMinChattingRefreshFrequence();
    }

    public void setAppInUse(boolean inUse) {
        appInUse = inUse;
        // Setting true re-registers the receivers that onTerminate or setAsPushServer may have
        // dropped; false only records the flag.
        if (inUse)
            registerReceivers();
    }

    public boolean isAppInUse() {
        return appInUse;
    }

    /**
     * Polls the chat of the logged-in user (the interval in seconds from the app parameters) and
     * shows new messages on the chat badge.
     */
    public synchronized void startChattingMessageReciver() {
        User user = zhiyueModel.getUser();
        // Without a logged-in user nothing changes, and a poller that is already running is left
        // as it is.
        if (user == null)
            return;
        // Stopping first keeps at most one poller.
        stopChattingMessageReciver();
        realtimeChatting = new RealtimeChatting(zhiyueModel.getChattingMessageManager(), user.getId());
        // The parameter is in seconds and start takes milliseconds, e.g. 30 becomes 30000.
        realtimeChatting.start(getMinChattingRefreshFrequence() * 1000, new RealtimeChatting.NewMessageReceiver() {
            public void onNewMessage(int number) {
                // Each new count goes out as a chat badge broadcast, which BadgeReceiver then
                // routes like any other badge update.
                BadgeRequestFactory.sendBadgeUpdateIntent(application, number, BadgeRequestFactory.Type.chat);
            }
        });
    }

    public synchronized void stopChattingMessageReciver() {
        // Nulled after stop so repeated calls, such as the one from onTerminate after an earlier
        // stop, do nothing.
        if (realtimeChatting != null) {
            realtimeChatting.stop();
            realtimeChatting = null;
        }
    }

    public String getChattingTitle() {
        return chattingTitle;
    }

    public void setChattingTitle(String title) {
        chattingTitle = title;
    }

    public int getVersionCode() {
        return packageInfo.versionCode;
    }

    public void setMpListNext(String userId, String next) {
        userSettings.setMpListNext(userId, next);
    }

    public String getMpListNext(String userId) {
        return userSettings.getMpListNext(userId);
    }

    public List<ClipMeta> getComplierClips() {
        return appParams.complierClips(application);
    }

    /**
     * The name of the app's feed column, else the app name.
     */
    public String getFeedTitle() {
        ClipMeta feed = findClip(ClipMeta.ColumnType.feed);
        return feed != null ? feed.getName() : getAppChName();
    }

    public AppParams.ArticleShareStat articleShareStat() {
        return appParams.articleShareStat();
    }

    private static String badgeKey(BadgeRequestFactory.Type type, String typeId) {
        // Must match the key BadgeReceiver builds from an intent's action and type id.
        return BadgeRequestFactory.getReceiverAction(type) + "#" + typeId;
    }

    public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type, String typeId) {
        String key = badgeKey(type, typeId);
        Set<BadgeRefreshable> set = badgeRefreshables.get(key);
        // A set is made for each key on first use; because it is a HashSet, adding the same
        // refreshable twice keeps one entry.
        if (set == null) {
            set = new HashSet<BadgeRefreshable>();
            badgeRefreshables.put(key, set);
        }
        set.add(badgeRefresher);
    }

    public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type, String typeId) {
        Set<BadgeRefreshable> set = badgeRefreshables.get(badgeKey(type, typeId));
        // An unknown key or refreshable is ignored; an emptied set stays in the map.
        if (set != null)
            set.remove(badgeRefresher);
    }
}
