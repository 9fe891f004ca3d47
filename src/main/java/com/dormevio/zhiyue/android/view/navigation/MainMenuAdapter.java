/*
 * Backs the slide-out main menu list by turning each ClipMeta in a private copy of the clip list
 * into a MenuItemView with a title, an optional description, a badge refresher and a click
 * listener. getView either rebinds a recycled view or builds a new one, and setData then fills the
 * view while setClick wires selection and navigation. The selected index is shared by getView,
 * setClick and the click listeners: clicks update it, and MenuView highlights the matching item.
 * Navigation goes to MenuAction, and for some item types MainMenuController is asked to close the
 * menu first.
 */
package com.dormevio.zhiyue.android.view.navigation;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.controller.CueRefresher;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;
import com.dormevio.zhiyue.android.view.widget.CueView;
import com.dormevio.zhiyue.android.view.widget.MenuItemView;
import com.dormevio.zhiyue.android.view.widget.MenuView;

import java.util.ArrayList;
import java.util.List;

public class MainMenuAdapter extends BaseAdapter {

	ZhiyueApplication application;
	MenuView menuView;
	MenuAction menuAction;
	Context context;
	/**
	 * Position of the highlighted item. It starts at 0, and the constructor moves it to the first
	 * clip whose id equals "1001", staying at 0 if none does. Clicks update it, but resetClipMetas
	 * leaves it unchanged, so after a reset it names a position in the new list.
	 */
	int selected = 0;
	List<ClipMeta> clipMetaList;
	MainMenuController controller;

	public MainMenuAdapter(Context context, List<ClipMeta> clipMetaList, ZhiyueApplication application, MenuView menuView, MenuAction menuAction, MainMenuController controller) {
		super();
		this.context = context;
		this.clipMetaList = copyOrEmpty(clipMetaList);
		this.application = application;
		this.menuView = menuView;
		this.menuAction = menuAction;
		this.controller = controller;
		for (int i = 0; i < this.clipMetaList.size(); i++) {
			ClipMeta clipMeta = this.clipMetaList.get(i);
			if (StringUtils.equals(clipMeta.getId(), "1001")) {
				selected = i;
				break;
			}
		}
	}

	/**
	 * Copying means later changes to the caller's list don't alter what the adapter shows, and
	 * null becomes an empty list, so getCount and getView never see null.
	 */
	private List<ClipMeta> copyOrEmpty(List<ClipMeta> clips) {
		return (clips == null) ? new ArrayList<ClipMeta>(0) : new ArrayList<ClipMeta>(clips);
	}

	/**
	 * The list is stored as given and then copied by notifyDataSetChanged, so a null argument ends
	 * up as an empty list.
	 */
	public void resetClipMetas(List<ClipMeta> clipMetaList) {
		this.clipMetaList = clipMetaList;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Every refresh, including one started outside this class, replaces the list with a fresh
		// copy before the list view is told to redraw.
		clipMetaList = copyOrEmpty(clipMetaList);
		super.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return clipMetaList.size();
	}

	@Override
	public Object getItem(int position) {
		return clipMetaList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ClipMeta appClip = clipMetaList.get(position);
		ClipMeta.ColumnType columnType = appClip.getColumnType();
		if (convertView == null) {
			convertView = createView(appClip, columnType);
		}
		// The tag holds the ClipMeta the view was built or last rebound for, since both createView
		// and the reuse branch set it.
		ClipMeta reuseAppClip = (ClipMeta) convertView.getTag();
		ClipMeta.ColumnType reuseColumnType = reuseAppClip.getColumnType();

		// A recycled view is rebound only if the clip it shows is not at the selected index and
		// its menu item type matches the new clip's; otherwise a new view is built, so the
		// highlighted view is not rebound to another clip. For example, a recycled view tagged
		// with the clip at index 3 while selected is 3 is discarded. indexOf gives -1 for a clip
		// no longer in the list, which never equals selected.
		if (clipMetaList.indexOf(reuseAppClip) != selected && MenuUtil.getMenuItemTypeByClip(columnType) == MenuUtil.getMenuItemTypeByClip(reuseColumnType)) {
			MenuItemView menuItemView = (MenuItemView) convertView;
			menuItemView.setTitle(appClip.getName());
			menuItemView.setDescription(appClip.getDesc());
			menuItemView.setTag(appClip);
			convertView = menuItemView;
		} else {
			convertView = createView(appClip, columnType);
		}
		// setData runs on both paths and sets the title and the description visibility again, so a
		// reused view ends up the same as a new one.
		setData((MenuItemView) convertView, appClip, appClip.getColumnType(), position);
		return convertView;
	}

