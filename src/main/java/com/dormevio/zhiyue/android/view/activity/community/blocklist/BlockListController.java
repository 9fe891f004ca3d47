/*
 * Shows the users the current user blocked, in pages, and lets a button on each row unblock one.
 * Every query ends in the one callback: the first load, a pull, a header tap or a page request.
 * That callback stops both refresh indicators and hands the rows to show. show then picks the list
 * footer: no data, no more data, or a load-more hook that asks for the next page through the same
 * callback. A successful unblock redraws from the model's blocked-user list instead of querying
 * again.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * Loads and pages the users the current user blocked, and unblocks one from its row. The header
 * refresh and a pull reload from the server.
 */
public class BlockListController {

	final Activity activity;
	final RefreshView refreshView;
	final LoadMoreListView listView;
	final ZhiyueModel zhiyueModel;
	final AuthBlockList authBlockList;
	final Adapter adapter = new Adapter();

	public BlockListController(Activity activity, RefreshView refreshView, LoadMoreListView listView) {
		this.activity = activity;
		this.refreshView = refreshView;
		this.listView = listView;
		this.zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		this.authBlockList = new AuthBlockList(zhiyueModel);
		listView.setAdapter(adapter);
		// Starts in the empty state until the first query answers.
		listView.setNoData();
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> view) {
				authBlockList.queryNewBlockedUsers(ExcuteType.REMOTE, callback);
			}
		});
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap only starts the list's own refreshing; it runs no query here.
				listView.setRefreshing();
			}
		});
		// The first load uses REMOTE_FIRST, while a pull forces REMOTE.
		authBlockList.queryNewBlockedUsers(ExcuteType.REMOTE_FIRST, callback);
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor passes it to the first query.
	 */
	private final AuthBlockList.QueryCallback callback = new AuthBlockList.QueryCallback() {
		@Override
		public void beginQuery() {
			refreshView.setRefreshing();
		}

		@Override
		public void handle(AuthBlockList.QueryResult result) {
			refreshView.setNotRefreshing();
			listView.onRefreshComplete();
			if (result.e != null)
				Notice.notice(activity, "加载失败");
			// On failure the rows already shown stay, rather than being replaced by the result's
			// users.
			show(result.e != null ? adapter.users : result.users);
		}
	};

	private void show(List<BlockedUser> users) {
		adapter.users = users;
		adapter.notifyDataSetChanged();
		// Checked in order, so a null or empty list gives the empty state even if the model
		// reports more pages.
		if (users == null || users.isEmpty())
			listView.setNoData();
		else if (!zhiyueModel.getContribManagers().hasMoreBlockedUser())
			listView.setNoMoreData();
		else
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					authBlockList.queryMoreBlockedUsers(callback);
					return true;
				}
			});
	}

	private void unblock(final BlockedUser user) {
		authBlockList.removeBlockAuth(user.getId(), new AuthBlockList.CommitCallback() {
			@Override
			public void handle(AuthBlockList.CommitResult result) {
				// Counts as failed on an exception, a missing message, or any code other than 0.
				if (result.e != null || result.message == null || result.message.getCode() != 0) {
					Notice.notice(activity, "取消屏蔽失败。请稍后重试。");
				} else {
					Notice.notice(activity, "已取消屏蔽" + user.getName());
					show(zhiyueModel.getContribManagers().getBlockedUser());
				}
			}
		});
	}

	class Adapter extends BaseAdapter {
		List<BlockedUser> users;

		@Override
		public int getCount() {
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView != null ? convertView
					: activity.getLayoutInflater().inflate(R.layout.blocklist_item, parent, false);
			final BlockedUser user = users.get(position);
			((TextView) view.findViewById(R.id.user_name)).setText(user.getName());
			// Bound again on each getView, so a recycled row unblocks the user it now shows, not
			// the one it was first made for.
			view.findViewById(R.id.btn_unblock).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					unblock(user);
				}
			});
			return view;
		}
	}
}
