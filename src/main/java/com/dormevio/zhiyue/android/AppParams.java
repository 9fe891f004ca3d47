/*
 * Resolves app configuration values by checking the runtime map inside a locally stored build
 * parameter, then that parameter's own fields, then bundled string resources and asset files, and
 * finally hard-coded defaults. Almost every accessor first calls buildParam(), which loads the
 * parameter from the model once and caches it in a field. The resource and asset fallbacks apply
 * only when setUseDefault(true) has been called, with getQr as the exception. Numeric codes from
 * either source are mapped onto the nested enums by index or by fixed string comparisons.
 */
package com.dormevio.zhiyue.android;

import android.content.Context;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.BuildParam;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.IOUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * App配置参数获取接口， 接口获取的数据优先级： 运行时参数 > 缓存buildparam > 资源文件
 */
public class AppParams {

    static final String TAG = "AppParams";

    /**
     * Used for resource strings; getAbout and complierClips take their own Context and read assets
     * through that one instead.
     */
    final Context context;
    ZhiyueModel zhiyueModel;
    /**
     * Cache filled lazily by buildParam(); a successfully loaded value stays here even if
     * setZhiyueModel later swaps the model.
     */
    BuildParam buildParam;
    /**
     * Gates every fallback to bundled resources and assets except the QR code; when false,
     * accessors fall through to their hard-coded defaults.
     */
    boolean useDefault;

    public AppParams(Context context, ZhiyueModel zhiyueModel) {
        this.context = context;
        this.zhiyueModel = zhiyueModel;
        this.buildParam = null;
    }

    public void setUseDefault(boolean useDefault) {
        this.useDefault = useDefault;
    }

    /**
     * Does not clear the cached build parameter, so a new model only takes effect if no parameter
     * was loaded before.
     */
    public void setZhiyueModel(ZhiyueModel model) {
        zhiyueModel = model;
    }

    /**
     * Build param list styles 0 to 5 map to the six layouts. Any other code, such as 9, falls
     * through to the list_style resource (when defaults are on) and finally to left-picture list.
     */
    public CardLink.ShowType showType() {
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            switch (buildParam.getListStyle()) {
            case 0:
                return CardLink.ShowType.CARD;
            case 1:
                return CardLink.ShowType.LIEFTPIC_LIST;
            case 2:
                return CardLink.ShowType.RIGHTPIC_LIST;
            case 3:
                return CardLink.ShowType.SPTOPIC;
            case 4:
                return CardLink.ShowType.GRID;
            case 5:
                return CardLink.ShowType.GRID_NO_TITLE;
            }
        }

        if (useDefault) {
            String listStyle = context.getString(R.string.list_style);

            if (listStyle.equalsIgnoreCase("0")) {
                return CardLink.ShowType.CARD;
            } else if (listStyle.equalsIgnoreCase("1")) {
                return CardLink.ShowType.LIEFTPIC_LIST;
            } else if (listStyle.equalsIgnoreCase("2")) {
                return CardLink.ShowType.RIGHTPIC_LIST;
            } else if (listStyle.equalsIgnoreCase("3")) {
                return CardLink.ShowType.SPTOPIC;
            } else if (listStyle.equalsIgnoreCase("4")) {
                return CardLink.ShowType.GRID;
            } else if (listStyle.equalsIgnoreCase("5")) {
                return CardLink.ShowType.GRID_NO_TITLE;
            }
        }