	private MenuItemView createView(ClipMeta appClip, ClipMeta.ColumnType columnType) {
		MenuItemView menuItem = new MenuItemView(context, MenuUtil.getMenuItemTypeByClip(columnType));
		menuItem.setTag(appClip);
		return menuItem;
	}

	private void setData(MenuItemView menuItemView, final ClipMeta appClip, ClipMeta.ColumnType columnType,  int position) {

		// Only column types that map to a view-holder type get a badge: a CueRefresher over this
		// item is registered for badge updates and the current cue is applied.
		MenuAdapterViewHolderDataType menuViewType = MenuUtil.getMenuViewType(columnType);
		if (menuViewType != null) {
			MenuUtil.addBadgeUpdateRefreshable(application,
				new CueRefresher(new CueView(menuItemView, menuViewType)), appClip);
			MenuUtil.setCue(application, application.getZhiyueModel(), appClip);
		}

		menuItemView.setTitle(appClip.getName());
		// A blank description hides the description area instead of showing empty text.
		String desc = appClip.getDesc();
		if (StringUtils.isNotBlank(desc)) {
			menuItemView.showDesc();
			menuItemView.setDescription(desc);
		} else {
			menuItemView.hideDesc();
		}
		setClick(menuItemView, appClip, position);
	}

	private void setClick(final MenuItemView menuItem, final ClipMeta appClip, final int position) {
		// Binding the selected position re-applies the highlight to whichever view now shows it.
		if (position == selected) {
			menuView.setSelectedMenu(menuItem);
		}

		final ClipMeta.ColumnType columnType = appClip.getColumnType();
		if (columnType == ClipMeta.ColumnType.splitter) {
			// 不能点击
		} else {
			menuItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {

					// isRemote is read before clearCue runs, so navigation receives the modified
					// state as it was before the cue was cleared.
					boolean isRemote = application.getZhiyueModel().getAppCountsManager()
							.isClipModified(appClip.getId());

					// 隐藏小红点
					MenuUtil.clearCue(MenuAdapterViewHolderDataType.getTypeByMeta(appClip.getColumnType()),
									application.getZhiyueModel().getAppCountsManager(), context, appClip.getId());

					// 这些类型不进入选中状态
					if (columnType != ClipMeta.ColumnType.contrib && columnType != ClipMeta.ColumnType.dialog
							&& columnType != ClipMeta.ColumnType.search
							&& columnType != ClipMeta.ColumnType.plugin // 插件不要认为选择
					) {
						// Clicking a contrib, dialog, search or plugin item opens it without
						// moving the highlight; every other clickable type takes the highlight
						// here.
						menuView.setSelectedMenu(menuItem);
						selected = position;
					}

					// USER_FEED, MY_LIKED, PRIVATED and USER_DEFINE close the menu before
					// navigating. DISCUSS, CHATTING, POSTNEW and SEARCH navigate with the menu
					// left as it is, and any other type only clears the cue and possibly changes
					// the selection.
					switch (MenuAdapterViewHolderDataType.getTypeByMeta(appClip.getColumnType())) {
						case USER_FEED:
							controller.closeMenu(); // 动态
							menuAction.gotoUserFeed(view, isRemote);
							break;
						case MY_LIKED:
							controller.closeMenu(); // 赞过
							menuAction.gotoMyLike(view, isRemote);
							break;
						case PRIVATED:
						case USER_DEFINE:
							controller.closeMenu();
							menuAction.gotoClip(view, isRemote);
							break;
						case DISCUSS:
							menuAction.gotoContriblist(view, isRemomteContriblist());
							break;
						case CHATTING: // 聊天室
							application.setChattingTitle(appClip.getName());
							menuAction.gotoChatting(view);
							break;
						case POSTNEW: // 投稿
							menuAction.gotoTougao(view);
							break;
						case SEARCH:
							menuAction.gotoSearch(view);
							break;
						default:
							break;
					}
				}
			});
		}
	}

	/**
	 * Anonymous users always get false; otherwise the result is true only when the UserOtherCount
	 * built from getMpNewCount and getContribNewCount reports more than zero contribs.
	 */
	private boolean isRemomteContriblist() {
		boolean remote = false;
		if (!MenuUtil.isUserAnonymous(application.getZhiyueModel())) {
			AppCounts count = application.getZhiyueModel().getAppCountsManager().getAppCounts();
			UserOtherCount userOtherCount = new UserOtherCount(count.getMpNewCount(), count.getContribNewCount());
			remote = (userOtherCount.getContribs() > 0);
		}
		return remote;
	}
}
