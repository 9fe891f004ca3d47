/*
 * Loads contribution messages into the list and keeps the list footer in step with the data. Every
 * load goes through one shared ContribMessageLoader.Callback. The constructor starts the first
 * load, pull-to-refresh starts a REMOTE load, and the footer's load-more starts a REMOTE_ONLY load
 * with the more flag set. On success the callback rebuilds the adapter's list from the result and
 * resets the footer. It also clears the contrib message count. On failure it only logs and shows a
 * notice. clear() empties the manager's messages and redraws from what the manager then returns.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.vip.CombineMessageUpdater;
import com.dormevio.zhiyue.android.view.ayncio.ContribMessageLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class ListViewController {

	private static final String TAG = "ListViewController";

	private final RefreshListener refreshListener = new RefreshListener();

	private final Context context;
	private final LoadMoreListView listView;
	private final RefreshView refreshView;
	private final ContribManagers contribManagers;
	private final ContribMessageAdapter adapter;
	private ContribMessageLoader.Callback loaderCallback;

	public ListViewController(Activity context, boolean haveNewMsg, LoadMoreListView listView, RefreshView refreshView, ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher, ContribMessageClickListener itemClickListener) {
		this.context = context;
		this.listView = listView;
		this.contribManagers = zhiyueModel.getContribManagers();

		this.refreshView = refreshView;

		// Shows the no-data footer until the first load completes, since no list exists yet.
		this.resetFooter(null);
		// The header refresh button shows the spinner and puts the list into its refreshing state.
		this.refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshView.setRefreshing();
				listView.setRefreshing();
			}
		});

		this.adapter = new ContribMessageAdapter(context, context.getLayoutInflater(), imageFetcher);
		this.adapter.setItemClickListener(itemClickListener);
		this.listView.setAdapter(adapter);
		this.listView.setOnRefreshListener(refreshListener);

		// Built once and shared by the first load, refresh, and load-more, so all three update the
		// views the same way.
		loaderCallback = create(zhiyueModel.getAppCountsManager());
		// When the caller reports new messages, the first load goes remote; otherwise local data
		// is tried first.
		new ContribMessageLoader(haveNewMsg ? ContentProviderTemplateMethod.ExcuteType.REMOTE : ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST,
				false, contribManagers, loaderCallback).execute();
	}

	/**
	 * The list is rebuilt from the manager after clearing, so it shows whatever the manager still
	 * returns.
	 */
	public void clear() {
		contribManagers.clearContribMessage();
		this.onGetNewData(contribManagers.getContribMessage());
	}

	private ContribMessageLoader.Callback create(final AppCountsManager appCountsManager) {
		return new ContribMessageLoader.Callback() {
			@Override
			public void handle(ContribMessageLoader.Result result) {
				// Both spinners are stopped before the result is checked, so a failed load also
				// ends the refreshing state.
				listView.onRefreshComplete();
				refreshView.setNotRefreshing();

				// A null message list counts as a failure even when no exception was set; the list
				// shown keeps its old data.
				if (result.e != null || result.contribMessageBvos == null) {
					Log.e(TAG, result.e);
					Notice.notice(context, "加载失败");
				} else {
					onGetNewData(result.contribMessageBvos);

					// The unread count is cleared only after a successful load.
					CombineMessageUpdater.clearCount(MessageCount.Type.contrib, ((ZhiyueApplication) context.getApplicationContext()), context);
				}
			}

			@Override
			public void onBeginLoad() {
				refreshView.setRefreshing();
			}
		};
	}

	private void onGetNewData(List<ContribMessageBvo> contribMessageBvos) {
		ContribMessageList newContribList = ContribMessageList.make(contribMessageBvos);
		this.adapter.resetContribList(newContribList);
		this.resetFooter(newContribList);
	}

	private void resetFooter(ContribMessageList messageList) {

		// A null or empty list shows the no-data text and installs no load-more listener.
		if (messageList == null || messageList.size() == 0) {
			listView.setNoData();
			return;
		}

		if (!contribManagers.hasMoreContribMessage()) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					// Returning true reports that a load has started; the result arrives through
					// the shared callback, which calls resetFooter again.
					new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, true, contribManagers, loaderCallback).execute();
					return true;
				}
			});
		}
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-to-refresh during load-more starts no load and just ends the refresh state at
			// once.
			if (!listView.isLoadingMore()) {
				new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, false, contribManagers, loaderCallback).execute();
			} else {
				listView.onRefreshComplete();
			}
		}
	}

}
