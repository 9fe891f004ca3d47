/*
 * Holds one shared set of grid item background colors, filled once at class load; get returns that
 * same instance on each call, so any change to it reaches every caller.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

public class GridBgGetter {

    private static final ItemBgResIds IDS = new ItemBgResIds();

    static {
        IDS.setUserFeed(R.color.nav_grid_item_home);
        IDS.setMyLiked(R.color.nav_grid_item_like);
        IDS.setDiscuss(R.color.nav_grid_item_discuss);
        IDS.setChatting(R.color.nav_grid_item_chatting);
        IDS.setPostnew(R.color.nav_grid_item_postnew);
    }

    public static ItemBgResIds get() {
        return IDS;
    }
}
