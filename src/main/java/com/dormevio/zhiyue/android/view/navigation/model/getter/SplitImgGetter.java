/*
 * Holds one shared set of the dark icon drawables for split-style items, filled at class load; get
 * hands out that same instance on every call, so changes to it are seen by every caller.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

public class SplitImgGetter {

    private static final ItemImgResIds IDS = new ItemImgResIds();

    static {
        IDS.setUserFeed(R.drawable.nav_grid_home_dark);
        IDS.setMyLiked(R.drawable.nav_grid_like_dark);
        IDS.setDiscuss(R.drawable.nav_grid_discuss_dark);
        IDS.setChatting(R.drawable.nav_grid_chatting_dark);
        IDS.setPostnew(R.drawable.nav_grid_postnew_dark);
    }

    public static ItemImgResIds get() {
        return IDS;
    }
}
