/*
 * Wraps the voice part of a comment: the play, pause and continue buttons, the progress bar, the
 * length label and an optional text reply. These are found once and kept in a holder, an
 * AudioView, stored as the view's tag. A new wrapper over the same view therefore reuses that
 * holder. Callers set the length and text here and use getView to wire up playback.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AudioView;

public class CommentAudioView {

	public class ViewHolder extends AudioView {
		TextView comment_text_voice_reply;// 文字评论的内容(语音评论主题部分)
	}

	ViewHolder viewHolder;

	public ViewHolder getView() {
		return viewHolder;
	}

	public CommentAudioView(View v) {
		Object tag = v.getTag();
		// Building a wrapper on every bind is cheap because of this tag reuse. Any tag already on
		// the view must be this ViewHolder, or the cast throws.
		if (tag == null) {
			viewHolder = new ViewHolder();
			viewHolder.comment_text_voice_reply = (TextView) v
					.findViewById(R.id.comment_text_voice_reply);
			viewHolder.playButton = (Button) v.findViewById(R.id.btn_play);
			viewHolder.pauseButton = (Button) v.findViewById(R.id.btn_pause);
			viewHolder.progressBar = (ProgressBar) v
					.findViewById(R.id.progressBar);
			viewHolder.continueButton = (Button) v.findViewById(R.id.btn_continue);
			viewHolder.audioSecond = (TextView) v.findViewById(R.id.comment_length);
			v.setTag(viewHolder);
		} else
			viewHolder = (ViewHolder) tag;

	}

	public void setAudioLength(long audioSecond) {
		viewHolder.setAudioLength(audioSecond);
	}

	public void setTextVoiceReply(String text) {
		// Passing -1 leaves the line cap and ellipsis as they were.
		setTextVoiceReply(text, -1);
	}

	public void setTextVoiceReply(String text, int limitedTextLine) {
		if (StringUtils.isNotBlank(text)) {
			viewHolder.comment_text_voice_reply.setVisibility(View.VISIBLE);
			viewHolder.comment_text_voice_reply.setText(text);
			// A negative limit keeps whatever max lines and ellipsis an earlier bind set.
			// CommentContentView always passes at least 1 here, because it normalizes the limit
			// first.
			if(limitedTextLine >= 0){
				viewHolder.comment_text_voice_reply.setMaxLines(limitedTextLine);
				viewHolder.comment_text_voice_reply.setEllipsize(TextUtils.TruncateAt.END);
			}
		} else {
			// A null or blank text hides the reply view, so a reused row shows no leftover text.
			viewHolder.comment_text_voice_reply.setVisibility(View.GONE);
		}
	}

}