        return CardLink.ShowType.LIEFTPIC_LIST;
    }

    /**
     * Only list style 0 (the card layout) shows summaries. With neither source available the
     * result stays true.
     */
    public boolean needSummary() {
        BuildParam buildParam = buildParam();
        boolean needSummary = true;
        if (buildParam != null) {
            needSummary = buildParam.getListStyle() == 0;
        } else if (useDefault) {
            String listStyle = context.getString(R.string.list_style);
            needSummary = listStyle != null && listStyle.equalsIgnoreCase("0");
        }
        return needSummary;
    }

    /**
     * A blank value or "grey_st01" in any letter case is replaced by "grey_st01_2", which is also
     * the default when no source applies.
     */
    public String theme() {
        BuildParam buildParam = buildParam();

        String theme;
        if (buildParam != null) {
            theme = buildParam.getTheme();
        } else if (useDefault) {
            theme = context.getString(R.string.theme);
        } else {
            theme = "grey_st01_2";
        }

        if (StringUtils.isBlank(theme) || theme.equalsIgnoreCase("grey_st01")) {
            theme = "grey_st01_2";
        }

        return theme;
    }

    public boolean isVipSystem() {
        return appType() == AppType.VIP;
    }

    public String appChName() {
        BuildParam buildParam = buildParam();

        String ret = "";
        if (buildParam != null) {
            ret = buildParam.getName();
        } else if (useDefault) {
            ret = context.getString(R.string.app_name);
        }

        return ret;
    }

    /**
     * A code equal to or above MAX's ordinal (4) is not used. For example, build type 4 skips to
     * the app_type resource, then to MEDIA.
     */
    public AppType appType() {
        BuildParam buildParam = buildParam();
        int buildtype = -1;
        if (buildParam != null) {
            buildtype = buildParam.getAppType();
            // Comparing against MAX keeps the sentinel itself from ever being returned.
            if (buildtype < AppType.MAX.ordinal()) {
                return AppType.values()[buildtype];
            }
        }
        if (useDefault) {
            String apptype = context.getString(R.string.app_type);
            buildtype = Integer.parseInt(apptype);
            if (buildtype < AppType.MAX.ordinal()) {
                return AppType.values()[buildtype];
            }
        }
        return AppType.MEDIA;
    }

    /**
     * Defaults to true when neither the build param nor the resources apply, unlike isFull,
     * defaultAutoShare and needPush, which default to false.
     */
    public boolean userUpload() {
        boolean userUpload = true;

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            userUpload = buildParam.getUserUpload() == 1;
        } else if (useDefault) {
            userUpload = string2Boolean(R.string.user_upload);
        }

        return userUpload;
    }

    public boolean isFull() {
        boolean full = true;

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            full = buildParam.getFull() == 1;
        } else if (useDefault) {
            full = string2Boolean(R.string.full);
        } else {
            full = false;
        }

        return full;
    }

    public boolean needPost() {
        return false;
    }

    public boolean defaultAutoShare() {
        boolean autoShare = true;

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            autoShare = buildParam.getDefaultShare() == 1;
        } else if (useDefault) {
            autoShare = string2Boolean(R.string.autoshare);
        } else {
            autoShare = false;
        }

        return autoShare;
    }

    public boolean needPush() {
        boolean push = true;

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            push = buildParam.getPush() == 1;
        } else if (useDefault) {
            push = string2Boolean(R.string.need_push);
        } else {
            push = false;
        }

        return push;
    }

    /**
     * An IOException while reading the asset is printed and leaves the result as the empty string.
     */
    public String getAbout(Context context) {
        String about = "";

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            about = buildParam.getIntro();
        } else if (useDefault) {
            InputStream is = null;
            try {
                is = context.getAssets().open("raw/about.txt");
                about = IOUtils.toString(is, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        return about;
    }

    /**
     * Reads only the bundled columns asset and ignores the build parameter. It returns null when
     * defaults are off, when the asset can't be read, or when the JSON fails to parse.
     */
    public List<ClipMeta> complierClips(Context context) {
        if (useDefault) {
            InputStream is = null;
            String json = null;
            try {
                is = context.getAssets().open("raw/columns");
                json = IOUtils.toString(is, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                    }
                }
            }
            if (json != null) {
                try {
                    return JsonParser.getArrayEx(json, ClipMeta.class);
                } catch (DataParserException e) {
                    e.printStackTrace();
                }
            }
        }

        return null;
    }

    /**
     * Like userUpload, this stays true when neither the build param nor the resources apply.
     */
    public boolean needAd() {
        boolean needAd = true;

        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            needAd = buildParam.getAd() == 1;
        } else if (useDefault) {
            needAd = string2Boolean(R.string.need_ad);
        }

        return needAd;
    }

    /**
     * Falls back to the qr resource whenever the build param value is blank, whether or not
     * useDefault is set.
     */
    public String getQr() {
        String qr = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            qr = buildParam.getQr();
        }

        if (StringUtils.isBlank(qr)) {
            qr = context.getString(R.string.qr);
        }

        return qr;
    }

    /**
     * The slot_id resource replaces a blank value only when defaults are enabled, so this can
     * return null.
     */
    public String slotId() {
        String slotId = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            slotId = buildParam.getAndroidAdSlot();
        }
        if (useDefault && StringUtils.isBlank(slotId)) {
            slotId = context.getString(R.string.slot_id);
        }
        return slotId;
    }

    public boolean showNoteUser() {
        boolean showNoteUser = false;
        Integer runtime = getIntegerRuntimeParam("shownoteuser");
        if (runtime != null) {
            showNoteUser = runtime == 0;
        } else if (useDefault) {
            showNoteUser = string2Boolean(R.string.shownoteuser);
        }
        return showNoteUser;
    }

    /**
     * A literal "null" string from either source counts as absent. The result is null when no
     * usable key exists.
     */
    public String getWxKey() {
        String wxKey = getRuntimeParam("wxKey");
        if (StringUtils.isNotBlank(wxKey) && !wxKey.equals("null")) {
            Log.d(TAG, "runtimeParam wxKey = " + wxKey);
        } else {
            if (useDefault) {
                wxKey = context.getString(R.string.wxkey);
                if (StringUtils.isNotBlank(wxKey) && !wxKey.equals("null")) {
                    Log.d(TAG, "configParam wxKey = " + wxKey);
                    return wxKey;
                }
            }
            Log.d(TAG, "wxKey is null");
            wxKey = null;
        }
        return wxKey;
    }

    /**
     * Index-maps the runtime or resource string onto NavType. For example, "1" gives
     * CUBE_ACTIVITY, "7" gives MENU, and a non-number gives MENU through the catch.
     */
    public NavType getNavType() {
        String navStyle = getRuntimeParam("navi");
        if (useDefault && StringUtils.isBlank(navStyle)) {
            navStyle = context.getString(R.string.navi);
        }
        if (StringUtils.isNotBlank(navStyle)) {
            try {
                // A negative number throws inside the try and is caught, so it also yields MENU.
                int navStyleInt = Integer.parseInt(navStyle);
                if (navStyleInt < NavType.values().length) {
                    return NavType.values()[navStyleInt];
                }
            } catch (Exception e) {
                return NavType.MENU;
            }
        }
        return NavType.MENU;
    }

    /**
     * Starts at 10. A runtime value wins; otherwise the minChattingFreq resource is used when it
     * parses.
     */
    public int getMinChattingRefreshFrequence() {
        int min = 10;
        Integer minChattingFreq = getIntegerRuntimeParam("minChattingFreq");
        if (minChattingFreq != null) {
            min = minChattingFreq;
        } else if (useDefault) {
            minChattingFreq = getIntConfig(R.string.minChattingFreq);
            if (minChattingFreq != null) {
                min = minChattingFreq;
            }
        }
        return min;
    }

    /**
     * Same lookup as the minimum, starting at 300.
     */
    public int getMaxChattingRefreshFrequence() {
        int max = 300;
        Integer maxChattingFreq = getIntegerRuntimeParam("maxChattingFreq");
        if (maxChattingFreq != null) {
            max = maxChattingFreq;
        } else if (useDefault) {
            maxChattingFreq = getIntConfig(R.string.maxChattingFreq);
            if (maxChattingFreq != null) {
                max = maxChattingFreq;
            }
        }
        return max;
    }

    /**
     * The getRuntimeParam call has already triggered buildParam(), so the field check below sees
     * the loaded result. The resource string is used only when no build param exists. "0" maps to
     * ALL_CLOSE, "2" to VIP_CLOSE, and everything else, including "1", blank or "null", maps to
     * NOMAL.
     */
    public ArticleShareStat articleShareStat() {
        String sharestatstr = getRuntimeParam("share");
        if (useDefault && buildParam == null) {
            sharestatstr = context.getString(R.string.article_share_stat);
        }

        if (StringUtils.isBlank(sharestatstr) || sharestatstr.equals("null")) {
            return ArticleShareStat.NOMAL;
        } else if (sharestatstr.equals("0")) {
            return ArticleShareStat.ALL_CLOSE;
        } else if (sharestatstr.equals("2")) {
            return ArticleShareStat.VIP_CLOSE;
        } else {
            return ArticleShareStat.NOMAL;
        }
    }

    /**
     * Never returns null. A blank runtime value falls back to the secret resource, and a resource
     * that is blank or the literal "null" becomes the empty string.
     */
    public String getSecret() {
        String secret = getRuntimeParam("secret");

        if (!StringUtils.isNotBlank(secret)) {
            if (useDefault) {
                secret = context.getString(R.string.secret);
                if (StringUtils.isNotBlank(secret) && !secret.equals("null")) {
                } else {
                    secret = "";
                }
            } else {
                secret = "";
            }
        }

        return secret;
    }

    /**
     * A runtime index can only be non-null when a build param was loaded. An out-of-range runtime
     * value, such as 5, falls through to the blockType resource when defaults are on.
     */
    public NavBlockType getBlockType() {
        NavBlockType res = NavBlockType.NORMAL;
        Integer blockType = getIntegerRuntimeParam("blockType");
        NavBlockType[] navBlockArray = NavBlockType.values();
        if (buildParam != null && blockType != null && blockType < navBlockArray.length) {
            res = navBlockArray[blockType];
        } else if (useDefault) {
            blockType = getIntConfig(R.string.blockType);
            if (blockType != null && blockType < navBlockArray.length) {
                res = navBlockArray[blockType];
            }
        }
        return res;
    }

    /**
     * Any non-zero runtime value means show. On the resource path, a missing or unparseable value
     * also means show.
     */
    public boolean communityShowLoc() {
        boolean showloc = true;
        Integer showlocint = getIntegerRuntimeParam("showLoc");
        if (showlocint != null) {
            showloc = showlocint != 0;
        } else if (useDefault) {
            showlocint = getIntConfig(R.string.showLoc);
            showloc = showlocint == null || showlocint != 0;
        }
        return showloc;
    }

    /**
     * Returns null when there is no build param, no runtime map, or no entry for the key; callers
     * treat null as "try the next source".
     */
    private String getRuntimeParam(String key) {
        String res = null;
        BuildParam buildParam = buildParam();
        if (buildParam != null) {
            Map<String, String> runtime = buildParam.getRuntime();
            if (runtime != null) {
                res = runtime.get(key);
            }
        }
        return res;
    }

    /**
     * Parse failures are swallowed and return null, so a malformed runtime value behaves like a
     * missing one.
     */
    private Integer getIntegerRuntimeParam(String key) {
        String str = getRuntimeParam(key);
        Integer value = null;
        if (str != null) {
            try {
                value = new Integer(Integer.parseInt(str));
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * A resource containing the literal "null" or a non-number yields null rather than an
     * exception.
     */
    private Integer getIntConfig(int resid) {
        String str = context.getString(resid);
        Integer value = null;
        if (str != null && !str.equals("null")) {
            try {
                value = new Integer(Integer.parseInt(str));
            } catch (Exception e) {
            }
        }
        return value;
    }

    /**
     * Only "true" in any letter case gives true; "1" or "yes" give false.
     */
    private boolean string2Boolean(int strId) {
        String str = context.getString(strId);
        boolean value = false;
        if (str != null) {
            value = str.equalsIgnoreCase("true");
        }
        return value;
    }

    /**
     * Retries the model load on every call while the cache is still null, so a failed or empty
     * load is attempted again next time. Exceptions are logged and leave the cache null.
     */
    private BuildParam buildParam() {
        if (buildParam == null && zhiyueModel != null) {
            try {
                buildParam = zhiyueModel.getLocalBuildParam();
            } catch (Exception e) {
                Log.d(TAG, "getLocalBuildParam() " + e.getMessage());
            }
        }
        return buildParam;
    }

    /**
     * The ordinal of each value is the numeric app type code; MAX only marks the upper bound for
     * valid codes.
     */
    public static enum AppType {
        MEDIA, COMMUNITY, VIP, PORTAL, MAX
    }

    /**
     * Ordinals match the numeric navi codes used by getNavType.
     */
    public static enum NavType {
        MENU, CUBE_ACTIVITY
    }

    /**
     * Values are chosen by fixed string comparisons, not by ordinal.
     */
    public static enum ArticleShareStat {
        ALL_CLOSE, NOMAL, VIP_CLOSE
    }

    /**
     * Ordinals match the numeric blockType codes used by getBlockType.
     */
    public static enum NavBlockType {
        NORMAL, VERTICAL, HORIZONTAL
    }
}
