/*
 * Handles filter switches on the community screen. ALL_MESSAGE and BLACK_LIST open their own
 * activities; any other type loads a contribution list and hands it to SwitchContext. A list
 * already cached in the model is used directly unless forceRefresh is set; otherwise
 * ContribListLoader loads it REMOTE_FIRST and LoaderCallback completes the switch. Both paths call
 * beginSwitch before endSwitch and set the head title before setData.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.community.CommunityFilterDialogController.OnSwitchListener;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader.Result;

public class SwitchListener implements OnSwitchListener {

	final CommunityItemView.Context context;
	final SwitchContext switcher;
	final ContribListLoader contribListLoader;

	public SwitchListener(SwitchContext switcher, CommunityItemView.Context context,
			ContribListLoader contribListLoader) {
		this.switcher = switcher;
		this.context = context;
		this.contribListLoader = contribListLoader;
	}

	/**
	 * Keeps the requested type so the title and data go to it. On error the switch still ends and
	 * the title is updated, but no data is set.
	 */
	class LoaderCallback implements ContribListLoader.Callback {

		final ContribType contribType;

		public LoaderCallback(ContribType contribType) {
			this.contribType = contribType;
		}

		@Override
		public void handle(ExcuteType loadType, Result result) {
			onEndSwitch(contribType);
			if (result.e != null) {
				Notice.notice(context.context, result.e.getMessage());
			} else {
				onSuccess(loadType, contribType, result.contribList);
			}
		}

		@Override
		public void onBeginLoadContrib() {
			switcher.beginSwitch();
		}
	}

	private void reload(ContribType contribType, boolean forceRefresh) {
		ContribList list = context.getZhiyueModel().getContribManagers().getContribList(contribType);
		// The cached path runs the same begin, end and success steps the loader path would,
		// synchronously and tagged MEMORY.
		if (!forceRefresh && list != null) {
			switcher.beginSwitch();
			onEndSwitch(contribType);
			onSuccess(ExcuteType.MEMORY, contribType, list);
		} else {
			contribListLoader.loadNew(ExcuteType.REMOTE_FIRST, contribType, new LoaderCallback(contribType));
		}

	}

	private void onEndSwitch(ContribType contribType) {
		// The title comes from the filter name for the type, using the context title.
		switcher.setHeadTitle(CommunityFilterDialogController.mapFilterName(contribType, context.getTitle()));
		switcher.endSwitch();
	}

	private void onSuccess(ExcuteType loadType, ContribType contribType, ContribList list) {
		// Data is set before the refresh time is updated.
		switcher.setData(contribType, list);
		switcher.updateRefreshTime();
	}

	@Override
	public void onSwitch(ContribType type, boolean forceRefresh) {
		// Only the two screen-opening types leave the list untouched; every other type reaches
		// reload.
		switch (type) {
		case ALL_MESSAGE:
			ContribMessageActivity.start(context.context);
			break;

		case BLACK_LIST:
			Intent intent = new Intent(context.context, BlockListActivity.class);
			context.context.startActivity(intent);
			break;

		default:
			reload(type, forceRefresh);
			break;
		}
	}

}
