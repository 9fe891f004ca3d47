/*
 * Picks a resource id from an ItemResIds by show type: 1 gives the system variant, 2 and 3 the
 * user variant, and 0 or any other value gives the user variant only for USER_DEFINE entries and
 * the system variant otherwise.
 */
package com.dormevio.zhiyue.android.view.navigation.model.getter;

import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemResIds;

public class ResIdGetter {

    /**
     * dataType only matters for the show-type-0 rule; ids must be non-null, since every path calls
     * a getter on it.
     */
    public static int get(MenuAdapterViewHolderDataType dataType, int showType, ItemResIds ids) {
        int resId;
        // Example: a DISCUSS entry with showType 5 falls to the default, is handled like 0, and
        // gets the system id; with showType 2 it gets the user id.
        switch (showType) {
            case 0:
                resId = getResId0(dataType, ids);
                break;
            case 1:
                resId = getResId1(dataType, ids);
                break;
            case 2:
                resId = getResId2(dataType, ids);
                break;
            case 3:
                resId = getResId3(dataType, ids);
                break;
            default:
                resId = getResId0(dataType, ids);
                break;
        }
        return resId;
    }

    private static int getResId0(MenuAdapterViewHolderDataType dataType, ItemResIds ids) {
        return dataType == MenuAdapterViewHolderDataType.USER_DEFINE ? ids.getUserShowTypeResId() : ids
                .getSystemShowTypeResId();
    }

    private static int getResId1(MenuAdapterViewHolderDataType dataType, ItemResIds ids) {
        return ids.getSystemShowTypeResId();
    }

    private static int getResId2(MenuAdapterViewHolderDataType dataType, ItemResIds ids) {
        return ids.getUserShowTypeResId();
    }

    private static int getResId3(MenuAdapterViewHolderDataType dataType, ItemResIds ids) {
        return ids.getUserShowTypeResId();
    }
}
