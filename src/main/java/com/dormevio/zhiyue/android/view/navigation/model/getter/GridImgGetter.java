/*
 * Holds one shared set of grid item icon drawables, filled once at class load; get returns that
 * same object every time, not a copy.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;

public class GridImgGetter {

    private static final ItemImgResIds IDS = new ItemImgResIds();

    static {
        IDS.setUserFeed(R.drawable.nav_grid_home);
        IDS.setMyLiked(R.drawable.nav_grid_like);
        IDS.setDiscuss(R.drawable.nav_grid_discuss);
        IDS.setChatting(R.drawable.nav_grid_chatting);
        IDS.setPostnew(R.drawable.nav_grid_postnew);
    }

    public static ItemImgResIds get() {
        return IDS;
    }
}
