/*
 * Holds one shared set of split-style item backgrounds, with all five entries set to the same
 * color; get returns that single instance, so edits reach all callers.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemBgResIds;

public class SplitBgGetter {

    private static final ItemBgResIds IDS = new ItemBgResIds();

    static {
        IDS.setUserFeed(R.color.nav_split_grid_item_bg);
        IDS.setMyLiked(R.color.nav_split_grid_item_bg);
        IDS.setDiscuss(R.color.nav_split_grid_item_bg);
        IDS.setChatting(R.color.nav_split_grid_item_bg);
        IDS.setPostnew(R.color.nav_split_grid_item_bg);
    }

    public static ItemBgResIds get() {
        return IDS;
    }
}
