/*
 * Base for comment row factories. It holds the context, the model and the audio player map.
 * Subclasses supply rebuild and use two helpers that bind or reset the content area through
 * CommentContentView.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

public abstract class CommentItemViewFactoryBase {
	
	final Context context;
	final ZhiyueModel zhiyueModel;
	final AudioPlayMap players;

	public CommentItemViewFactoryBase(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super();
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.players = players;
	}

	public abstract View rebuild(View v, ArticleComment comment, int limitedTextLine);

	protected void initCommentContent(View v, ArticleComment comment, int limitedTextLine) {
		CommentContentView contentView = new CommentContentView(v, comment, limitedTextLine);
		// Only type 1 comments register playback, keyed by the comment id. The audio wrapper is
		// non-null here because CommentContentView creates it for every type other than 0.
		if(comment.getType() == 1){
			contentView.getCommentAudioView().getView().registePlayEvent(context, players, null, comment.getId(), false);
		}
	}

	protected void resetAudioState(View v, ArticleComment comment) {
		// The content area is rebound with limit -1, which becomes 10000, before its audio state
		// is reset. Resetting therefore also lifts any line cap set earlier.
		CommentContentView contentView = new CommentContentView(v, comment, -1);
		if(comment.getType() == 1){
			contentView.getCommentAudioView().getView().resetState();
		}
	}
}
