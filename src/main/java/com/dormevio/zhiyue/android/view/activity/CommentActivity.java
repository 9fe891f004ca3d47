/*
 * Shows one article's comments, starting from any comments passed in the intent and then reloading
 * them through the clip manager. Every fetch goes through load. A null cursor shows the header
 * spinner, fetches the first page and replaces the list, while a comment id fetches the following
 * page and appends to it. After each fetch the list footer is set to no data, no more data, or
 * load more. The input controller exists only for users who are not blocked, and the reply and
 * login-result paths depend on that.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.commen.ArticleCommentItemViewFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * All comments of an article or post, a page at a time (the next page starts after the last
 * comment's id), with the comment box; a tapped comment offers reply and report.
 */
public class CommentActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * Request code given to the comment box for its login step; onActivityResult matches it to
	 * call setSnsBindShow(false).
	 */
	private static final int REQUEST_LOGIN_FOR_COMMENT = 1;

	ZhiyueModel zhiyueModel;
	String articleId;
	/**
	 * Backs the adapter. It is only changed on the main thread, in onCreate and onPostExecute, and
	 * each change is followed by notifyDataSetChanged.
	 */
	final List<ArticleComment> comments = new ArrayList<ArticleComment>();
	/**
	 * Audio players of the list items, recycled on every pause.
	 */
	AudioPlayMap players = new AudioPlayMap();
	BaseAdapter adapter;
	LoadMoreListView listView;
	RefreshView refreshView;
	CommentInputViewController commentInputViewController;

	final LoadMoreListView.OnLoadMoreListener loadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
		@Override
		public boolean onLoadMore() {
			// setMore installs this listener only when comments is non-empty, so the last element
			// exists when paging starts.
			load(comments.get(comments.size() - 1).getId());
			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment);
		super.initSlidingMenu();
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		Intent intent = getIntent();
		articleId = CommentActivityFactory.getInputArticleId(intent);
		// Comments from the opener show at once; the load(null) at the end replaces them on
		// success and leaves them on failure.
		List<ArticleComment> input = CommentActivityFactory.getInputComments(intent);
		if (input != null)
			comments.addAll(input);

		final ArticleCommentItemViewFactory itemViewFactory = new ArticleCommentItemViewFactory(this, zhiyueModel,
				application.createScopedImageFetcher(), players, getLayoutInflater());
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return comments.size();
			}

			@Override
			public Object getItem(int position) {
				return comments.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Position serves as the id; the click handler gets the comment through
				// getItemAtPosition, not through this id.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return itemViewFactory.create(convertView, comments.get(position));
			}
		};
		listView = (LoadMoreListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-to-refresh and the header button both reload from the first page.
				load(null);
			}
		});
		refreshView = new RefreshView(findViewById(R.id.header_refresh), findViewById(R.id.header_progress));
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				load(null);
			}
		});

		// A blocked user gets no comment box and no reply item.
		final boolean userBlocked = CommentActivityFactory.getInputUserBlocked(intent);
		View footer = findViewById(R.id.footer);
		if (userBlocked) {
			footer.setVisibility(View.GONE);
		} else {
			CommentInputView inputView = new CommentInputView(footer, "", (ImageView) findViewById(R.id.start_record));
			// Built only in this branch, so the controller stays null for blocked users, and
			// onActivityResult checks for null.
			commentInputViewController = new CommentInputViewController(inputView, REQUEST_LOGIN_FOR_COMMENT, false,
					new CommentInputViewController.ReplyMeta("", articleId, null));
		}
		listView.getRefreshableView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ArticleComment comment = (ArticleComment) parent.getItemAtPosition(position);
				CommentItemClickDialog.create(CommentActivity.this, comment,
						userBlocked ? null : new CommentItemClickDialog.OnReplyClickListener() {
							@Override
							public void onReply(String replyId, String userName) {
								// The reply prefix is the msg_reply text, two spaces, "@ ", the
								// user name, then a full-width colon.
								String reply = getString(R.string.msg_reply) + "  @ " + userName + "：";
								commentInputViewController.beginReplyMeta(new CommentInputViewController.ReplyMeta(
										reply, articleId, replyId));
							}
						}).show();
			}
		});
		load(null);
	}

	/**
	 * preId null loads the first page again and replaces the list.
	 */
	private void load(final String preId) {
		// Only a full reload shows the header spinner, and only a full reload ends it and the
		// pull-to-refresh in onPostExecute.
		if (preId == null)
			refreshView.setRefreshing();
		new AsyncTask<Void, Void, List<ArticleComment>>() {
			@Override
			protected List<ArticleComment> doInBackground(Void... params) {
				try {
					// The third argument is 0 on every call. Either caught exception yields null,
					// which onPostExecute reports as a network failure.
					return zhiyueModel.getClipManager().getArticleComment(articleId, preId, 0);
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParserException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<ArticleComment> result) {
				// Both refresh indicators stop even when the fetch failed, so the header does not
				// stay spinning.
				if (preId == null) {
					refreshView.setNotRefreshing();
					listView.onRefreshComplete();
				}
				if (result != null) {
					// The list is cleared only after a successful first-page fetch, so a failed
					// refresh keeps the old comments.
					if (preId == null)
						comments.clear();
					comments.addAll(result);
					adapter.notifyDataSetChanged();
				} else {
					// A failure still reaches the footer logic. With comments left, result is
					// null, so setMore lets the user try the next page again.
					notice(R.string.error_network_connection_fail);
				}
				// An empty page means there is no more.
				if (comments.isEmpty())
					listView.setNoData();
				else if (result != null && result.isEmpty())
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN_FOR_COMMENT && commentInputViewController != null)
			commentInputViewController.setSnsBindShow(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		players.recycle();
	}
}
