/*
 * Binds one article comment to a comment list row. create inflates the row layout when no row is
 * reused, and rebuild fills it. The row's child views are looked up once and cached in a holder
 * stored as the row's tag. rebuild fills in the user name, the source badge, a friendly time and
 * the avatar, then hands the content area to the base class, which sets it up as text or voice.
 * resetAudioState reaches that same content area through the cached holder, so it works only on a
 * row that rebuild has already bound.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

public class ArticleCommentItemViewFactory extends CommentItemViewFactoryBase {

	final ZhiyueScopedImageFetcher imageFetcher;

	final LayoutInflater inflater;

	public ArticleCommentItemViewFactory(Context context,
			ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher,
			AudioPlayMap players, LayoutInflater inflater) {
		super(context, zhiyueModel, players);
		this.imageFetcher = imageFetcher;
		this.inflater = inflater;
	}

	@Override
	public View rebuild(View v, ArticleComment comment, int limitedTextLine) {
		// Image children are recycled before any rebinding, and this is paired with the
		// hasRecycledImageViewChilds call just before returning.
		ImageWorker.recycleImageViewChilds(v);
		ViewHolder viewHolder = null;
		Object tag = v.getTag();
		// The first bind caches the lookups in the tag, so later binds of a reused row skip
		// findViewById. Any tag already set must be this ViewHolder, or the cast below throws.
		if (tag == null) {
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) v.findViewById(R.id.user_avatar);
			viewHolder.userNameView = (TextView) v.findViewById(R.id.user_name);
			viewHolder.sns_source = (ImageView) v.findViewById(R.id.user_icon);
			viewHolder.commentTimeView = (TextView) v
					.findViewById(R.id.comment_time);
			viewHolder.commentContentView = v.findViewById(R.id.comment_field);
			v.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) tag;

		viewHolder.userNameView.setText(comment.getUserName());
		// The layout may have no user_icon view, so the badge is handled only when it was found.
		if (viewHolder.sns_source  != null) {
			// Prefixing "" turns a null source into the string "null", so equalsIgnoreCase never
			// throws and simply matches neither tag.
			if (("" + comment.getSource())
					.equalsIgnoreCase(Vender.SINA_WEIBO_TAG)) {
				viewHolder.sns_source
						.setImageResource(R.drawable.sns_small_sinaweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else if (("" + comment.getSource())
					.equalsIgnoreCase(Vender.TENGXUN_WEIBO_TAG)) {
				viewHolder.sns_source
						.setImageResource(R.drawable.sns_small_qqweibo);
				viewHolder.sns_source.setVisibility(View.VISIBLE);
			} else {
				// The badge must be hidden explicitly, because a reused row may still show the
				// badge of the comment it held before.
				viewHolder.sns_source.setVisibility(View.GONE);
			}
		}
		viewHolder.commentTimeView.setText(DateUtils.friendDate(comment
				.getCreateTime()));
		// A blank or null image id falls back to the default avatar. Setting it explicitly
		// replaces the image left over from the previous comment.
		if (StringUtils.isNotBlank(comment.getUserImageId()))
			imageFetcher.loadImage(comment.getUserImageId(), 0, 0,
					viewHolder.avatarView);
		else
			viewHolder.avatarView.setImageResource(R.drawable.default_avatar_v1);

		super.initCommentContent(viewHolder.commentContentView, comment,
				limitedTextLine);

		ImageWorker.hasRecycledImageViewChilds(v);

		return v;
	}

	@Override
	public void resetAudioState(View v, ArticleComment comment) {
		// A row that was never bound has no tag, so there is no audio state to reset and the
		// method returns early.
		ViewHolder viewHolder = null;
		Object tag = v.getTag();
		if (tag != null) {
			viewHolder = (ViewHolder) tag;
		}else {
			return;
		}
		super.resetAudioState(viewHolder.commentContentView, comment);
	}

	/**
	 * A line limit of -1 means uncapped: CommentContentView turns any value of 0 or less into
	 * 10000.
	 */
	public View create(View convertView, ArticleComment comment) {
		View v = null;
		if (convertView == null)
			v = inflater.inflate(R.layout.comment_list_item, null);
		else
			v = convertView;
		return rebuild(v, comment, -1);
	}

	/**
	 * Holds the row's child views, found once per row and kept in the row's tag.
	 */
	private class ViewHolder {
		ImageView avatarView; // 头像
		TextView userNameView; // 用户名
		ImageView sns_source; // 用户来源
		TextView commentTimeView; // 时间
		View commentContentView; // 评论内容
	}

}
