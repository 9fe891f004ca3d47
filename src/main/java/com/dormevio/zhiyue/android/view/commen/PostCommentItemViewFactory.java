package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

/**
 * Binds the comment rows under a community post (comment_list_item): user name, time and the text
 * or voice content. It has no image fetcher, so avatar and source icon are hidden.
 */
public class PostCommentItemViewFactory extends CommentItemViewFactoryBase {

	public PostCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super(context, zhiyueModel, players);
	}

	/**
	 * The avatar and source icon are hidden on every bind, so a reused row never keeps them
	 * visible. The same view is returned.
	 */
	@Override
	public View rebuild(View v, ArticleComment comment, int limitedTextLine) {
		v.findViewById(R.id.user_avatar).setVisibility(View.GONE);
		v.findViewById(R.id.user_icon).setVisibility(View.GONE);
		((TextView) v.findViewById(R.id.user_name)).setText(comment.getUserName());
		((TextView) v.findViewById(R.id.comment_time)).setText(DateUtils.friendDate(comment.getCreateTime()));
		// limitedTextLine is passed unchanged to the base class's content binding.
		initCommentContent(v.findViewById(R.id.comment_field), comment, limitedTextLine);
		return v;
	}
}
