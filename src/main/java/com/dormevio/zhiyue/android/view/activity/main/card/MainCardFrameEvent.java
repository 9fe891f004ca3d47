/*
 * Reuses the whole list frame, with its loading, paging, pull-to-refresh and row binding, and
 * changes only the layout each row is inflated from.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.main.list.MainListFrameEvent;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;

/**
 * Shows the feed as cards: a picture as wide as the screen over the title.
 */
public class MainCardFrameEvent extends MainListFrameEvent {

    public MainCardFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context,
            ViewGroup contentRoot, IMainFrameStatus frameStatus) {
        super(null, dataFetcher, metaData, context, contentRoot, frameStatus);
    }

    @Override
    protected int getRowLayout() {
        // bind uses img_frame without a null check and article_item_img when there is a picture,
        // so this layout must hold both; the text ids may be missing.
        return R.layout.main_card_item;
    }
}
