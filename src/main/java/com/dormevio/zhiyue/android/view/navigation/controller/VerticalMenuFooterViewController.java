/*
 * Drives the footer of the vertical menu. It finds the avatar and settings buttons, connects their
 * click listeners to the menu action, and registers a bubble badge with the application for
 * new-message counts. When the model already holds a user, the avatar is filled in right away;
 * otherwise a VendorQueryTask runs and fills it in on success. setUserInfo is also the IUserInfo
 * entry point for refreshing the avatar later.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BubleBadgeRefresher;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.utils.listener.menu.AvatarListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SettingListener;

public class VerticalMenuFooterViewController implements IUserInfo {

	private final ZhiyueApplication application;
	private final ImageButton avatar;
	private final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Holds the latest vendor query so that a new query can cancel it; the field stays null until
	 * the first query starts.
	 */
	private VendorQueryTask vendorQueryTask;

	public VerticalMenuFooterViewController(final ViewGroup footer,
			final ZhiyueApplication application, final IMenuAction menuAction,
			final ZhiyueScopedImageFetcher imageFetcher) {
		this.application = application;
		this.imageFetcher = imageFetcher;
		this.vendorQueryTask = null;

		avatar = (ImageButton) footer
				.findViewById(R.id.user_vertical_avatar);

		BadgeRefreshable badgeRefreshable = new BubleBadgeRefresher(
				footer.findViewById(R.id.btn_buble));
		application.addBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.newmsg);
		MenuUtil.setNewMsgCue(footer.getContext(), application.getZhiyueModel());

		addListener(footer, menuAction);

		setFooter();
	}

	private void setFooter() {
		final User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		} else {
			reloadVendor();
		}
	}

	/**
	 * Cancels any earlier query before starting another. The callback checks the model again
	 * because success alone does not mean that a user was loaded.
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
	 * The user may still be null when this method is called from outside, and setAvatar then shows
	 * the fallback image. Only a VIP user in a VIP system gets the VIP fallback image.
	 */
	@Override
	public void setUserInfo() {
		final User user = application.getZhiyueModel().getUser();
		if (application.isVipSystem()) {
			if (application.isVip()) {
				setAvatar(user, avatar, R.drawable.vip_avatar);
			} else {
				setAvatar(user, avatar, R.drawable.default_avatar_v1);
			}
		} else {
			setAvatar(user, avatar, R.drawable.default_avatar_v1);
		}
	}

	/**
	 * A remote avatar is loaded at 50 by 50 only for a non-null, non-anonymous user with a
	 * non-blank avatar URL; in every other case the given drawable is shown.
	 */
	private void setAvatar(User user, ImageButton avatar, int defaultAvatarResId) {
		if (user != null && !user.isAnonymous()
				&& StringUtils.isNotBlank(user.getAvatar())) {
			imageFetcher.loadImage(user.getAvatar(), 50, 50, avatar);
		} else {
			avatar.setImageResource(defaultAvatarResId);
		}
	}

	private void addListener(final ViewGroup footer,
			final IMenuAction menuAction) {
		footer.findViewById(R.id.nav_vertical_btn_setting).setOnClickListener(
				new SettingListener(menuAction));
		avatar.setOnClickListener(new AvatarListener(menuAction,
				application));
	}

}
