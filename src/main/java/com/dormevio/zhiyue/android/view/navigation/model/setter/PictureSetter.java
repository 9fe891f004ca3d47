/*
 * Fills a menu item's ImageView, choosing the source from the clip's show type and the holder's
 * data type. Show type 1 loads the clip icon and keeps the view's layout size. Show types 2 and 3
 * load the clip image and resize the view to imgSize. Show type 0 and any unknown show type load
 * the clip image for USER_DEFINE items and use a bundled id from ItemImgResIds for the rest.
 * Whenever a user image is chosen and forceDefaultImg is true, any of the five built-in data types
 * falls back to the bundled id instead.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * PictureSetter
 * <p>
 * 图片的设置
 */
public class PictureSetter {

    public static void set(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemImgResIds defaultImgResIds, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg) {
        // Show types other than 1, 2 and 3 all take the default branch, so an unknown show type
        // behaves like 0.
        switch (clipMeta.getShowType()) {
            case 1:
                setPictrue1(holder, clipMeta, defaultImgResIds, fetcher, imgSize, forceDefaultImg);
                break;
            case 2:
                setPictrue2(holder, clipMeta, defaultImgResIds, fetcher, imgSize, forceDefaultImg);
                break;
            case 3:
                setPictrue3(holder, clipMeta, defaultImgResIds, fetcher, imgSize, forceDefaultImg);
                break;
            default:
                setPictrue0(holder, clipMeta, defaultImgResIds, fetcher, imgSize, forceDefaultImg);
                break;
        }
    }

    private static void setPictrue3(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemImgResIds defaultImgResIds, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg) {
        // Identical to show type 2 here; the two types differ only in TextSetter, where 2 hides
        // the whole text area and 3 hides only the description.
        setUserDefinePictrue(holder, clipMeta.getImage(), true, fetcher, imgSize, forceDefaultImg, defaultImgResIds);
    }

    // 用户设置的大图片
    private static void setPictrue2(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemImgResIds defaultImgResIds, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg) {
        setUserDefinePictrue(holder, clipMeta.getImage(), true, fetcher, imgSize, forceDefaultImg, defaultImgResIds);
    }

    // 用户设置的小图标
    private static void setPictrue1(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemImgResIds defaultImgResIds, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg) {
        // isDirect is false, so the icon is loaded at imgSize but the view's layout params are
        // left as they are.
        setUserDefinePictrue(holder, clipMeta.getIcon(), false, fetcher, imgSize, forceDefaultImg, defaultImgResIds);
    }

    // 根据不同地方，使用默认的图片
    private static void setPictrue0(MenuAdapterViewHolder holder, ClipMeta clipMeta, ItemImgResIds defaultImgResIds, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg) {
        if (holder.dataType == MenuAdapterViewHolderDataType.USER_DEFINE) {
            // This branch runs only for USER_DEFINE, so the condition is always true and the
            // image, not the icon, is used.
            String imageId = holder.dataType == MenuAdapterViewHolderDataType.USER_DEFINE ? clipMeta.getImage() : clipMeta.getIcon();
            setUserDefinePictrue(holder, imageId, true, fetcher, imgSize, forceDefaultImg, defaultImgResIds);

        } else {
            // Built-in types get the bundled image even when forceDefaultImg is false; any type
            // outside the five cases leaves the image as it was.
            setSystemDefaultPictrue(holder, defaultImgResIds);
        }
    }

    // 用户自定义图片时
    private static void setUserDefinePictrue(MenuAdapterViewHolder holder, String imageId, boolean isDirect, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize, boolean forceDefaultImg, ItemImgResIds defaultImgResIds) {
        // 用户自定义图片，但是图片又是系统预置的图标，这里使用定义好的资源图片
        if (isCanSetBySystem(holder) && forceDefaultImg) {
            // With forceDefaultImg, built-in item types show the bundled resource and skip the
            // image id.
            setSystemDefaultPictrue(holder, defaultImgResIds);

        } else {
            // Reached for USER_DEFINE and other non-built-in types, or for any type when
            // forceDefaultImg is false.
            doSetUserDefinePictrue(holder, imageId, isDirect, fetcher, imgSize);
        }
    }

    /**
     * 设置图片
     * @param holder
     * @param imageId
     * @param isDirect -> true:setWidth & setHeight; false
     * @param fetcher
     * @param imgSize
     */
    private static void doSetUserDefinePictrue(MenuAdapterViewHolder holder, String imageId, boolean isDirect, ZhiyueScopedImageFetcher fetcher, ItemSize imgSize) {
        // With a blank id nothing is loaded, so the ImageView keeps whatever image it already had;
        // resizing below still happens.
        if (StringUtils.isNotBlank(imageId))
            fetcher.loadImage(imageId, imgSize.getWidth(), imgSize.getHeight(), holder.img);

        if (isDirect) {
            // Mutates the existing layout params in place, so the view must already have them. No
            // requestLayout is issued here, so the new size applies on the next layout pass.
            holder.img.getLayoutParams().width = imgSize.getWidth();
            holder.img.getLayoutParams().height = imgSize.getHeight();
        }
    }

    private static void setSystemDefaultPictrue(MenuAdapterViewHolder holder, ItemImgResIds defaultImgResIds) {
        // Data types without a case, such as USER_DEFINE, leave the image untouched.
        switch (holder.dataType) {
            case USER_FEED:
                holder.img.setImageResource(defaultImgResIds.getUserFeed());
                break;

            case MY_LIKED:
                holder.img.setImageResource(defaultImgResIds.getMyLiked());
                break;

            case DISCUSS:
                holder.img.setImageResource(defaultImgResIds.getDiscuss());
                break;

            case CHATTING:
                holder.img.setImageResource(defaultImgResIds.getChatting());
                break;

            case POSTNEW:
                holder.img.setImageResource(defaultImgResIds.getPostnew());
                break;
        }
    }

    /**
     * Returns true for exactly the five types that have ids in ItemImgResIds, and false for every
     * other type, USER_DEFINE included.
     */
    public static boolean isCanSetBySystem(MenuAdapterViewHolder holder) {
        boolean canSet = false;
        switch (holder.dataType) {
            case USER_FEED:
            case MY_LIKED:
            case DISCUSS:
            case CHATTING:
            case POSTNEW:
                canSet = true;
                break;
        }
        return canSet;

    }
}
