/*
 * Holder for one row of the community post list. It inflates its layout once and tags the root
 * with itself. The copy constructor makes a new holder over a recycled row's root and children and
 * retags the root, so the root's tag always names the holder bound last. setData fills the child
 * views from a ContribItem and points the four action buttons at the holder itself. onClick
 * dispatches by button; liking runs in a background LikeTask that checks the tag before redrawing.
 * The callback setters are optional: likeListener, commentCallback and deleteCallback are checked
 * for null, while shareCallback and blockUserCallback are passed on as they are.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.PostCommentItemViewFactory;

import java.util.List;

/**
 * Row of one community post (community_item): author, time, text, images, its latest comments and
 * the like, comment, share and more actions. The row view's tag is the holder bound last.
 */
public class CommunityItemView implements View.OnClickListener {

	/**
	 * What every row of one community screen shares.
	 */
	public static class Context {
		final String title;
		final AudioPlayMap players;
		final android.content.Context context;
		final ZhiyueModel zhiyueModel;
		final ZhiyueScopedImageFetcher imageFetcher;
		final DisplayMetrics metrics;
		final android.content.Context applicationContext;

		public Context(String title, AudioPlayMap players, Activity activity, ZhiyueModel zhiyueModel,
				ZhiyueScopedImageFetcher imageFetcher, DisplayMetrics metrics,
				android.content.Context applicationContext, ArticleContentTransform articleContentTransform) {
			this.title = title;
			this.players = players;
			// The activity is kept for inflating and dialogs; applicationContext is kept apart and
			// cast to ZhiyueApplication in onClick.
			this.context = activity;
			this.zhiyueModel = zhiyueModel;
			this.imageFetcher = imageFetcher;
			this.metrics = metrics;
			this.applicationContext = applicationContext;
		}

		public ZhiyueModel getZhiyueModel() {
			return zhiyueModel;
		}

		public AudioPlayMap getPlayers() {
			return players;
		}

		public android.content.Context getContext() {
			return context;
		}

		public DisplayMetrics getMetrics() {
			return metrics;
		}

		public android.content.Context getApplicationContext() {
			return applicationContext;
		}

		public String getTitle() {
			return title;
		}
	}

	/**
	 * Tag of a post image: the post and the image's index in it.
	 */
	public static class ImageViewTag {
		public final ContribItem contribItem;
		/**
		 * Zero-based index into the post's image infos, as set in setData.
		 */
		public final int offset;

		public ImageViewTag(ContribItem contribItem, int offset) {
			this.contribItem = contribItem;
			this.offset = offset;
		}
	}

	public interface LikeOnNotBindedListener {
		/** The user must log in first. */
		void onNotBind(ContribItem contribItem);

		/**
		 * Called after a like is cancelled successfully.
		 */
		void cancelLikeOnBind();

		/**
		 * Called after a like succeeds.
		 */
		void likeOnBind();
	}

	public interface DeleteCallback {
		void onDeleteSuccess(ContribItem item);
	}

	/**
	 * The child views of a row, kept when a recycled row gets a new holder.
	 */
	public static class Childs {
		final TextView author;
		final TextView time;
		final TextView text;
		final LinearLayout images;
		final LinearLayout comments;
		final Button like;
		final Button comment;
		final Button share;
		final Button more;

		/**
		 * The child lookups are done once per inflated row and shared by every holder later built
		 * over it.
		 */
		Childs(View root) {
			author = (TextView) root.findViewById(R.id.contrib_author);
			time = (TextView) root.findViewById(R.id.contrib_time);
			text = (TextView) root.findViewById(R.id.contrib_text);
			images = (LinearLayout) root.findViewById(R.id.contrib_images);
			comments = (LinearLayout) root.findViewById(R.id.contrib_comments);
			like = (Button) root.findViewById(R.id.btn_like);
			comment = (Button) root.findViewById(R.id.btn_comment);
			share = (Button) root.findViewById(R.id.btn_share);
			more = (Button) root.findViewById(R.id.btn_more);
		}

