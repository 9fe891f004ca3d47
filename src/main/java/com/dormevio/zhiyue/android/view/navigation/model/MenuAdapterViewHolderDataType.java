/*
 * Maps a clip's column type onto the kind of menu entry used to show it; seven column types get
 * their own entry kind and every other column type falls to USER_DEFINE.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

public enum MenuAdapterViewHolderDataType {
    USER_FEED, MY_LIKED, DISCUSS, CHATTING, POSTNEW, USER_DEFINE, PRIVATED, SEARCH;

    public static MenuAdapterViewHolderDataType getTypeByMeta(ClipMeta.ColumnType columnType) {
        MenuAdapterViewHolderDataType dataType;
        // Switching on a null columnType throws NullPointerException, so callers must always pass
        // a value.
        switch (columnType) {
            case privated:
                dataType = PRIVATED;
                break;
            case feed:
                dataType = USER_FEED;
                break;
            case user:
                dataType = MY_LIKED;
                break;
            case contrib:
                dataType = DISCUSS;
                break;
            case dialog:
                dataType = CHATTING;
                break;
            case post:
                dataType = POSTNEW;
                break;
            case search:
                dataType = SEARCH;
                break;
            // Any column type not listed above ends up here without error.
            default:
                dataType = USER_DEFINE;
                break;
        }
        return dataType;
    }
}
