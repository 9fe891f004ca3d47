package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.controller.BubleBadgeRefresher;
import com.dormevio.zhiyue.android.view.navigation.MainMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

/**
 * Side menu with a user header, a list of items and a new-message bubble.
 */
public class MenuView extends LinearLayout {

	private ListView menuList;
	private MenuItemView currentSelectedView;
	Context context;
	View bubleView;

	public MenuView(Context context) {
		super(context);
		this.context = context;
		LayoutInflater layInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layInflater.inflate(R.layout.in_menu, this);
		menuList = (ListView) findViewById(R.id.menu_list);
		bubleView = findViewById(R.id.btn_buble);
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();
		BadgeRefreshable badgeRefreshable = new BubleBadgeRefresher(bubleView);
		// Registers the bubble for new-message badge updates, then sets the initial cue.
		app.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.newmsg);
		MenuUtil.setNewMsgCue(context, app.getZhiyueModel());
	}

	public void setMainMenuAdapter(MainMenuAdapter mainMenuAdapter) {
		menuList.setAdapter(mainMenuAdapter);
	}

	public void addMenuItem(MenuItemView menuItemView) {
		// A row that already has a parent is removed first, because a view cannot be added to a
		// second parent. The list is an adapter view, so the row goes in as a footer.
		ViewGroup viewGroup = (ViewGroup)menuItemView.getParent(); 
		if(viewGroup != null){
			menuList.removeFooterView(menuItemView);
		}
		menuList.addFooterView(menuItemView);
	}

	/**
	 * Clears the previous selection first, so at most one row looks selected at a time.
	 */
	public void setSelectedMenu(MenuItemView view) {
		if (currentSelectedView != null) {
			recoverSelectedMenu(currentSelectedView);
		}
		view.setSelected(true);
		currentSelectedView = view;
		// Child 0 is the root of the layout inflated by MenuItemView.
		View itemContainerView = view.getChildAt(0);
		refereshViewState(itemContainerView, true);
		TextView titleView = (TextView) itemContainerView
				.findViewById(R.id.item_title);
		refereshViewState(titleView, true);
		// Converts dp to px with rounding; at density 1.5, 16dp gives (int)(24.5) = 24 px.
		float scale = getContext().getResources().getDisplayMetrics().density;
		itemContainerView.setPadding((int) (16 * scale + 0.5f),
				(int) (10 * scale + 0.5f), (int) (6 * scale + 0.5f),
				(int) (10 * scale + 0.5f));

		invalidate();
	}

	private void recoverSelectedMenu(MenuItemView view) {
		view.setSelected(false);

		View itemContainerView = view.getChildAt(0);
		refereshViewState(itemContainerView, false);
		TextView titleView = (TextView) itemContainerView
				.findViewById(R.id.item_title);
		refereshViewState(titleView, false);
		float scale = getContext().getResources().getDisplayMetrics().density;
		// Truncates without the +0.5, so the padding can be one pixel smaller than on selection;
		// at density 1.33, 16dp gives 21 here and 21 when selected.
		itemContainerView.setPadding((int) (16 * scale),
				(int) (10 * scale), (int) (6 * scale),
				(int) (10 * scale));
	}
	
	private boolean isUserAnonymous() {
		ZhiyueApplication app = (ZhiyueApplication) context
				.getApplicationContext();
		return app.getZhiyueModel().isUserAnonymous();
	}

	public void setUserInfo(User user, boolean vipSystem, boolean isVip) {
		// Only hides the bubble for anonymous users; it is never shown again here.
		if(isUserAnonymous()){
			bubleView.setVisibility(View.GONE);
		}
		ImageView userAvatar = (ImageView) findViewById(R.id.user_avatar);

		// The VIP placeholder is used only when the VIP system is on and the user is a VIP.
		if (vipSystem) {
			if (isVip) {
				setAvatar(user, userAvatar, R.drawable.vip_avatar);
			} else {
				setAvatar(user, userAvatar, R.drawable.default_avatar_v1);
			}
		} else {
			setAvatar(user, userAvatar, R.drawable.default_avatar_v1);
		}

		TextView userName = (TextView) findViewById(R.id.user_name);
		setText(user, userName);
	}

	private void setAvatar(User user, ImageView userAvatar, int defaultAvatarResId) {
		// The remote avatar is loaded only for a signed-in user with a non-blank avatar; otherwise
		// the given placeholder is shown.
		if (user != null && !user.isAnonymous()
				&& StringUtils.isNotBlank(user.getAvatar())) {
			ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getContext()
					.getApplicationContext()).createScopedImageFetcher();
			imageFetcher.loadImage(user.getAvatar(), 50, 50, userAvatar);
		} else {
			userAvatar.setImageResource(defaultAvatarResId);
		}
	}

	private void setText(User user, TextView userName) {
		if (user != null && !user.isAnonymous()
				&& StringUtils.isNotBlank(user.getName()))
			userName.setText(user.getName());
		else {
			// Users who are missing, anonymous, or have a blank name are shown the visitor string.
			userName.setText(R.string.visitor);
		}
	}

	public void setUserItemClickListener(android.view.View.OnClickListener listener) {
		// A null listener leaves any existing header listener in place.
		if(listener != null){
			View view = findViewById(R.id.menu_header);
			view.setOnClickListener(listener);
		}
	}

	public void setSettingsClickListener(android.view.View.OnClickListener listener) {
		if(listener != null){
			View view = findViewById(R.id.btn_setting);
			view.setOnClickListener(listener);
		}
	}


	private void refereshViewState(View view, boolean selected) {
		view.setSelected(selected);
		// Forces the drawable to update at once for the new selected state.
		view.refreshDrawableState();
	}

	public void setNewPostClickListener(android.view.View.OnClickListener listener) {
		if(listener != null){
			View view = findViewById(R.id.btn_newpost);
			view.setOnClickListener(listener);
		}
		
	}

	public void setPublishVisible(boolean isPublishEnabled) {
		View view = findViewById(R.id.btn_newpost);
		view.setVisibility(isPublishEnabled ? VISIBLE : GONE);
	}

}