		public ViewGroup getImageViewGroup() {
			return images;
		}
	}

	final Context context;
	final PostCommentItemViewFactory commentFactory;
	final View root;
	final Childs childs;
	ContribItem item;
	LikeOnNotBindedListener likeListener;
	DeleteCallback deleteCallback;
	MoreDialog.BlockUserCallback blockUserCallback;
	VenderLoader.AnonymousCheckCallback commentCallback;
	ShareAction.WeiboNotBindOnShareCallback shareCallback;

	public CommunityItemView(Context context, int layoutRes, ViewGroup parent,
			PostCommentItemViewFactory commentFactory) {
		this.context = context;
		this.commentFactory = commentFactory;
		// The parent gives only layout params; the view is not attached here.
		this.root = LayoutInflater.from(context.context).inflate(layoutRes, parent, false);
		this.childs = new Childs(root);
		root.setTag(this);
	}

	/**
	 * Copies only the views and shared context. The post and all callbacks start null, so callers
	 * must set them again after rebinding.
	 */
	public CommunityItemView(CommunityItemView convertHolder) {
		this.context = convertHolder.context;
		this.commentFactory = convertHolder.commentFactory;
		this.root = convertHolder.root;
		this.childs = convertHolder.childs;
		// Retagging makes any older holder's LikeTask skip showLike for this row.
		root.setTag(this);
	}

	public View getRootView() {
		return root;
	}

	public Childs getChilds() {
		return childs;
	}

	/**
	 * Content clicks carry the post as the tag, image clicks an ImageViewTag.
	 */
	public void setData(ContribItem item, View.OnClickListener contentListener, View.OnClickListener imageListener) {
		// Kept for onClick and LikeTask, which act on the post bound at click time.
		this.item = item;
		childs.author.setText(item.getCreaterName());
		childs.time.setText(DateUtils.friendDate(item.getCreateTime()));
		childs.text.setText(item.getContent().getSummary());
		childs.text.setTag(item);
		childs.text.setOnClickListener(contentListener);

		// Old thumbnails from a recycled row are cleared before the new ones are added.
		childs.images.removeAllViews();
		List<ImageInfo> images = item.getContent().getImageInfos();
		// Thumbnails are a quarter of the screen width: on a 1080 px wide screen each is 270 × 270
		// with an 8 px right margin.
		int size = context.metrics.widthPixels / 4;
		// A null image list gives no thumbnails.
		for (int i = 0; images != null && i < images.size(); i++) {
			ImageView iv = new ImageView(context.context);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
			params.setMargins(0, 0, 8, 0);
			iv.setLayoutParams(params);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setTag(new ImageViewTag(item, i));
			iv.setOnClickListener(imageListener);
			childs.images.addView(iv);
			context.imageFetcher.loadImage(images.get(i).getImageId(), size, size, iv);
		}

		childs.comments.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(context.context);
		// Each comment gets a freshly inflated comment_list_item, filled by the factory with 2 as
		// its last argument.
		for (ArticleComment comment : item.getComments())
			childs.comments.addView(commentFactory.rebuild(
					inflater.inflate(R.layout.comment_list_item, childs.comments, false), comment, 2));
		// The comment area is hidden when the post has no comments.
		childs.comments.setVisibility(item.getComments().isEmpty() ? View.GONE : View.VISIBLE);

		childs.comment.setText("评论 " + item.getStat().getCommentCount());
		showLike();
		childs.like.setOnClickListener(this);
		childs.comment.setOnClickListener(this);
		childs.share.setOnClickListener(this);
		childs.more.setOnClickListener(this);
	}

	public void setLikeOnNotBindedCallback(LikeOnNotBindedListener likeListener) {
		this.likeListener = likeListener;
	}

	public void setMoreListener(DeleteCallback deleteCallback, MoreDialog.BlockUserCallback blockUserCallback) {
		this.deleteCallback = deleteCallback;
		this.blockUserCallback = blockUserCallback;
	}

