/*
 * Drives the footer bar of the paged grid menu: it wires four buttons to IMenuAction listeners,
 * shows the current and total page numbers, sets the avatar, toggles the search and publish
 * buttons by user and VIP state, and registers a new-message badge. Construction finds the views
 * and fills page 1 from the model's clip list. It then shows user info right away, or, when the
 * model has no user yet, runs a VendorQueryTask whose success callback fills it in later. The page
 * total is reread from the model through a ClipMetaPage wrapper on each data change.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BubleBadgeRefresher;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.utils.listener.menu.AvatarListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.PublishListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SearchListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SettingListener;

public class PageMenuFooterViewController implements SetCurrentPage, IUserInfo, IDataSetChanger {

    private final ZhiyueApplication application;
    private final ZhiyueModel zhiyueModel;
    /**
     * Used only to compute the page count; it starts empty and is refilled from the model in
     * setAppClipsPage.
     */
    private final ClipMetaPage appClips;

    private final IMenuAction menuAction;
    private final ZhiyueScopedImageFetcher imageFetcher;

    private final GridMenuFooterView footerView;
    /**
     * At most one query is kept: reloadVendor cancels the previous one before replacing it.
     */
    private VendorQueryTask vendorQueryTask;

    /**
     * Widgets are looked up in the given root; every id except btn_buble must exist, because the
     * buttons are dereferenced at once to attach listeners.
     */
    private class GridMenuFooterView {
        private final ImageButton search;
        private final ImageButton setting;
        private final ImageButton avatar;
        private final ImageButton publish;

        private final TextView currentNum;
        private final TextView totalNum;
        private final View bubleView;

        public GridMenuFooterView(ViewGroup root) {
            search = (ImageButton) root.findViewById(R.id.nav_btn_search);
            setting = (ImageButton) root.findViewById(R.id.nav_btn_setting);
            avatar = (ImageButton) root.findViewById(R.id.user_avatar);
            publish = (ImageButton) root.findViewById(R.id.nav_btn_publish);

            currentNum = (TextView) root.findViewById(R.id.nav_page_current);
            totalNum = (TextView) root.findViewById(R.id.nav_page_total);

            bubleView = root.findViewById(R.id.btn_buble); // 可能为null
            // The listeners read the outer menuAction and application, so those fields must be
            // assigned before this inner view is built.
            setting.setOnClickListener(new SettingListener(menuAction));
            search.setOnClickListener(new SearchListener(menuAction));
            avatar.setOnClickListener(new AvatarListener(menuAction, application));
            publish.setOnClickListener(new PublishListener(menuAction));
        }

        public void setPublishVisible(boolean visible) {
            publish.setVisibility(visible ? View.VISIBLE : View.GONE);
        }

        public void hideSearch() {
            search.setVisibility(View.GONE);
        }

        public void showSearch() {
            search.setVisibility(View.VISIBLE);
        }

        public void setCurrentNum(int num) {
            // Concatenating with "" passes a string; handing an int straight to TextView.setText
            // would be taken as a string resource id.
            currentNum.setText("" + num);
        }

        public void setTotalNum(int total) {
            totalNum.setText("" + total);
        }

        public ImageButton getAvatar() {
            return avatar;
        }
    }

    public PageMenuFooterViewController(final ViewGroup footer, final ZhiyueApplication application, final IMenuAction menuAction,
                                        final ZhiyueScopedImageFetcher imageFetcher) {
        super();
        this.application = application;
        this.zhiyueModel = application.getZhiyueModel();
        this.appClips = new ClipMetaPage(null);
        this.menuAction = menuAction;
        this.imageFetcher = imageFetcher;
        this.vendorQueryTask = null;
        // Built after menuAction and application are assigned, because the inner constructor reads
        // both.
        this.footerView = new GridMenuFooterView(footer);
        setFooter(1);

        // 底部消息红点提示.
        BadgeRefreshable badgeRefreshable = new BubleBadgeRefresher(footerView.bubleView);
        // The bubble view may be null here when the layout has no bubble.
        application.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.newmsg);
        MenuUtil.setNewMsgCue(footer.getContext(), zhiyueModel);
    }

    @Override
    public void setCurrentPage(int curPage) {
        footerView.setCurrentNum(curPage);
    }

    @Override
    public void setUserInfo() {
        // 设置 用户信息
        if (isUserAnonymous()) {
            // The null guard is for layouts without the bubble; this method hides it for anonymous
            // users but never shows it again.
            if (footerView.bubleView != null) {
                footerView.bubleView.setVisibility(View.GONE);
            }
        }

        ImageButton avatar = footerView.getAvatar();
        User user = zhiyueModel.getUser();
        // VIP system with a VIP user: search shown, vip_avatar fallback. VIP system without one:
        // search hidden, default_avatar_v1. No VIP system: search shown, default_avatar_v1.
        // Publish shows only for a signed-in admin.
        if (application.isVipSystem()) {
            if (application.isVip()) {
                // VIP用户. 显示 头像 和 搜索按钮.
                footerView.showSearch();
                setAvatar(user, avatar, R.drawable.vip_avatar);

            } else {
                footerView.hideSearch();
                setAvatar(user, avatar, R.drawable.default_avatar_v1);
            }

        } else {
            // 非VIP体系. 显示头像 和 搜索按钮.
            footerView.showSearch();
            setAvatar(user, avatar, R.drawable.default_avatar_v1);
        }

        // 显示或者隐藏 发布按钮.
        footerView.setPublishVisible((user != null && !user.isAnonymous() && user.isAdmin()));
    }

    private void setFooter(int curPage) {

        // This local shadows the appClips field and serves only as a null check; without a clip
        // list the total keeps its layout text.
        ClipMetaList appClips = zhiyueModel.getAppClips();
        if (appClips != null) {
            setAppClipsPage(curPage);
        }

        User user = zhiyueModel.getUser();
        if (user != null) {
            setUserInfo();

        } else {
            reloadVendor();
        }
    }

    private void reloadVendor() {
        if (vendorQueryTask != null)
            vendorQueryTask.cancel(true);
        vendorQueryTask = new VendorQueryTask(application);
        vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
            @Override
            public void success() {
                // The user is checked again because the query can succeed without producing one.
                if (zhiyueModel.getUser() != null)
                    setUserInfo();
            }
        });
        vendorQueryTask.execute();
    }

    @Override
    public void onDataSetChanged(ClipMetaList appClips) {
        // The argument is ignored; counts are reread from the model and the current page resets to
        // 1.
        setAppClipsPage(1);
    }

    public void setAppClipsPage(int curPage) {
        // 底栏上的显示的 当前页码 和 总页数 数值.
        ClipMetaList appClips = zhiyueModel.getAppClips();
        this.appClips.setAppClips(appClips);
        footerView.setCurrentNum(curPage);
        footerView.setTotalNum(this.appClips.getPageCount());
    }

    private boolean isUserAnonymous() {
        return zhiyueModel.isUserAnonymous();
    }

    private void setAvatar(User user, ImageButton avatar, int defaultAvatarResId) {
        // A null or anonymous user, or a blank avatar URL, gets the fallback resource; otherwise
        // the URL loads at 50x50 through the scoped image fetcher.
        if (user == null || user.isAnonymous() || !StringUtils.isNotBlank(user.getAvatar())) {
            avatar.setImageResource(defaultAvatarResId);
        } else {
            imageFetcher.loadImage(user.getAvatar(), 50, 50, avatar);
        }
    }
}
