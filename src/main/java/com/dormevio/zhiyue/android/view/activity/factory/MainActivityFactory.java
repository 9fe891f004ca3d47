/*
 * Builds and launches the app's main screen from application settings, and carries a MainMeta
 * between screens as a JSON string under the MAIN_META key. The public supperStart builds a
 * MainMeta from application defaults, attaches the draft and article JSON, and routes by app type.
 * Community apps go to CommunityActivityFactory, VIP and media apps to MainFrameActivity or a menu
 * activity depending on nav type, and portal apps to AppSquareActivity. readMeta restores the meta
 * on the receiving side, and onSaveInstanceState writes it back for recreation.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.cover.CoverMeta;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.main.CommunityMeta;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;

public class MainActivityFactory {
    /**
     * Key for the JSON-serialized MainMeta in both intent extras and saved-state bundles;
     * buildIntent and onSaveInstanceState write it, readMeta reads it, and
     * MainAttatchedEventController rewrites it after a jump.
     */
    public static final String MAIN_META = "MAIN_META";
    /**
     * Boolean extra that only the five-argument buildIntent sets.
     */
    public static final String IS_REMOTE = "isRemote";

    /**
     * Starts MainFrameActivity with the meta serialized into MAIN_META; supperStart uses this for
     * MENU navigation.
     */
    public static void startMainFrameOnlyPush(Context context, MainMeta mainMeta) {
        context.startActivity(buildMainFrameIntent(context, mainMeta, true));
    }

    public static void startMainFrameNotOnlyPush(Context context, MainMeta mainMeta) {
        context.startActivity(buildMainFrameIntent(context, mainMeta, false));
    }

    /**
     * Same as the two-argument form, but also puts isRemote under IS_REMOTE.
     */
    public static void startMainFrameNotOnlyPush(Context context, MainMeta mainMeta, boolean isRemote) {
        context.startActivity(buildMainFrameIntent(context, mainMeta, false, isRemote));
    }

    /**
     * The draft and article JSON ride on the new meta so the opened screen can perform a one-time
     * jump (see the tryJump methods of the attached-event controllers).
     */
    public static void supperStart(Context context, ZhiyueApplication application, CoverMeta coverMeta, boolean subApp, String articleJson, String draft) {
        MainMeta mainMeta;
        ClipMetaList appClips = application.getZhiyueModel().getAppClips();
        if (appClips != null && appClips.size() != 0) {
            ClipMeta meta = appClips.get(0);
            mainMeta = new MainMeta(null, application.getAppChName(), application.getMainDefaultDataType(), application.getDefaultShowType(), application.isNav(), false);
        } else {
            mainMeta = new MainMeta(null, application.getAppChName(), application.getMainDefaultDataType(), application.getDefaultShowType(), application.isNav(), false);
        }
        // Set after construction so both values are serialized with the meta or copied into
        // CommunityMeta by the private supperStart.
        mainMeta.setDraft(draft);
        mainMeta.setArticleJson(articleJson);
        supperStart(context, application, mainMeta);
    }

    private static void supperStart(Context context, ZhiyueApplication application, MainMeta meta) {
        // An app type with no case here starts nothing.
        switch (application.getAppType()) {
            case COMMUNITY:
                // The community screen receives only the article JSON and draft; the other
                // MainMeta fields are not passed on.
                CommunityMeta communityMeta = new CommunityMeta(meta.getArticleJson(), meta.getDraft());
                CommunityActivityFactory.start(context, true, ContribProvider.ContribType.ALL, communityMeta);
                break;
            case VIP:
            case MEDIA:
                AppParams.NavType navType = application.getNavType();
                // A nav type other than MENU or CUBE_ACTIVITY starts nothing.
                switch (navType) {
                    case MENU:
                        // Marked before serialization so the flag travels inside the MAIN_META
                        // JSON.
                        meta.setMain(true);
                        startMainFrameOnlyPush(context, meta);
                        break;
                    case CUBE_ACTIVITY:
                        // The block type chooses the grid, vertical or split menu activity; each
                        // gets the meta the same way MainFrameActivity does.
                        context.startActivity(buildNavIntent(context, meta, application.getBlockType()));
                        break;
                }
                break;
            case PORTAL:
                // Portal apps open the square screen without the meta.
                context.startActivity(new Intent(context, AppSquareActivity.class));
                break;
        }
    }

    /**
     * If the meta is null or serialization throws, the key is left out. readMeta, given this
     * bundle, then builds its default meta instead of falling back to the intent.
     */
    public static void onSaveInstanceState(MainMeta metaData, Bundle outState) {
        if (null != metaData) {
            try {
                outState.putString(MAIN_META, JsonWriter.writeValue(metaData));
            } catch (JsonFormaterException e) {
                return;
            }
        }
    }

    /**
     * A non-null saved bundle always wins, even when it lacks MAIN_META; the intent extra is read
     * only on a first launch. A missing or unparsable string yields the default meta.
     */
    public static MainMeta readMeta(Activity activity, Bundle savedInstanceState, ZhiyueApplication application) {
        MainMeta metaData = null;
        String metaString;
        if (null != savedInstanceState) {
            metaString = savedInstanceState.getString(MAIN_META);
        } else {
            metaString = activity.getIntent().getStringExtra(MAIN_META);
        }
        if (metaString != null) {
            try {
                metaData = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), metaString, MainMeta.class);
            } catch (DataParserException e) {
                e.printStackTrace();
            }
        }
        // The default uses the feed title and USER_FEED, and passes the inverse of isNav as the
        // fifth argument, whereas supperStart passes isNav directly.
        if (null == metaData) {
            String feedTitle = application.getFeedTitle();
            metaData = new MainMeta(null, feedTitle, IReLoadableMainActivity.DataType.USER_FEED, application.getDefaultShowType(), !application.isNav(), false);
        }
        return metaData;
    }

    private static Intent buildNavIntent(Context packageContext, MainMeta meta, AppParams.NavBlockType blockType) {
        Intent intent = null;
        switch (blockType) {
            case NORMAL:
                intent = buildIntent(GridMenuActivity.class, packageContext, meta, true);
                break;
            case VERTICAL:
                intent = buildIntent(VerticalMenuActivity.class, packageContext, meta, true);
                break;
            case HORIZONTAL:
                intent = buildIntent(SplitMenuActivity.class, packageContext, meta, true);
                break;
        }
        return intent;
    }

    /**
     * If serialization throws, the intent is still returned without MAIN_META, so the target
     * screen ends up with readMeta's default.
     */
    private static Intent buildIntent(Class mainActivityClass, Context packageContext, MainMeta meta, boolean onlyPush) {
        Intent intent = new Intent(packageContext, mainActivityClass);
        try {
            intent.putExtra(MAIN_META, JsonWriter.writeValue(meta));
        } catch (JsonFormaterException e) {
            return intent;
        }
        return intent;
    }

    private static Intent buildMainFrameIntent(Context packageContext, MainMeta meta, boolean onlyPush) {
        return buildIntent(MainFrameActivity.class, packageContext, meta, onlyPush);
    }

    private static Intent buildMainFrameIntent(Context packageContext, MainMeta meta, boolean onlyPush, boolean isRemote) {
        return buildIntent(MainFrameActivity.class, packageContext, meta, onlyPush, isRemote);
    }

    /**
     * IS_REMOTE is put after the meta inside the same try, so a serialization failure leaves both
     * extras unset.
     */
    private static Intent buildIntent(Class mainActivityClass, Context packageContext, MainMeta meta, boolean onlyPush, boolean isRemote) {
        Intent intent = new Intent(packageContext, mainActivityClass);
        try {
            intent.putExtra(MAIN_META, JsonWriter.writeValue(meta));
            intent.putExtra(IS_REMOTE, isRemote);
        } catch (JsonFormaterException e) {
            return intent;
        }
        return intent;
    }
}