	public void setCommentOnVenderCheckCallBack(VenderLoader.AnonymousCheckCallback commentCallback) {
		this.commentCallback = commentCallback;
	}

	public void setWeiboNotBindOnShareCallback(ShareAction.WeiboNotBindOnShareCallback shareCallback) {
		this.shareCallback = shareCallback;
	}

	private void showLike() {
		// The row may show another post by now.
		if (root.getTag() == this)
			childs.like.setText((item.getUserStat().getLike() == 1 ? "已赞 " : "赞 ") + item.getStat().getLikes());
	}

	@Override
	public void onClick(View v) {
		// Captured so the callbacks and tasks below act on this click's post even if setData
		// rebinds the holder meanwhile.
		final ContribItem item = this.item;
		ZhiyueModel model = context.zhiyueModel;
		boolean isNav = ((ZhiyueApplication) context.applicationContext).isNav();
		if (v == childs.like) {
			// Anonymous users are handed to likeListener instead of liking.
			VenderLoader.checkAnonymous(model, new VenderLoader.AnonymousCheckCallback() {
				@Override
				public void onNotAnonymous(Object obj) {
					new LikeTask(item).execute();
				}

				@Override
				public void onAnonymous(Object obj) {
					if (likeListener != null)
						likeListener.onNotBind(item);
				}
			}, item, isNav);
		} else if (v == childs.comment) {
			// Without a comment callback the comment button does nothing.
			if (commentCallback != null)
				VenderLoader.checkAnonymous(model, commentCallback, item, isNav);
		} else if (v == childs.share) {
			// Shares with the first image, offset 0, preselected.
			ShareAction.share(context.context, model, isNav, new ShareInfo(item.getId(), item.getShareUrl(), 0,
					item.getContent().getImageInfos()), shareCallback);
		} else if (v == childs.more) {
			new MoreDialog(context.context, model, item.getId(), item.getCreater(), item.getContent().getSummary(),
					item.getContent().getImageId(), new DestoryPostAsyncTask.Callback() {
						@Override
						public void handle(String contribId, ActionMessage result, Exception e) {
							// Deletion counts as done only with no exception, a result, and result
							// code 0; anything else shows a failure notice.
							if (e == null && result != null && result.getCode() == 0) {
								if (deleteCallback != null)
									deleteCallback.onDeleteSuccess(item);
							} else
								Notice.notice(context.context, "删除失败");
						}
					}, blockUserCallback).show();
		}
	}

	/**
	 * Likes the post, or cancels the like; on success the row, the like count and the "my likes"
	 * list follow.
	 */
	private class LikeTask extends AsyncTask<Void, Void, Boolean> {
		final ContribItem item;
		final boolean cancel;

		LikeTask(ContribItem item) {
			this.item = item;
			// The direction is fixed when the task is created: a post already liked, with like
			// equal to 1, is un-liked.
			this.cancel = item.getUserStat().getLike() == 1;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				Article article = item.toArticle();
				// The model call counts as a success only when it returns 0.
				return (cancel ? context.zhiyueModel.dislikeArticle(article)
						: context.zhiyueModel.likeArticle(article, false)) == 0;
			} catch (Exception e) {
				// Any exception is reported as a plain failure.
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean ok) {
			if (!ok) {
				Notice.notice(context.context, "操作失败");
				return;
			}
			// The article shares the post's user stat, which the model has just set; the managers
			// flip it from its old value and move the count and the "my likes" list with it.
			item.getUserStat().setLike(cancel ? 1 : 0);
			if (cancel)
				context.zhiyueModel.getContribManagers().cancelLikeContrib(item.getId());
			else
				context.zhiyueModel.getContribManagers().likeContrib(item.getId());
			showLike();
			// The listener hears only of successful changes, after the row has been redrawn.
			if (likeListener != null) {
				if (cancel)
					likeListener.cancelLikeOnBind();
				else
					likeListener.likeOnBind();
			}
		}
	}
}
