/*
 * Drives a pull-to-refresh, load-more community list. It owns a CommunityAdapter and wires the
 * adapter's like, comment, share, content and image callbacks to activity launches. Pulling or
 * refresh() calls ContribListLoader.loadNew with LoaderCallback(true), which replaces the data and
 * stamps the refresh time. The load-more footer calls loadMore with LoaderCallback(false), which
 * rereads the list cached in the model. Every load reads curType, which setData sets.
 * curViewedContribItem remembers the item opened for a result, and the onActivityResult methods
 * apply the outcome to it and clear it.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribStat;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView.ImageViewTag;
import com.dormevio.zhiyue.android.view.activity.community.CommunityItemView.LikeOnNotBindedListener;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction.WeiboNotBindOnShareCallback;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader.Result;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.OnLoadMoreListener;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Higher-level controlling behavior for a community ListView.
 */
public class ListViewController {

	/**
	 * Called from setData only when position >= 0, that is after a fresh load; load-more results
	 * pass -1 and do not notify.
	 */
	public interface OnNewDataListener {
		void onNewData(ContribType type, ContribList list);
	}

	static final String TAG = "ListViewController";
	final LoadMoreListView listView;
	CommunityAdapter adapter;
	final CommunityItemView.Context context;
	final ContribListLoader contribListLoader;
	/**
	 * Null until setData runs, and read by refresh, every load and updateRefreshTime, so setData
	 * has to come before any of them.
	 */
	ContribType curType;
	final RefreshView refreshView;
	OnNewDataListener newDataListener;
	/**
	 * The share the user attempted without a bound account, kept so it can be replayed once
	 * binding returns.
	 */
	ShareInfo info4BindSnsForShare;
	/**
	 * Set just before an article is opened for a result, so the result handlers know which row to
	 * delete or whose author to block.
	 */
	ContribItem curViewedContribItem;

	public ListViewController(LoadMoreListView listView, ContribListLoader contribListLoader,
			CommunityItemView.Context context, RefreshView refreshView) {
		this.listView = listView;
		this.contribListLoader = contribListLoader;
		this.context = context;
		this.refreshView = refreshView;
		// The adapter starts with no list; callbacks are installed before it is attached, and
		// resetFooter(null) shows the no-data footer until setData supplies a list.
		adapter = new CommunityAdapter(null, context);
		initAdapter();
		this.listView.setAdapter(adapter);
		resetFooter(null);
	}

	public ContribType getCurType() {
		return curType;
	}

	public void setNewDataListener(OnNewDataListener newDataListener) {
		this.newDataListener = newDataListener;
	}

	/**
	 * Removes the last opened item and hides its author's posts, then forgets the item; does
	 * nothing if no item was recorded.
	 */
	public void onActivityResultBothDeleteAndUserBlocked() {
		if (adapter != null && curViewedContribItem != null) {
			adapter.onDeleted(curViewedContribItem);
			adapter.onUserBlocked(curViewedContribItem.getCreater());
			curViewedContribItem = null;
		}
	}

	public void onActivityResultContribDeleted() {
		if (adapter != null && curViewedContribItem != null) {
			adapter.onDeleted(curViewedContribItem);
			curViewedContribItem = null;
		}
	}

	public void onActivityResultUserBlocked() {
		if (adapter != null && curViewedContribItem != null) {
			adapter.onUserBlocked(curViewedContribItem.getCreater());
			curViewedContribItem = null;
		}
	}

	public void onActivityResultNoChanged() {
		curViewedContribItem = null;
	}

	/**
	 * Reopens ShareActivity with the stored share after the account-binding screen returns.
	 */
	public void onActivityResultBindSnsForShare() {
		if (info4BindSnsForShare != null) {
			ShareActivity.start(context.context, info4BindSnsForShare.getArticleId(),
					info4BindSnsForShare.getShareUrl(), info4BindSnsForShare.getShareImageIndex(),
					info4BindSnsForShare.getCandidateImages());
		}
	}

