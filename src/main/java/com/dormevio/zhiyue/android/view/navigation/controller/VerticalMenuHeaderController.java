/*
 * Drives the header of the vertical menu. It connects the search and publish buttons to the menu
 * action and decides from the current user which of the two are visible. When the model already
 * holds a user, visibility is applied at once. Otherwise it is applied after a VendorQueryTask
 * succeeds and a user exists.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.utils.listener.menu.PublishListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SearchListener;

public class VerticalMenuHeaderController implements IUserInfo {

    private final ZhiyueApplication application;
    private final ImageButton search;
    private final ImageButton publish;
    private VendorQueryTask vendorQueryTask;

    public VerticalMenuHeaderController(final ViewGroup root, final ZhiyueApplication application,
                                        final IMenuAction menuAction) {
        this.application = application;
        this.vendorQueryTask = null;
        search = (ImageButton) root.findViewById(R.id.nav_vertical_btn_search);
        search.setOnClickListener(new SearchListener(menuAction));
        publish = (ImageButton) root.findViewById(R.id.nav_vertical_btn_publish);
        publish.setOnClickListener(new PublishListener(menuAction));

        setHeader();
    }

    private void setHeader() {
        final User user = application.getZhiyueModel().getUser();
        if (user != null) {
            setUserInfo();
        } else {
            reloadVendor();
        }
    }

    /**
     * Any earlier query is cancelled before a new one replaces it, and the callback applies the
     * settings only if the model now holds a user.
     */
    private void reloadVendor() {
        if (vendorQueryTask != null) {
            vendorQueryTask.cancel(true);
        }
        vendorQueryTask = new VendorQueryTask(application);
        vendorQueryTask.setCallback(new VendorQueryTask.Callback() {

            @Override
            public void success() {
                if (application.getZhiyueModel().getUser() != null) {
                    setUserInfo();
                }
            }

        });
        vendorQueryTask.execute();
    }

    /**
     * Search stays visible except in a VIP system for a user who is not a VIP; for example, a VIP
     * system with isVip returning false hides it. Publish is shown only for a non-null,
     * non-anonymous admin, so a null user hides it.
     */
    @Override
    public void setUserInfo() {
        if (!isUserAnonymous()) {
        }
        if (application.isVipSystem()) {
            if (application.isVip()) {
                showSearch();
            } else {
                hideSearch();
            }
        } else {
            showSearch();
        }
        final User user = application.getZhiyueModel().getUser();
        setPublishVisible(user != null && !user.isAnonymous() && user.isAdmin());
    }

    private boolean isUserAnonymous() {
        return application.getZhiyueModel().isUserAnonymous();
    }

    private void hideSearch() {
        search.setVisibility(View.GONE);
    }

    private void showSearch() {
        search.setVisibility(View.VISIBLE);
    }

    /**
     * The button is set to GONE rather than INVISIBLE, so a hidden button also gives up its space
     * in the layout.
     */
    private void setPublishVisible(final boolean visible) {
        publish.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

}
