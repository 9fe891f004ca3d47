/*
 * Shows a comment's content area as either the text or the voice sub-layout, chosen by comment
 * type, and fills the one that is shown. The two sub-layout roots are cached in a holder on the
 * view's tag. The wrapper made for the current bind is also stored in that holder, which is how
 * the getters find it later through root's tag. Type 0 is text; every other type uses the voice
 * layout.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

public class CommentContentView {

	final View root;
	
	public CommentContentView(View v, ArticleComment comment, int limitedTextLine) {
		root = v;
		Object tag = v.getTag();
		ViewHolder viewHolder;
		if (tag == null) {
			viewHolder = new ViewHolder();
			viewHolder.voiceRoot = v.findViewById(R.id.voice_field);
			viewHolder.textRoot = v.findViewById(R.id.text_field);
			v.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) tag;
		// A limit of zero or less becomes 10000, which in practice means no cap. For example, the
		// -1 passed by create ends up as 10000.
		if(limitedTextLine <= 0)
			limitedTextLine = 10000;

		// 语音评论
		View voice_field = viewHolder.voiceRoot;
		View text_field = viewHolder.textRoot;
		// Any type other than 0 takes the voice branch, although the base class registers playback
		// only for type 1.
		if (comment.getType() == 0) {
			// A new wrapper is made on each bind. The holder's field for the other type is not
			// cleared, so it may still hold a wrapper from an earlier bind.
			viewHolder.commentTextView = new CommentTextView(text_field);
			text_field.setVisibility(View.VISIBLE);
			voice_field.setVisibility(View.GONE);

			viewHolder.commentTextView.setText(comment.getText());
			viewHolder.commentTextView.setMaxLines(limitedTextLine);
		} else {
			viewHolder.commentAudioView = new CommentAudioView(voice_field);

			text_field.setVisibility(View.GONE);
			voice_field.setVisibility(View.VISIBLE);
			viewHolder.commentAudioView.setAudioLength(AudioRecorder
					.formatSecond(comment.getSecond()));
			viewHolder.commentAudioView.setTextVoiceReply(comment.getText(), limitedTextLine);
		}
	}
	
	/**
	 * Returns the text wrapper set by the latest text bind of this view, or null if the view has
	 * never been bound as text.
	 */
	public CommentTextView getCommentTextView(){
		Object tag = root.getTag();
		if(tag != null){
			ViewHolder viewHolder = (ViewHolder)tag;
			return viewHolder.commentTextView;
		}
		
		return null;
	}

	/**
	 * Returns the voice wrapper set by the latest voice bind of this view, or null if the view has
	 * never been bound as voice.
	 */
	public CommentAudioView getCommentAudioView(){
		Object tag = root.getTag();
		if(tag != null){
			ViewHolder viewHolder = (ViewHolder)tag;
			return viewHolder.commentAudioView;
		}
		
		return null;
	}
	
	public static class ViewHolder {
		View voiceRoot;
		View textRoot;
		CommentTextView commentTextView;
		CommentAudioView commentAudioView;
	}
	
}
