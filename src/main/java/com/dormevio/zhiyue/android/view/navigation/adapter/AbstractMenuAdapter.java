/*
 * Builds and binds the cells of a navigation menu from ClipMeta items. getView asks the subclass
 * for the item at a position. It reuses a recycled view only when that view's holder already shows
 * the same item; otherwise createView inflates a new view and stores a holder as its tag. The
 * text, picture and background setters fill the holder from the shared MenuAdapterContext, and the
 * view then gets its height and a click listener. Subclasses supply getClipMeta and resizeImg.
 */
package com.dormevio.zhiyue.android.view.navigation.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.controller.CueRefresher;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.model.getter.ResIdGetter;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.MenuAdapterContext;
import com.dormevio.zhiyue.android.view.navigation.model.setter.BackgroundSetter;
import com.dormevio.zhiyue.android.view.navigation.model.setter.PictureSetter;
import com.dormevio.zhiyue.android.view.navigation.model.setter.TextSetter;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.utils.listener.item.ViewItemListener;
import com.dormevio.zhiyue.android.view.widget.CueView;

public abstract class AbstractMenuAdapter extends BaseAdapter {

    protected final MenuAdapterContext menuAdapterContext;

    protected AbstractMenuAdapter(MenuAdapterContext menuAdapterContext) {
        this.menuAdapterContext = menuAdapterContext;
    }

    /**
     * Ids are just positions, so they do not follow an item once the data changes.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 获取条目的 ClipMeta 对象
        ClipMeta item = getClipMeta(position);

        // A recycled view is returned untouched only when its holder points at the very same
        // ClipMeta object, so it is not rebound and gets no new listener. Any other recycled view
        // has its images recycled and is dropped rather than rebound.
        if (convertView != null) {
            MenuAdapterViewHolder holder = (MenuAdapterViewHolder) convertView.getTag();
            if (holder != null && holder.clipMeta == item) {
                return convertView;
            } else {
                ImageWorker.recycleImageViewChilds(convertView);
            }
        }

        // 创建视图
        convertView = createView(item);

        // createView always sets a holder as the tag, so this cast does not find null.
        MenuAdapterViewHolder holder = (MenuAdapterViewHolder) convertView.getTag();

        // 设置显示文字
        TextSetter.set(holder, item, menuAdapterContext.getItemSize(), menuAdapterContext.getContext().getResources());

        // 设置图片
        PictureSetter.set(holder, item, menuAdapterContext.getImgResIds(), menuAdapterContext.getImageFetcher(),
                menuAdapterContext.getImgSize(), menuAdapterContext.isForceDefaultIm());

        // 设置背景
        BackgroundSetter.set(holder, item, menuAdapterContext.getBgResIds(), menuAdapterContext.isForceDefaultIm());

        // 设置视图高度
        setHeight(convertView);

        // 设置点击监听
        convertView.setOnClickListener(new ViewItemListener(menuAdapterContext.getMenuAction(), this, position,
                menuAdapterContext.getContext(), menuAdapterContext.getAppCountsManager(), menuAdapterContext.getZhiyueModel()));

        // Called on the finished view tree, the same tree that recycleImageViewChilds receives
        // when the view is later dropped.
        ImageWorker.hasRecycledImageViewChilds(convertView);
        return convertView;
    }

    /**
     * Views are inflated with a null parent, so they may have no layout params. In that case both
     * width and height are set from the item size; otherwise only the height is replaced and the
     * existing width is kept.
     */
    protected void setHeight(View v) {
        if (v.getLayoutParams() == null) {
            v.setLayoutParams(new AbsListView.LayoutParams(menuAdapterContext.getItemSize().getWidth(),
                    menuAdapterContext.getItemSize().getHeight()));
        } else {
            v.getLayoutParams().height = menuAdapterContext.getItemSize().getHeight();
        }
    }

    /**
     * Picks the layout through ResIdGetter from the data type derived from the column type and
     * from the show type, then caches the child views in a new holder. If the layout has no
     * nav_grid_item, the inflated view becomes the root; if it has no nav_text_root, the name
     * TextView becomes the text root. Each new view also registers a CueRefresher through
     * MenuUtil.
     */
    private View createView(ClipMeta item) {
        MenuAdapterViewHolder holder = new MenuAdapterViewHolder();
        holder.dataType = MenuAdapterViewHolderDataType.getTypeByMeta(item.getColumnType());
        int resId = ResIdGetter.get(holder.dataType, item.getShowType(), menuAdapterContext.getResIds());
        View convertView = menuAdapterContext.getInflater().inflate(resId, null);
        holder.img = (ImageView) convertView.findViewById(R.id.nav_grid_item_img);
        resizeImg(holder.img, menuAdapterContext.getImgSize());
        holder.clipNameView = (TextView) convertView.findViewById(R.id.nav_grid_clip_name);
        holder.clipDescView = (TextView) convertView.findViewById(R.id.nav_grid_clip_desc);
        holder.root = convertView.findViewById(R.id.nav_grid_item);
        if (holder.root == null) {
            holder.root = convertView;
        }
        holder.textRoot = convertView.findViewById(R.id.nav_text_root);
        if (holder.textRoot == null) {
            holder.textRoot = holder.clipNameView;
        }
        holder.clipMeta = item;

        ZhiyueApplication zhiyueApplication = (ZhiyueApplication) menuAdapterContext.getContext().getApplicationContext();
        CueRefresher cueRefresher = new CueRefresher(new CueView(convertView, holder.dataType));
        MenuUtil.addBadgeUpdateRefreshable(zhiyueApplication, cueRefresher, item);
        MenuUtil.setCue(menuAdapterContext.getContext(), menuAdapterContext.getZhiyueModel(), item);
        convertView.setTag(holder);
        return convertView;
    }

    protected abstract void resizeImg(ImageView img, ItemSize imgSize);

    /**
     * getView calls this first and compares the result by reference with a recycled view's holder.
     */
    public abstract ClipMeta getClipMeta(int position);

}
