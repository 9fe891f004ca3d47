/*
 * Holds the views of one comment-message row together with the message it shows, so an adapter can
 * reach them without looking them up again; the voice playback widgets come from AudioView.
 * ContribMessageClickListener replies only when a row's tag is an instance of this class, and it
 * reads the message through getContribMessageBvo. So the holder must be set as the row's tag, with
 * the message set on it, for a reply to work.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.view.widget.AudioView;

/**
 * The views of a msg_item_comment row and the message it shows; the voice widgets are AudioView's.
 */
public class ContribCommentMessageViewHolder extends AudioView {
	/**
	 * Null until setContribMessageBvo is called; in that case the click listener passes null on to
	 * onReply.
	 */
	private ContribMessageBvo contribMessageBvo;
	private TextView authorText;
	private TextView headerTime;
	private TextView replyText;
	private TextView postText;
	private TextView borderTime;
	private TextView type;
	private TextView commentType;
	private ImageView authorImage;
	private LinearLayout voice;

	public ContribMessageBvo getContribMessageBvo() {
		return contribMessageBvo;
	}

	/**
	 * Call on every bind, since a recycled row otherwise keeps its earlier message.
	 */
	public void setContribMessageBvo(ContribMessageBvo contribMessageBvo) {
		this.contribMessageBvo = contribMessageBvo;
	}

	public TextView getAuthorText() {
		return authorText;
	}

	public void setAuthorText(TextView authorText) {
		this.authorText = authorText;
	}

	public TextView getHeaderTime() {
		return headerTime;
	}

	public void setHeaderTime(TextView headerTime) {
		this.headerTime = headerTime;
	}

	public TextView getReplyText() {
		return replyText;
	}

	public void setReplyText(TextView replyText) {
		this.replyText = replyText;
	}

	public TextView getPostText() {
		return postText;
	}

	public void setPostText(TextView postText) {
		this.postText = postText;
	}

	public TextView getBorderTime() {
		return borderTime;
	}

	public void setBorderTime(TextView borderTime) {
		this.borderTime = borderTime;
	}

	public TextView getType() {
		return type;
	}

	public void setType(TextView type) {
		this.type = type;
	}

	public TextView getCommentType() {
		return commentType;
	}

	public void setCommentType(TextView commentType) {
		this.commentType = commentType;
	}

	public ImageView getAuthorImage() {
		return authorImage;
	}

	public void setAuthorImage(ImageView authorImage) {
		this.authorImage = authorImage;
	}

	public LinearLayout getVoice() {
		return voice;
	}

	public void setVoice(LinearLayout voice) {
		this.voice = voice;
	}
}
