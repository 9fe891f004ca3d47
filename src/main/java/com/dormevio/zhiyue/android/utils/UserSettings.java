/*
 * Stores per-app user preferences in a shared-preference file named from the app id plus "user",
 * using typed getters and setters from SharedPreferenceSupport. Most keys are the app id followed
 * by a constant. The device id, app count and modified-clips entries use bare keys instead. Each
 * getter supplies its own default when nothing has been stored.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;

/**
 * 用户配置信息
 * 
 */
public class UserSettings extends SharedPreferenceSupport {
	private static final String PREFS_NAME = "user";
	private static final String IS_VIP = "IsVip";
	private static final String VIP_NAME = "vipName";
	private static final String IS_USED = "IsUsed"; // app是否使用过
	private static final String AUTO_SHARE_LIKE_KEY = "AutoShareLike"; // 是否自动分享喜欢
	private static final String RECEIVE_NOTIFICATION_KEY = "ReceiveNotification"; // 接受网站提醒
	private static final String ARTICLE_FONT_SIZE_KEY = "ArticleFontSize"; // 文章默认预览字体
	private static final String ARTICLE_FONT_SIZE_SCRIPT_KEY = "ArticleFontSizeScript";
	private static final String READ_MODE_KEY = "ReadMode"; // 白天黑夜
	private static final String GET_MORE_BY_WIFI_KEY = "GetMoreByWifi"; // 使用wifi加载更多文章
	private static final String BIND_USER_INFO_KEY = "BindUserInfo";// 绑定信息
	private static final String BIND_VENDOR_INFO_KEY = "BindVendorInfo"; // 第三方绑定信息
	private static final String TODAY_ACTIVE_TIMES = "TodayActiveTimes"; // 当日启动app次数
	private static final String POST_SHARE_TARGETS = "PostTargets"; // 发表时的分享目标
	private static final String APPCLIPS_EXIST = "AppClipsExist"; // appclips是否存在
	private static final String DEVICE_ID = "DeviceId";
	private static final String MPLIST_NEXT = "MPLIST_NEXT";// 公众号文章翻页id
	private static final String APPCOUNT = "APPCOUNT";

	private static final String LAST_UPDATE_TIME = "LastUpdateTime"; 	// 文章、列表上次更新时间
	private static final String BUILD_PARAM = "getLocalBuildParam"; 	// 参数
	private static final String APPRES = "APPRES"; 						// 资源
	private static final String SCREEN_BRIGHTNESS = "ScreenBrightness"; // 屏幕亮度
	private static final String LAST_ACTIVE_TIME = "LastActiveTime"; 	// 用户上次启动时间
	private static final String NEED_CHECK_UPDATE = "needCheckUpdate"; 	// 是否检查版本更新
	/**
	 * Prefix for most keys, set at construction and never changed.
	 */
	private final String appId;

	
	private static final String MODIFIED_CLIPS = "MODIFIED_CLIPS";
	

	public UserSettings(Context context, String appId) {
		super(context, appId + PREFS_NAME);
		this.appId = appId;
	}

	public void setNeedCheckUpdate(boolean need) {
		setBoolean(appId + NEED_CHECK_UPDATE, need);
	}

	public boolean isNeedCheckUpdate() {
		// Defaults to true, so update checks run until they are explicitly turned off.
		return getBoolean(appId + NEED_CHECK_UPDATE, true);
	}

	public void setMpListNext(String mpId, String next) {
		// The key combines the app id, "MPLIST_NEXT_" and the account id, so each account keeps
		// its own paging value. With an app id of "a1" and mpId "9" the key is "a1MPLIST_NEXT_9".
		setString(appId + MPLIST_NEXT + "_" + mpId, next);
	}

	public String getMpListNext(String mpId) {
		return getString(appId + MPLIST_NEXT + "_" + mpId, "");
	}

	public void setBuildParam(String param) {
		setString(appId + BUILD_PARAM, param);
	}

	/**
	 * This overload's parameter hides the field, so it writes under another app id's key in this
	 * same file. getBuildParam(String) reads it back the same way.
	 */
	public void setBuildParam(String appId, String param) {
		setString(appId + BUILD_PARAM, param);
	}

	public void setAppRes(String appId, String content) {
		setString(appId + APPRES, content);
	}

	public String getAppRes(String appId) {
		return getString(appId + APPRES, "");
	}

	public void setAppclipsExist(boolean isExist) {
		setBoolean(appId + APPCLIPS_EXIST, isExist);
	}

	public boolean isAppClipsExist() {
		return getBoolean(appId + APPCLIPS_EXIST, false);
	}

	public String getBuildParam() {
		return getString(appId + BUILD_PARAM, "");
	}

	public String getBuildParam(String appId) {
		return getString(appId + BUILD_PARAM, "");
	}

	public void setUsed() {
		// Stored as the text "true" rather than a boolean. isUsed compares ignoring case and
		// treats absence as "false".
		setString(appId + IS_USED, "true");
	}

	public boolean isUsed() {
		return getString(appId + IS_USED, "false").equalsIgnoreCase("true");
	}

