/*
 * Loads portal apps through PortalAppsManager on AppsLoader tasks and shows them in a single list.
 * The first page loads on create, on show all and on pull-to-refresh, and further pages come from
 * the footer; search results replace the list, and bookmarks are shown directly without a task.
 * Each loader's onPostExecute stops the pull spinner, then reports the error or calls show, which
 * rebuilds the list, sets the footer and refreshes the search suggestions from the manager. A row
 * opens its app by switching the application to that id before starting the splash.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.PortalApps;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用广场: lists the portal apps page by page, searches them and keeps bookmarks (stored locally
 * only). Opening an app switches the application to it and starts its splash; whenever this screen
 * is created or shows again the application is back on the default app.
 */
public class AppSquareActivity extends ZhiyueActivity implements View.OnClickListener,
		LoadMoreListView.OnLoadMoreListener {
	/**
	 * Passed as a string to getNew and getMore as the page size.
	 */
	static final String PAGE_SIZE = "20";

	ZhiyueApplication application;
	PortalAppsManager portalAppsManager;
	LoadMoreListView listView;
	AutoCompleteTextView searchView;
	/**
	 * What the list shows now; show replaces its content.
	 */
	final List<AppInfo> apps = new ArrayList<AppInfo>();

	final BaseAdapter adapter = new BaseAdapter() {
		public int getCount() {
			return apps.size();
		}

		public Object getItem(int position) {
			return apps.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Listeners are set once, when a row is inflated; the tags, updated on every bind,
			// tell onClick which app a row stands for.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.app_square_item, parent, false);
				convertView.setOnClickListener(AppSquareActivity.this);
				convertView.findViewById(R.id.square_app_mark).setOnClickListener(AppSquareActivity.this);
			}
			AppInfo info = apps.get(position);
			convertView.setTag(info);
			((TextView) convertView.findViewById(R.id.square_app_name)).setText(info.getId());
			CheckBox mark = (CheckBox) convertView.findViewById(R.id.square_app_mark);
			mark.setTag(info);
			// setChecked does not fire the click listener, so rebinding a row does not change its
			// bookmark.
			mark.setChecked(info.isMarked());
			return convertView;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		application = (ZhiyueApplication) getApplication();
		// Before the theme and the model are taken from the current app.
		application.reset2DefaultAppId();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_square);
		((TextView) findViewById(R.id.header_title)).setText(application.getAppChName());
		portalAppsManager = application.getZhiyueModel().getPortalAppsManager();
		searchView = (AutoCompleteTextView) findViewById(R.id.square_search);
		listView = (LoadMoreListView) findViewById(R.id.square_list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh uses REMOTE, while create and show all use LOCAL_FIRST.
				loadNew(ExcuteType.REMOTE);
			}
		});
		loadNew(ExcuteType.LOCAL_FIRST);
	}

	/**
	 * Back from a sub app (its exit, its home button or the back key): the sub app is left here.
	 */
	@Override
	protected void onResume() {
		// Called before super, as in onCreate.
		application.reset2DefaultAppId();
		super.onResume();
	}

	public void onSetting(View v) {
		startActivity(new Intent(this, AppSquareSettingActivity.class));
	}

	public void onShowAll(View v) {
		loadNew(ExcuteType.LOCAL_FIRST);
	}

	public void onShowBookmarks(View v) {
		// Bookmarks are copied and shown as a single page, with a no-more footer.
		show(new ArrayList<AppInfo>(portalAppsManager.grabBookMarks().getItems()), false);
	}

	/**
	 * A blank keyword shows all apps again.
	 */
	public void onSearch(View v) {
		final String keyword = searchView.getText().toString().trim();
		if (StringUtils.isBlank(keyword)) {
			onShowAll(v);
			return;
		}
		new AppsLoader() {
			@Override
			List<AppInfo> load() throws Exception {
				// Search results do not page, so more stays false and the footer shows no more.
				return portalAppsManager.searchApp(keyword, null);
			}
		}.execute();
	}

	/**
	 * The star toggles the bookmark; the row opens the app.
	 */
	@Override
	public void onClick(View v) {
		AppInfo info = (AppInfo) v.getTag();
		// The checkbox is already toggled when the click arrives, so its new state chooses
		// bookmark or unBookmark; the bookmarks are then written out.
		if (v instanceof CheckBox) {
			if (((CheckBox) v).isChecked())
				portalAppsManager.bookmark(info);
			else
				portalAppsManager.unBookmark(info);
			portalAppsManager.flushBookmarks();
		} else {
			// The application switches to the chosen app before its splash starts; onResume
			// switches back.
			application.reset2App(info.getId());
			startActivity(new Intent(this, SplashActivity.class));
		}
	}

	@Override
	public boolean onLoadMore() {
		new AppsLoader() {
			@Override
			List<AppInfo> load() throws Exception {
				// getMore extends the manager's portal list, and page then shows that whole list.
				portalAppsManager.getMore(PAGE_SIZE);
				return page(portalAppsManager.getPortalApps());
			}
		}.execute();
		// The request is always accepted.
		return true;
	}

	private void loadNew(final ExcuteType type) {
		new AppsLoader() {
			@Override
			List<AppInfo> load() throws Exception {
				return page(portalAppsManager.getNew(type, PAGE_SIZE));
			}
		}.execute();
	}

	/**
	 * An empty result shows no data whatever more says.
	 */
	private void show(List<AppInfo> list, boolean more) {
		apps.clear();
		if (list != null)
			apps.addAll(list);
		adapter.notifyDataSetChanged();
		if (apps.isEmpty())
			listView.setNoData();
		else if (more)
			listView.setMore(this);
		else
			listView.setNoMoreData();
		// 搜索提示
		searchView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line,
				portalAppsManager.getSearchFilter()));
	}

	/**
	 * Loads apps off the UI thread, then shows them; only the portal list pages on.
	 */
	abstract class AppsLoader extends AsyncTask<Void, Void, List<AppInfo>> {
		/**
		 * Set by page on the background thread and read in onPostExecute; it stays false for
		 * loaders that do not page.
		 */
		boolean more;
		/**
		 * The failure thrown by load, if any; the result is then null.
		 */
		Exception e;

		abstract List<AppInfo> load() throws Exception;

		/**
		 * All portal apps loaded so far; more until the cursor is "-1".
		 */
		List<AppInfo> page(PortalApps portalApps) {
			if (portalApps == null)
				return null;
			// A cursor of "-1" turns more off; any other value, null included, leaves paging on.
			more = !"-1".equals(portalApps.getNext());
			return new ArrayList<AppInfo>(portalApps.items());
		}

		@Override
		protected List<AppInfo> doInBackground(Void... params) {
			try {
				return load();
			} catch (Exception e) {
				this.e = e;
				return null;
			}
		}

		@Override
		protected void onPostExecute(List<AppInfo> result) {
			// The spinner is stopped for every loader, including those that did not start from a
			// pull.
			listView.onRefreshComplete();
			if (e instanceof NetworkUnusableException)
				Notice.notifyNetWorkUnusable(AppSquareActivity.this);
			else if (e != null)
				Notice.notice(AppSquareActivity.this, "获取应用失败");
			else
				show(result, more);
		}
	}
}
