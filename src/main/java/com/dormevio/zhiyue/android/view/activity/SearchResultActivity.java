/*
 * Searches articles by the keyword in the edit box and lists the results a page at a time. search
 * trims the text, stores it in keyword and calls reload, which empties the rows and asks load for
 * the first page with a null offset. Each later page is asked for by the list's load-more
 * callback, with the next token of the last accepted page. load runs the request on an AsyncTask
 * and applies it in onPostExecute, so articles, next and keyword are only changed on the main
 * thread. A pulled refresh repeats the current keyword, and tapping a row opens its article
 * through ArticleJumper.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.model.meta.ArticleBvo;
import com.dormevio.zhiyue.android.api.model.meta.VoSearchResult;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 文章搜索: the results of a keyword a page at a time ("next" of a page, "-1" at the end); a result
 * opens its article.
 */
public class SearchResultActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	ZhiyueApplication application;
	ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * The rows the adapter shows: reload empties the list, and each accepted page appends to it.
	 */
	final List<ArticleBvo> articles = new ArrayList<ArticleBvo>();
	/**
	 * The keyword of the current search, and null until the first search; while it is null a pull
	 * to refresh only stops the spinner.
	 */
	String keyword;
	/**
	 * Token of the page after the last accepted one, taken from that page's result; the load-more
	 * listener passes it back as the offset.
	 */
	String next;
	BaseAdapter adapter;
	LoadMoreListView listView;
	EditText keywordEdit;

	/**
	 * Asks for the page after the last accepted one; once that page is handled, load sets the
	 * footer to no data, to no more data, or to this listener again.
	 */
	final LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			load(next);
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search_result);
		// Adds the swipe-back menu, which finishes this screen when it is swiped fully open.
		super.initSlidingMenu();
		application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return articles.size();
			}

			@Override
			public Object getItem(int position) {
				return articles.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused; a new row is inflated against the parent without being
				// attached, so it keeps the row layout's own params.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.in_article_item,
						parent, false);
				ArticleBvo article = articles.get(position);
				((TextView) v.findViewById(R.id.article_item_title)).setText(article.getTitle());
				((TextView) v.findViewById(R.id.article_item_time)).setText(DateUtils.dateFormat(article
						.getArticleTime() * 1000));
				// Rows are recycled, so the image frame's visibility is set for every row; a
				// reused row then never keeps the image frame of an earlier article.
				boolean hasImage = StringUtils.isNotBlank(article.getImageId());
				v.findViewById(R.id.img_frame).setVisibility(hasImage ? View.VISIBLE : View.GONE);
				if (hasImage) {
					ImageView img = (ImageView) v.findViewById(R.id.article_item_img);
					// The image is asked for at the width and height that the row layout gives the
					// ImageView.
					imageFetcher.loadImage(article.getImageId(), img.getLayoutParams().width,
							img.getLayoutParams().height, img);
				}
				return v;
			}
		};
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (keyword != null)
					reload();
				else
					listView.onRefreshComplete();
			}
		});
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The item is read through the parent rather than from articles, so the position
				// stays in the list view's own numbering, which also counts header rows.
				ArticleBvo article = (ArticleBvo) parent.getItemAtPosition(position);
				new ArticleJumper(application, SearchResultActivity.this, application.showAd())
						.gotoArticleAction(article.getId());
			}
		});
		keywordEdit = (EditText) findViewById(R.id.search_keyword);
		keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Every editor action, whatever its id, runs the search, and returning true
				// consumes it.
				search();
				return true;
			}
		});
	}

	private void search() {
		String text = keywordEdit.getText().toString().trim();
		// A blank keyword shows a notice and sends no request; the keyword and the rows already
		// shown stay as they are.
		if (text.length() == 0) {
			notice("请输入关键字");
			return;
		}
		ViewUtils.hideSoftInputMode(keywordEdit, this, true);
		keyword = text;
		reload();
	}

	private void reload() {
		// The old rows are cleared at once, so the previous keyword's results are not shown while
		// the first new page loads.
		articles.clear();
		adapter.notifyDataSetChanged();
		load(null);
	}

	/**
	 * A page that comes back for an older keyword is dropped.
	 */
	private void load(final String offset) {
		// The keyword is captured when the request starts. If "a" is searched and then "b" before
		// the page for "a" returns, kw is "a" while keyword is "b", and that page is dropped.
		final String kw = keyword;
		new AsyncTask<Void, Void, VoSearchResult>() {
			@Override
			protected VoSearchResult doInBackground(Void... params) {
				// Both failures are printed and turned into a null result, which onPostExecute
				// reports as a failed network connection.
				try {
					return application.getZhiyueModel().searchMoreArticles(kw, offset);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParserException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(VoSearchResult result) {
				// Only a first-page load stops the pull-to-refresh spinner, and it does so before
				// the keyword check, so a dropped page still ends the refresh.
				if (offset == null)
					listView.onRefreshComplete();
				if (!kw.equals(keyword))
					return;
				if (result != null) {
					// A result without items adds no rows, but its next token is still taken.
					if (result.getItems() != null)
						articles.addAll(result.getItems());
					next = result.getNext();
					adapter.notifyDataSetChanged();
				} else {
					notice(R.string.error_network_connection_fail);
				}
				// No rows gives the no-data footer, and a result whose next is blank or "-1" ends
				// the paging. Anything else offers load more again. If page 2 fails while 20 rows
				// are shown, the result is null, so load more stays on with the unchanged next
				// token and a new try asks for the same page.
				if (articles.isEmpty())
					listView.setNoData();
				else if (result != null && (StringUtils.isBlank(next) || "-1".equals(next)))
					listView.setNoMoreData();
				else
					listView.setMore(loadMoreListener);
			}
		}.execute();
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		// The right header button runs the same search as the keyboard action.
		search();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the image fetcher run its tasks fully again once the screen is visible.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// While the screen is paused, the image fetcher is told to exit its tasks early.
		imageFetcher.setExitTasksEarly(true);
	}
}