	public void setVip(boolean isVip) {
		setBoolean(appId + IS_VIP, isVip);
		// Turning VIP off also blanks the stored VIP name, while turning it on leaves the name as
		// it was.
		if (!isVip) {
			setString(appId + VIP_NAME, "");
		}
	}

	public boolean isVip() {
		return getBoolean(appId + IS_VIP, false);
	}

	public void setLastUpdateTime(String lastUpdateTimeKey,
			String lastUpdateTimeValue) {
		// The caller's key sits between the app id and the suffix, so app "a1" and key "list" give
		// "a1listLastUpdateTime".
		setString(appId + lastUpdateTimeKey + LAST_UPDATE_TIME,
				lastUpdateTimeValue);
	}

	public String getLastUpdateTime(String lastUpdateTimeKey,
			String defaultValue) {
		return getString(appId + lastUpdateTimeKey + LAST_UPDATE_TIME,
				defaultValue);
	}

	public void setAutoShareLike(boolean flag) {
		setBoolean(appId + AUTO_SHARE_LIKE_KEY, flag);
	}

	public void setDeviceId(String deviceId) {
		// Written without the app id prefix, unlike most keys here.
		setString(DEVICE_ID, deviceId);
	}

	public String getDeviceId(String defaultId) {
		return getString(DEVICE_ID, defaultId);
	}

	public boolean isAutoShareLike(boolean defaultValue) {
		return getBoolean(appId + AUTO_SHARE_LIKE_KEY, defaultValue);
	}

	public void setReceiveNotification(boolean flag) {
		setBoolean(appId + RECEIVE_NOTIFICATION_KEY, flag);
	}

	/**
	 * Notifications and wifi loading (isGetMoreByWifi) both default to on when unset.
	 */
	public boolean isReceiveNotification() {
		return getBoolean(appId + RECEIVE_NOTIFICATION_KEY, true);
	}

	public void setArticleFontSize(String fontSize) {
		setString(appId + ARTICLE_FONT_SIZE_KEY, fontSize);
	}

	public String getArticleFontSize() {
		// Defaults when unset are font size "100", read mode "0" and brightness "50", returned as
		// stored text rather than parsed numbers.
		return getString(appId + ARTICLE_FONT_SIZE_KEY, "100");
	}

	public void setReadMode(String mode) {
		setString(appId + READ_MODE_KEY, mode);
	}

	public String getReadMode() {
		return getString(appId + READ_MODE_KEY, "0");
	}

	public void setGetMoreByWifi(boolean flag) {
		setBoolean(appId + GET_MORE_BY_WIFI_KEY, flag);
	}

	public boolean isGetMoreByWifi() {
		return getBoolean(appId + GET_MORE_BY_WIFI_KEY, true);
	}

	public String getScreenBrightness() {
		return getString(appId + SCREEN_BRIGHTNESS, "50");
	}

	public void setScreenBrightness(String brightness) {
		setString(appId + SCREEN_BRIGHTNESS, brightness);
	}

	public void setUserInfo(String info) {
		setString(appId + BIND_USER_INFO_KEY, info);
	}

	public String getUserInfo() {
		return getString(appId + BIND_USER_INFO_KEY, "");
	}

	public boolean removeUserInfo() {
		return remove(appId + BIND_USER_INFO_KEY);
	}
	
	public void setVendorInfo(String info) {
		setString(appId + BIND_VENDOR_INFO_KEY, info);
	}

	public String getVendorInfo() {
		return getString(appId + BIND_VENDOR_INFO_KEY, "");
	}

	public boolean removeVendorInfo() {
		return remove(appId + BIND_VENDOR_INFO_KEY);
	}

	public long getLastActiveTime() {
		return getLong(appId + LAST_ACTIVE_TIME, 0);
	}

	public void setLastActiveTime(long time) {
		setLong(appId + LAST_ACTIVE_TIME, time);
	}

	public int getTodayActiveTimes() {
		return getInt(appId + TODAY_ACTIVE_TIMES, 0);
	}

	public void setTodayActiveTimes(int times) {
		setInt(appId + TODAY_ACTIVE_TIMES, times);
	}

	public String getPostTargets() {
		// The default is the text "null", which setPostTargets also writes for a blank value.
		// Readers therefore see the same string whether nothing was set or a blank value was
		// saved.
		return getString(appId + POST_SHARE_TARGETS, "null");
	}

	public void setPostTargets(String targets) {
		targets = StringUtils.isBlank(targets) ? "null" : targets;
		setString(appId + POST_SHARE_TARGETS, targets);
	}

	public void setAppCount(String appcount) {
		setString(APPCOUNT, appcount);
	}

	public String getAppCount() {
		return getString(APPCOUNT, "");
	}

	
	/**
	 * Bare key, like the device id and app count.
	 */
	public void setModifiedClips(String modifiedClips) {
		setString(MODIFIED_CLIPS, modifiedClips);
	}
	
	public String getModifiedClips() {
		return getString(MODIFIED_CLIPS,"");
	}
	
	
}
