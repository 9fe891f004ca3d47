package com.dormevio.zhiyue.android.view.utils.listener.item;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.navigation.model.MenuAdapterViewHolderDataType;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

/**
 * Click handler bound to one menu row; it resolves the row's clip at click time and routes to the
 * screen for that row's column type.
 */
public class ViewItemListener implements View.OnClickListener {

	private final AbstractMenuAdapter abstractMenuAdapter;
	private final IMenuAction menuAction;
	private final int position;
	private final Context context;
	private final AppCountsManager appCountsManager;
	private final ZhiyueModel zhiyueModel;

	public ViewItemListener(IMenuAction menuAction,
			AbstractMenuAdapter adapter, int position, Context context,
			AppCountsManager appCountsManager, ZhiyueModel zhiyueModel) {
		this.menuAction = menuAction;
		this.abstractMenuAdapter = adapter;
		this.position = position;
		this.context = context;
		this.appCountsManager = appCountsManager;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	public void onClick(View v) {
		ClipMeta meta = abstractMenuAdapter.getClipMeta(position);

		// Read before clearCue runs, so the flag reflects the clip's state prior to this click
		// clearing its cue.
		boolean isRemote = appCountsManager.isClipModified(meta.getId());

		// Clears the row's new-content cue before navigating, for every type, including types the
		// switch below does not handle.
		MenuUtil.clearCue(
				MenuAdapterViewHolderDataType.getTypeByMeta(meta
						.getColumnType()), zhiyueModel.getAppCountsManager(),
				context, meta.getId());

		MenuAdapterViewHolderDataType type = MenuAdapterViewHolderDataType
				.getTypeByMeta(meta.getColumnType());
		// Types not listed here still get their cue cleared but trigger no navigation.
		switch (type) {
		case POSTNEW:
			menuAction.gotoTougao(v);
			break;
		case DISCUSS:
			// Discussions use the contribution count instead of the clip-modified flag used by the
			// other cases.
			menuAction.gotoContriblist(v, isRemoteContriblist());
			break;
		case MY_LIKED:
			menuAction.gotoMyLike(v, isRemote);
			break;
		case CHATTING:
			// The title is stored on the application before navigating, so the chatting screen can
			// read it from there.
			ZhiyueApplication application = (ZhiyueApplication) (context
					.getApplicationContext());
			application.setChattingTitle(meta.getName());
			menuAction.gotoChatting(v);
			break;
		case USER_FEED:
			menuAction.gotoUserFeed(v, isRemote);
			break;
		case USER_DEFINE:
		case PRIVATED:
			menuAction.gotoClip(v, isRemote);
			break;
		}

	}

	/**
	 * True only for a signed-in user with at least one new contribution; anonymous users always
	 * get false.
	 */
	private boolean isRemoteContriblist() {

		if (!isUserAnonymous()) {

			AppCounts counts = appCountsManager.getAppCounts();

			UserOtherCount other = new UserOtherCount(counts.getMpNewCount(),
					counts.getContribNewCount());
			return other.getContribs() > 0;
		}

		return false;
	}

	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}

}
