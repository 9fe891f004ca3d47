package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * ItemResIds
 * <p>
 * 条目布局ids: ResIdGetter picks the user layout for user-defined show types and the system
 * layout for the others.
 */
public class ItemResIds {

    private final int userShowTypeResId, systemShowTypeResId;

    /**
     * The two ids may be equal, and the one-argument constructor makes them so.
     */
    public ItemResIds(int userShowTypeResId, int systemShowTypeResId) {
        this.userShowTypeResId = userShowTypeResId;
        this.systemShowTypeResId = systemShowTypeResId;
    }

    /**
     * One layout for every show type.
     */
    public ItemResIds(int resId) {
        this(resId, resId);
    }

    public int getUserShowTypeResId() {
        return userShowTypeResId;
    }

    public int getSystemShowTypeResId() {
        return systemShowTypeResId;
    }
}
