/*
 * Picks a menu item's background from the clip's show type and the holder's data type. Show type 0
 * maps each of five built-in data types to an id in ItemBgResIds. Show type 1 turns the clip's
 * colour string into a semi-transparent ColorDrawable. Drawables for show type 1 come from a
 * static cache, so a given colour string is parsed only once per process.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

import java.util.HashMap;

/**
 * BackgroundSetter
 * <p>
 * 背景的设置
 */
public class BackgroundSetter {

    /**
     * When forceDefaultImg is true nothing is changed. Show type 0 uses the built-in background, 1
     * uses the clip's own colour, and any other show type leaves the background as it was.
     */
    public static void set(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemBgResIds defaultBgIds, boolean forceDefaultImg) {
        if (!forceDefaultImg) {
            switch (clipMeta.getShowType()) {
                case 0:
                    setBg0(holder, defaultBgIds);
                    break;
                case 1:
                    setUserDefineBg(holder, clipMeta);
                    break;
            }
        }
    }

    // 使用用户设置的颜色背景
    private static void setUserDefineBg(MenuAdapterViewHolder holder, ClipMeta clipMeta) {
        // A blank colour string leaves the root's current background in place rather than clearing
        // it.
        if (!StringUtils.isNotBlank(clipMeta.getBg()))
            return;

        // The drawable comes from the shared cache, so every view given this colour gets the same
        // instance.
        ColorDrawable bg = getColorDrawable(clipMeta.getBg());
        holder.root.setBackgroundDrawable(bg);
    }

    /*
     * 使用默认的背景图片
     */
    private static void setBg0(MenuAdapterViewHolder holder, ItemBgResIds defaultBgIds) {
        // USER_DEFINE items get no built-in background, so their root keeps whatever background it
        // already had.
        if (holder.dataType != MenuAdapterViewHolderDataType.USER_DEFINE) {
            setSystemDefaultBg(holder, defaultBgIds);
        }
    }

    private static void setSystemDefaultBg(MenuAdapterViewHolder holder, ItemBgResIds defaultBgIds) {
        // Any data type without a case here leaves the background unchanged.
        switch (holder.dataType) {
            case USER_FEED:
                holder.root.setBackgroundResource(defaultBgIds.getUserFeed());
                break;

            case MY_LIKED:
                holder.root.setBackgroundResource(defaultBgIds.getMyLiked());
                break;

            case DISCUSS:
                holder.root.setBackgroundResource(defaultBgIds.getDiscuss());
                break;

            case CHATTING:
                holder.root.setBackgroundResource(defaultBgIds.getChatting());
                break;

            case POSTNEW:
                holder.root.setBackgroundResource(defaultBgIds.getPostnew());
                break;
        }
    }

    /**
     * Keyed by the raw colour string without its prefix; entries are never removed, and access
     * goes through the synchronized getColorDrawable.
     */
    private static final HashMap<String, ColorDrawable> colors = new HashMap<String, ColorDrawable>();

    public synchronized static ColorDrawable getColorDrawable(String bg) {
        ColorDrawable rtn = colors.get(bg);
        if (null == rtn) {
            // The "cc" is the alpha byte of Color.parseColor's #AARRGGBB form. For example, bg
            // "ff0000" becomes "#ccff0000", which is red at alpha 204 of 255. The input must be
            // six hex digits, or parseColor throws IllegalArgumentException and nothing is cached.
            String rgb = "#cc" + bg;
            rtn = new ColorDrawable(Color.parseColor(rgb));
            colors.put(bg, rtn);
        }
        return rtn;
    }
}
