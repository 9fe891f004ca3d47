/*
 * Maps a color name to one of three theme styles, and swaps selected drawable ids for the ones the
 * current theme supplies through matching attributes. themingResInFrame looks the drawable up in
 * resAttrMap, resolves the mapped attribute against the given themed context, and falls back to
 * the original id.
 */
package com.dormevio.zhiyue.android.utils;

import android.content.Context;
import android.content.res.TypedArray;

import com.dormevio.zhiyue.android.R;

import java.util.HashMap;

public class ThemeUtils {
    static final String TAG = "ThemeUtils";

    public enum ThemeTypes {
        pink, blue, grey
    }

    public static int getThemeRes(String mainColor) {
        ThemeTypes type = getType(mainColor);
        switch (type) {
            case pink:
                return R.style.cuttThemeStyle_Pink;
            case blue:
                return R.style.cuttThemeStyle_Blue;
            default:
                return R.style.cuttThemeStyle_Grey;
        }
    }

    private static ThemeTypes getType(String mainColor) {
        // Prefix test, checked blue before pink: "blue_dark" gives blue, and anything else,
        // including an empty string, gives grey. A null color throws.
        return mainColor.startsWith("blue") ? ThemeTypes.blue : mainColor
                .startsWith("pink") ? ThemeTypes.pink : ThemeTypes.grey;
    }

    // 但凡碰到自定义的AppFrame要用Style里属性值的ResId，统一到这个方法来做
    public static int themingResInFrame(Context themedContext, int res) {
        int newRes = res;
        int attr = resToAttr(res);
        if (attr != 0) {
            int[] attrs = new int[] {
                attr
            };
            TypedArray ta = themedContext.obtainStyledAttributes(attrs);
            // If the theme leaves the attribute undefined, the default argument returns the
            // incoming id unchanged. recycle then releases the TypedArray back to the platform
            // after the single read.
            newRes = ta.getResourceId(0, res);
            ta.recycle();
        }
        Log.d(TAG, "themingRes from " + res + " to " + newRes);
        return newRes;
    }

    /**
     * Keys are drawable ids and values are theme attribute ids. An id with no entry resolves to
     * attribute 0, which themingResInFrame treats as leave unchanged.
     */
    static HashMap<Integer, Integer> resAttrMap = new HashMap<Integer, Integer>();

    static {
        resAttrMap.put(R.drawable.ico_arrowleft, R.attr.cuttHeaderBtnArrowleft);
        resAttrMap.put(R.drawable.ico_allpost, R.attr.cuttHeaderBtnAllpost);
        resAttrMap.put(R.drawable.ico_refresh, R.attr.cuttHeaderBtnRefresh);
        resAttrMap.put(R.drawable.ico_list, R.attr.cuttHeaderBtnList);
        resAttrMap.put(R.drawable.ico_postnew, R.attr.cuttHeaderBtnPostnew);
        resAttrMap.put(R.drawable.btn_style0, R.attr.cuttBannerBtnViceStyle);
        resAttrMap.put(R.drawable.btn_style1, R.attr.cuttBannerBtnMainStyle);
        resAttrMap.put(R.drawable.ico_article_like, R.attr.cuttArticleBannerBtnLike);
        resAttrMap.put(R.drawable.ico_article_liked, R.attr.cuttArticleBannerBtnLiked);
        resAttrMap.put(R.drawable.ico_allpost, R.attr.cuttHeaderBtnAllpost);
    }

    private static int resToAttr(int res) {
        Integer attr = resAttrMap.get(new Integer(res));
        return attr == null ? 0 : attr;
    }
}
