package com.dormevio.zhiyue.android.view.activity.community;

import android.widget.TextView;

import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.view.widget.RefreshView;

/**
 * What a feed switch acts on: the header title and the list. A switch shows refreshing from begin
 * to end, like a programmatic refresh of the list.
 */
public class SwitchContext {
	final TextView titleView;
	final ListViewController listViewController;

	public SwitchContext(TextView titleView, ListViewController listViewController, RefreshView refreshView) {
		this.titleView = titleView;
		this.listViewController = listViewController;
	}

	/**
	 * Pair every beginSwitch with an endSwitch: onRefreshComplete is what ends the refreshing
	 * state, so a switch left open keeps the list refreshing.
	 */
	public void beginSwitch() {
		listViewController.setRefreshView();
	}

	public void endSwitch() {
		listViewController.onRefreshComplete();
	}

	public void setHeadTitle(String title) {
		titleView.setText(title);
	}

	public void setData(ContribType type, ContribList list) {
		// The new data replaces what the list holds for the given type.
		listViewController.setData(type, list, 0);
	}

	public void updateRefreshTime() {
		listViewController.updateRefreshTime();
	}
}
