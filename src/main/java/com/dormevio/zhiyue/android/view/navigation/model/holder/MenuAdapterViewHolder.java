/*
 * Plain mutable holder that pairs a menu item's clip and entry kind with the views that display
 * it; all fields are public and start as null.
 */
package com.dormevio.zhiyue.android.view.navigation.model.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;

public class MenuAdapterViewHolder {
    public ClipMeta clipMeta;
    public MenuAdapterViewHolderDataType dataType;
    public ImageView img;
    public TextView clipNameView;
    public TextView clipDescView;
    public View root;
    public View textRoot;
}
