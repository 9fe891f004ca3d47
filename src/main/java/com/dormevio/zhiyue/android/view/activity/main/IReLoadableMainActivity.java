/*
 * Lets a main screen reload with a new show type, title, data type and clip, and names the feed
 * kinds it can display.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;

public interface IReLoadableMainActivity {
    public abstract void reload(CardLink.ShowType showType, String title, DataType dataType, String clipId, boolean privated, boolean isRemote);

    public static enum DataType {
        USER_FEED, CLIP_FEED, MYLIKE_FEED, COVER,
    }
}