	private void initAdapter() {
		adapter.setLikeOnNotBindedCallback(new LikeOnNotBindedListener() {

			@Override
			public void onNotBind(ContribItem contribItem) {
				// Likes need a logged-in account, so login is started for a result with
				// REQUEST_LOGIN_FOR_LIKE_FLAG.
				VipLoginActivity.startForResult((Activity) context.context, CommunityActivity.REQUEST_LOGIN_FOR_LIKE_FLAG);
			}

			@Override
			public void cancelLikeOnBind() {
				// In the MYLIKE view an unlike changes what should be listed, so the rows are
				// redrawn and the footer is recomputed from the model's current list.
				if (curType == ContribType.MYLIKE) {
					adapter.notifyDataSetChanged();
					ContribList list = context.getZhiyueModel().getContribManagers().getContribList(curType);
					if (list != null)
						resetFooter(list);
				}
			}

			@Override
			public void likeOnBind() {
			}

		});

		adapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onNotAnonymous(Object contribItem) {
				ContribItem item = (ContribItem) contribItem;
				List<ArticleComment> comments = item.getComments();
				UserStat userStat = item.getUserStat();
				String articleId = item.getId();
				ContribStat stat = item.getStat();
				// The last argument is true when getBlocked() is non-zero, passing the item's
				// blocked state to the comment screen.
				CommentActivityFactory.start(context.context, comments, userStat, articleId, stat,
						item.getBlocked() != 0);
			}

			@Override
			public void onAnonymous(Object contribItem) {
				// Anonymous users get the same comment screen as everyone else.
				onNotAnonymous(contribItem);
			}

		});

		adapter.setWeiboNotBindOnShareCallback(new WeiboNotBindOnShareCallback() {

			@Override
			public void onNotBind(ShareInfo info) {
				// Stored before the settings screen starts so onActivityResultBindSnsForShare can
				// resume this share.
				info4BindSnsForShare = info;
				SettingSNSConnectionActivity.startForResult((Activity) context.context, CommunityActivity.REQUEST_BIND_SNS_FOR_SHARE_FLAG);
			}
		});

		adapter.setContentOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The adapter tags each content view with its ContribItem.
				ContribItem contribItem = (ContribItem) v.getTag();
				Article a = contribItem.toArticle();
				Log.d(TAG, "article = " + a);
				if (a != null) {
					CardMetaAtom cardAtom = new CardMetaAtom(a.getItemId(), a, null);
					int action = a.getAction();
					String articleTitle = a.getTitle();
					boolean needLike = a.getLikeAble() == 1;
					boolean needShare = a.getShare() == 1;
					boolean showLink = false;
					// Commenting is offered only for items whose blocked flag is 0; links and ads
					// are always off, the more menu always on.
					boolean needComment = contribItem.getBlocked() == 0;
					boolean needAd = false;
					boolean needMore = true;
					curViewedContribItem = contribItem;
					ArticleActivityFactory.startForResult((Activity) context.context, articleTitle, cardAtom,
							needLike, needShare, showLink, needComment, needAd,
							needMore, action, CommunityActivity.REQUEST_VIEW_COMMUNITY_FLAG);
				}
			}
		});

		adapter.setImageOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The tag carries both the item and the index of the tapped image, so the viewer
				// opens at that image.
				ImageViewTag tag = (ImageViewTag) v.getTag();
				ContribItem contribItem = tag.contribItem;
				List<ImageInfo> images = contribItem.getContent().getImageInfos();
				if (images != null && images.size() > 0) {
					// Each image id becomes a URL built with the screen width in pixels, in the
					// same order as the item's images; nothing opens when the item has none.
					List<String> imageUrls = new ArrayList<String>(images.size());
					for (ImageInfo imgInfo : images)
						imageUrls.add(ZhiyueUrl.genImageUrlString(imgInfo.getImageId(),
								context.getMetrics().widthPixels, 0));
					ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
					// Sharing inside the viewer is allowed unless the app's share setting is
					// ALL_CLOSE.
					boolean shareEnabled = app.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE;
					ImgViewerActivityFactory.start(context.context, imageUrls, tag.offset, contribItem.getId(),
							contribItem.getTitle(), contribItem.getShareUrl(), shareEnabled);
				}
			}

		});

	}

	/**
	 * The pull listener is removed while a programmatic refresh runs so that a pull cannot start a
	 * second load. onRefreshComplete, setData or a failed load restores it.
	 */
	public void setRefreshView() {
		listView.setNoData();
		listView.setOnRefreshListener((OnRefreshListener<ListView>) null);
		listView.setRefreshing();
		refreshView.setRefreshing();
	}

	/**
	 * Undoes setRefreshView and puts a fresh pull listener back.
	 */
	public void onRefreshComplete() {
		refreshView.setNotRefreshing();
		listView.onRefreshComplete();
		listView.setOnRefreshListener(new RefreshListener());
	}

	/**
	 * Swaps the rows and footer without touching curType or the pull listener.
	 */
	public void resetContrib(ContribList list) {
		adapter.resetContribList(list);
		resetFooter(list);
	}

	/**
	 * Reads the stored time for curType's name, sets it to now, saves it back and shows it as the
	 * pull header's label.
	 */
	public void updateRefreshTime() {
		ZhiyueApplication app = (ZhiyueApplication) context.applicationContext;
		LastUpdateTime updateTime = app.grabClipLastUpdateTime(curType.name());
		updateTime.setTime(System.currentTimeMillis());
		app.restoreLastUpdateTimes(updateTime);
		listView.getLoadingLayoutProxy().setLastUpdatedLabel(updateTime.toString());
	}

	/**
	 * Also reinstalls the pull listener, ending the suppression from setRefreshView. position 0
	 * scrolls to the top and notifies newDataListener; -1 keeps the scroll position.
	 */
	public void setData(ContribType contribType, ContribList list, int position) {
		this.curType = contribType;
		adapter.resetContribList(list);
		listView.setOnRefreshListener(new RefreshListener());
		resetFooter(list);
		if (position >= 0) {
			listView.setSelection(position);
			if (newDataListener != null) {
				newDataListener.onNewData(contribType, list);
			}
		}
	}

	public void refresh() {
		setRefreshView();
		// The refreshing state is shown first so the pull listener is already gone when the remote
		// load starts.
		contribListLoader.loadNew(ExcuteType.REMOTE, curType, new LoaderCallback(true));
	}

	class RefreshListener implements OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull during load-more is closed at once rather than starting a second, overlapping
			// load.
			if (!listView.isLoadingMore()) {
				contribListLoader.loadNew(ExcuteType.REMOTE, curType, new LoaderCallback(true));
			} else
				listView.onRefreshComplete();
		}
	}

	class LoaderCallback implements ContribListLoader.Callback {

		/**
		 * true replaces the list on success; false handles a load-more page.
		 */
		final boolean loadNew;

		public LoaderCallback(boolean loadNew) {
			this.loadNew = loadNew;
		}

		@Override
		public void handle(ExcuteType loadType, Result result) {
			// The indicators are cleared for every outcome, success or failure, before branching.
			refreshView.setNotRefreshing();
			listView.onRefreshComplete();
			if (result.e != null) {
				Notice.notice(context.context, result.e.getMessage());
				// A refresh() took the pull listener away; a pull can try again.
				listView.setOnRefreshListener(new RefreshListener());
			} else {
				if (loadNew) {
					updateRefreshTime();
					// A fresh load lands at position 0, so the list scrolls to the top and the
					// listener hears of it.
					setData(curType, result.contribList, 0);
				} else {
					// count is the number of items the page added. When it is above 0 the list is
					// reread from the model's contrib managers instead of the result and set with
					// -1; when it is 0 the footer switches to no more data.
					if (result.count > 0) {
						ContribList list = context.getZhiyueModel().getContribManagers().getContribList(curType);
						if (list != null) {
							setData(curType, list, -1);
						}
					} else {
						listView.setNoMoreData();
					}
				}
			}
		}

		@Override
		public void onBeginLoadContrib() {
			refreshView.setRefreshing();
		}
	}

	/**
	 * Picks one of three footer states: null or empty shows no data, a list flagged noMore shows
	 * the end, and any other list installs a load-more listener.
	 */
	private void resetFooter(ContribList contribList) {
		if (contribList != null) {
			if (contribList.size() == 0)
				listView.setNoData();
			else if (contribList.noMore()) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						// Returns false and loads nothing while a refresh or another load-more is
						// running, so at most one loadMore from here is in flight.
						boolean shouldToDoLoad = !listView.isRefreshing() && !listView.isLoadingMore();
						if (shouldToDoLoad)
							contribListLoader.loadMore(curType, new LoaderCallback(false));
						return shouldToDoLoad;
					}
				});
			}
		} else {
			listView.setNoData();
		}
	}
}
