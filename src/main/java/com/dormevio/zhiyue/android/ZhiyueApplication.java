/*
 * Keeps one AppContext per app id in a map and passes nearly every public call on to whichever
 * context is currently selected. onCreate creates the empty map, reads the default app id from
 * resources, and selects it, so a context exists before any other method runs. reset2App switches
 * the selection, building, initialising and caching a context the first time an id is seen, while
 * reset2DefaultAppId drops the current sub-app context before going back to the default one. Most
 * other methods read the shared appContext field, so after a switch they all act on the newly
 * selected context.
 */
package com.dormevio.zhiyue.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.service.PushStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueImageFetcher;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.umeng.UmengAdFetcher;
import com.dormevio.zhiyue.android.view.activity.community.AppShareMaker;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.activity.vip.NewMessageChecker;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZhiyueApplication extends Application {
    private static final String TAG = "ZhiyueApplication";
    /**
     * Currently selected context, read by almost every method here. It is null only until onCreate
     * selects the default id, and the delegating methods dereference it without a null check.
     */
    AppContext appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be created before reset2DefaultAppId, because reset2App reads it. It starts empty;
        // entries are added in reset2App and removed only in reset2DefaultAppId.
        appContextMap = new HashMap<String, AppContext>(0);
        // The id stored in the app string resource marks the default app. isSubApp and
        // reset2DefaultAppId compare the current id against it.
        defaultAppId = getString(R.string.app);
        // On first start appContext is still null, so this only runs reset2App(defaultAppId),
        // which creates the default context.
        reset2DefaultAppId();
    }

    /**
     * Contexts created so far, keyed by app id. Switching back to a cached id reuses its context
     * without calling onCreate again.
     */
    Map<String, AppContext> appContextMap;

    String defaultAppId;

    public boolean isSubApp() {
        // The comparison ignores case, and the result is false while no context is selected.
        return appContext != null && !appContext.getAppId().equalsIgnoreCase(defaultAppId);
    }

    /**
     * A non-default current context is taken out of the cache and terminated, so selecting that id
     * later builds a fresh context. The default context is left cached and is simply reselected.
     */
    public void reset2DefaultAppId() {
        if (appContext != null) {
            String curAppId = appContext.getAppId();
            // This is an exact, case-sensitive match, unlike the check in isSubApp.
            if (curAppId.equals(defaultAppId)) {
                // ok, current is default appid
            } else {
                appContextMap.remove(appContext.getAppId());
                appContext.onTerminate();
                appContext = null;

            }

        }
        // Reuses the cached default context if one exists, and otherwise creates it.
        reset2App(defaultAppId);
    }

    public String getAppDeviceId() {
        return appContext.getDeviceId();
    }

    public String getAppId() {
        return appContext.getAppId();
    }

    /**
     * For example, calling reset2App("x") twice creates, initialises and caches a context on the
     * first call, then returns that same instance on the second call without running onCreate or
     * setTheme again.
     */
    public void reset2App(String appId) {
        appContext = appContextMap.get(appId);
        if (appContext == null) {
            appContext = new AppContext(this, appId);
            appContext.onCreate();
            appContextMap.put(appId, appContext);
            // The application theme is set only when a context is first created, not when an
            // existing cached context is reselected.
            setTheme(appContext.getThemeRes());
        }
    }

    public AppContext getAppContext() {
        return appContext;
    }

    public UserSettings getUserSettings() {
        return appContext.getUserSettings();
    }

    public AppParams getAppParams() {
        return appContext.getAppParams();
    }

    // ///////////////////////////////////////////////////////////////////////////////
    // 以下为转换方法
    // ///////////////////////////////////////////////////////////////////////////////
    public int getThemeRes() {
        return appContext.getThemeRes();
    }

    /**
     * Reports the context's bind-status change flag, which onUserChanged and clearUserChanged set
     * and reset through the same context.
     */
    public boolean isUserChanged() {
        return appContext.isBindStatChanged();
    }

    public void onUserChanged() {
        appContext.onUserChanged();
    }

    public void clearUserChanged() {
        appContext.clearUserChanged();
    }

    public IReLoadableMainActivity getReLoadableMainActivity() {
        return appContext.getReLoadableMainActivity();
    }

    public void setReLoadableMainActivity(IReLoadableMainActivity reLoadableMainActivity) {
        appContext.setReLoadableMainActivity(reLoadableMainActivity);
    }

    public boolean isNeedPushService() {
        return appContext.isNeedPushService();
    }

    public AppShareMaker getAppShareMaker() {
        return appContext.getAppShareMaker();
    }

    public String getAppChName() {
        return appContext.getAppChName();
    }

    public IReLoadableMainActivity.DataType getMainDefaultDataType() {
        return appContext.getMainDefaultDataType();
    }

    public void setNeedRefreshMainMenu(boolean need) {
        appContext.setNeedRefreshMainMenu(need);
    }

    public boolean needRefreshMainMenu() {
        return appContext.needRefreshMainMenu();
    }

    public boolean needWaterMark() {
        return appContext.needWaterMark();
    }

    public String getAboutText() {
        return appContext.getAboutText();
    }

    public boolean isFirstTime() {
        return appContext.isFirstTime();
    }

    public void setUsed() {
        appContext.setUsed();
    }

    public boolean isVip() {
        return appContext.isVip();
    }

    public boolean isVipSystem() {
        return appContext.isVipSystem();
    }

    public void setAsPushServer(String appName) {
        appContext.setAsPushServer(appName);
    }

    public void startPushLoader(boolean ignoreFreq) {
        appContext.startPushLoader(ignoreFreq);
    }

    public AppParams.AppType getAppType() {
        return appContext.getAppType();
    }

    public String appStartupArgs() {
        return appContext.appStartupArgs();
    }

    /**
     * Delegates to the current context; restoreLastUpdateTimes below hands a LastUpdateTime back
     * to that same context.
     */
    public LastUpdateTime grabClipLastUpdateTime(String clipId) {
        return appContext.grabClipLastUpdateTime(clipId);
    }

    public void restoreLastUpdateTimes(LastUpdateTime lastUpdateTime) {
        appContext.restoreLastUpdateTimes(lastUpdateTime);
    }

    public boolean showAd() {
        return appContext.showAd();
    }

    public UmengAdFetcher getUmengAdFetcher() {
        return appContext.getUmengAdFetcher();
    }

    public boolean autoShare() {
        return appContext.autoShare();
    }

    public boolean needCover() {
        return appContext.needCover();
    }

    public DisplayMetrics getDisplayMetrics() {
        return appContext.getDisplayMetrics();
    }

    public boolean isArticleNeedImage() {
        return appContext.isArticleNeedImage();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Terminates every cached context, not just the selected one; onTerminate on each sub-app
        // context would otherwise be skipped.
        for (Map.Entry<String, AppContext> contextEntry : appContextMap.entrySet()) {
            contextEntry.getValue().onTerminate();
        }
    }

    public void closeImageCache() {
        appContext.closeImageCache();
    }

    public ZhiyueImageFetcher getInternalImageFetcher() {
        return appContext.getInternalImageFetcher();
    }

    public Class<?> getPostNewActivity() {
        return appContext.getPostNewActivity();
    }

    public ArticleContentTransform getArticleContentTransform() {
        return appContext.getArticleContentTransform();
    }

    public HtmlParserImpl getHtmlParserImpl() {
        return appContext.getHtmlParserImpl();
    }

    public ZhiyueScopedImageFetcher createScopedImageFetcher() {
        return appContext.createScopedImageFetcher();
    }

    public WebSettings.TextSize getArticleFontSize() {
        return appContext.getArticleFontSize();
    }

    public ZhiyueModel getZhiyueModel() {
        return appContext.getZhiyueModel();
    }

    public String getUrlDefaultParam() {
        return appContext.getUrlDefaultParam();
    }

    public SystemManagers getSystemManager() {
        return appContext.getSystemManager();
    }

    public DraftManager getDraftManager() {
        return appContext.getDraftManager();
    }

    public PushStat getPushLoaded() {
        return appContext.getPushLoaded();
    }

    public CardLink.ShowType getDefaultShowType() {
        return appContext.getDefaultShowType();
    }

    public boolean isAppStartupSuccess() {
        return appContext.isAppStartupSuccess();
    }

    public void setAppStartupSuccess(boolean appStartupSuccess) {
        appContext.setAppStartupSuccess(appStartupSuccess);
    }

    /**
     * Static and independent of appContext, so it works before any context exists. It asks the JVM
     * for a collection on the project's AsyncTask background path and logs before and after, while
     * the caller returns at once.
     */
    public static void gc() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Log.d(TAG, "onLowMemory 1");
                System.gc();
                Log.d(TAG, "onLowMemory 2");
                return null;
            }
        }.execute();

    }

    public boolean showNoteUser() {
        return appContext.showNoteUser();
    }

    public String getWxKey() {
        return appContext.getWxKey();
    }

    public AppParams.NavType getNavType() {
        return appContext.getNavType();
    }

    public boolean isNav() {
        return appContext.isNav();
    }

    public AppParams.NavBlockType getBlockType() {
        return appContext.getBlockType();
    }

    public boolean communityShowLoc() {
        return appContext.communityShowLoc();
    }

    public synchronized void checkNewVersion(final Activity activity) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one. The check runs 100 ms later on that thread, and synchronized only guards
        // the posting, not the delayed run.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // appContext is read when the runnable fires, so a context switch during the 100
                // ms delay sends the check to the new context.
                appContext.checkNewVersion(activity);
            }
        }, 100);
    }

    /**
     * Terminates and finishes the current context but leaves it in the field and the cache, so the
     * isSubApp check below still sees the id of the app being closed.
     */
    public void finish(Context context) {
        appContext.onTerminate();
        appContext.finish();
        if (isSubApp()) {// 如果是子应用，子应用选择退出后跳转至AppSquareActivity
        Intent intent = new Intent(context, AppSquareActivity.class);
            // CLEAR_TOP together with SINGLE_TOP brings an existing AppSquareActivity forward and
            // removes the activities above it, instead of stacking another instance.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Starting and stopping go to whichever context is current, so a checker started before a
     * context switch is not stopped by a stop call made after it.
     */
    public void startNewMessageChecker() {
        appContext.startNewMessageChecker();
    }

    public void stopNewMessageChecker() {
        appContext.stopNewMessageChecker();
    }

    public void setAppclipsExist(boolean exists) {
        appContext.setAppclipsExist(exists);
    }

    public long getMinChattingRefreshFrequence() {
        return appContext.getMinChattingRefreshFrequence();
    }

    /**
     * Both the setter and the getter go to the current context, so the in-use flag is kept per app
     * id, not per process.
     */
    public void setAppInUse(boolean inUse) {
        appContext.setAppInUse(inUse);
    }

    public boolean isAppInUse() {
        return appContext.isAppInUse();
    }

    /**
     * Paired with stopChattingMessageReciver below, and both act on the context selected at the
     * time of the call.
     */
    public void startChattingMessageReciver() {
        appContext.startChattingMessageReciver();
    }

    public void stopChattingMessageReciver() {
        appContext.stopChattingMessageReciver();
    }

    public String getChattingTitle() {
        return appContext.getChattingTitle();
    }

    public NewMessageChecker getNewMessageChecker() {
        return appContext.getNewMessageChecker();
    }

    public void setChattingTitle(String title) {
        appContext.setChattingTitle(title);

    }

    public int getVersionCode() {
        return appContext.getVersionCode();
    }

    /**
     * Values are stored per user id in the current context; getMpListNext reads them back from
     * that same context.
     */
    public void setMpListNext(String userId, String next) {
        appContext.setMpListNext(userId, next);
    }

    public String getMpListNext(String userId) {
        return appContext.getMpListNext(userId);
    }

    public List<ClipMeta> getComplierClips() {
        return appContext.getComplierClips();
    }

    public String getFeedTitle() {
        return appContext.getFeedTitle();
    }

    public AppParams.ArticleShareStat articleShareStat() {
        return appContext.articleShareStat();
    }

    /**
     * Fills in BadgeRequestFactory.DEFAULT_TYPEID as the type id, as the matching remove overload
     * does, so a refreshable added here can be removed through that overload.
     */
    public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type) {
        this.addBadgeUpdateRefreshable(badgeRefresher, type, BadgeRequestFactory.DEFAULT_TYPEID);
    }

    public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type) {
        this.removeBadgeUpdateRefreshable(badgeRefresher, type, BadgeRequestFactory.DEFAULT_TYPEID);
    }

    /**
     * Registers with the current context, so a refreshable must be removed before a context switch
     * to reach the same registry.
     */
    public void addBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type, String typeId) {
        appContext.addBadgeUpdateRefreshable(badgeRefresher, type, typeId);
    }

    public void removeBadgeUpdateRefreshable(BadgeRefreshable badgeRefresher, BadgeRequestFactory.Type type, String typeId) {
        appContext.removeBadgeUpdateRefreshable(badgeRefresher, type, typeId);
    }

}
