/*
 * Mutable holder of everything a menu adapter needs, filled through setters and then handed to an
 * adapter constructor such as GridMenuAdapter's or the vertical grid's. No constructor sets
 * anything, so each getter returns null, or false for forceDefaultIm, until its setter has run;
 * code that builds one must set every field the adapter it feeds will read. The same instance is
 * shared by reference, so a setter called later changes what every adapter holding it sees.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

import android.content.Context;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * MenuAdapterContext
 * <p>
 * 菜单Adapter需要的全部参数
 */
public class MenuAdapterContext {

    private Context context;
    private IMenuAction menuAction;
    private ZhiyueScopedImageFetcher imageFetcher;
    private LayoutInflater inflater;
    /**
     * Row layout ids; with the one-argument ItemResIds constructor, user and system show types get
     * the same layout.
     */
    private ItemResIds resIds;
    private ItemImgResIds imgResIds;
    private ItemBgResIds bgResIds;
    /**
     * Size of a whole menu item; GridCalculater gives square cells one third of the screen width
     * plus an offset, e.g. 1080 px and offset 0 give 360 x 360.
     */
    private ItemSize itemSize;
    /**
     * Image size, kept apart from itemSize. If it holds a GridCalculater cell,
     * GridMenuAdapter.resizeImg makes the icon 3/5 of its width, e.g. 384 px gives 230 px after
     * integer division; SplitMenuAdapter instead uses its width and height as they are.
     */
    private ItemSize imgSize;
    private boolean forceDefaultIm;
    private AppCountsManager appCountsManager;
    private ZhiyueModel zhiyueModel;

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public IMenuAction getMenuAction() {
        return menuAction;
    }

    public void setMenuAction(IMenuAction menuAction) {
        this.menuAction = menuAction;
    }

    public ZhiyueScopedImageFetcher getImageFetcher() {
        return imageFetcher;
    }

    public void setImageFetcher(ZhiyueScopedImageFetcher imageFetcher) {
        this.imageFetcher = imageFetcher;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public void setInflater(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public ItemResIds getResIds() {
        return resIds;
    }

    public void setResIds(ItemResIds resIds) {
        this.resIds = resIds;
    }

    public ItemImgResIds getImgResIds() {
        return imgResIds;
    }

    public void setImgResIds(ItemImgResIds imgResIds) {
        this.imgResIds = imgResIds;
    }

    public ItemBgResIds getBgResIds() {
        return bgResIds;
    }

    public void setBgResIds(ItemBgResIds bgResIds) {
        this.bgResIds = bgResIds;
    }

    public ItemSize getItemSize() {
        return itemSize;
    }

    public void setItemSize(ItemSize itemSize) {
        this.itemSize = itemSize;
    }

    public ItemSize getImgSize() {
        return imgSize;
    }

    public void setImgSize(ItemSize imgSize) {
        this.imgSize = imgSize;
    }

    public boolean isForceDefaultIm() {
        return forceDefaultIm;
    }

    public void setForceDefaultIm(boolean forceDefaultIm) {
        this.forceDefaultIm = forceDefaultIm;
    }

    public AppCountsManager getAppCountsManager() {
        return appCountsManager;
    }

    public void setAppCountsManager(AppCountsManager appCountsManager) {
        this.appCountsManager = appCountsManager;
    }

    public ZhiyueModel getZhiyueModel() {
        return zhiyueModel;
    }

    public void setZhiyueModel(ZhiyueModel zhiyueModel) {
        this.zhiyueModel = zhiyueModel;
    }
}
