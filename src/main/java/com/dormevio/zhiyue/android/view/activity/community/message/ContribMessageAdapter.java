/*
 * Adapts a ContribMessageList whose entries are either comment messages (ContribMessageBvo) or
 * like messages (ContribLikeMessage) to list rows. getView branches on the runtime type of each
 * entry. The matching createView reuses the recycled row only when its tag holds the same holder
 * type, and otherwise inflates a new layout. A fresh holder is bound to the row each time, and
 * setView then fills it. Voice replies register play events on one AudioPlayMap shared by every
 * row of this adapter. resetContribList swaps in a whole new list and notifies the view.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;

public class ContribMessageAdapter extends BaseAdapter {

	/**
	 * Longest target text shown in a comment row, ellipsis included.
	 */
	private static final int LIMIT_SIZE = 150;

	private final Context context;
	private final LayoutInflater inflater;
	private final ZhiyueScopedImageFetcher scopedImageFetcher;
	private final Resources res;

	private ContribMessageList contribMessageList;
	private View.OnClickListener itemClickListener;
	/**
	 * One player map per adapter, so every voice row of this list shares the same playback state.
	 */
	private final AudioPlayMap players = new AudioPlayMap();

	public ContribMessageAdapter(Context context, LayoutInflater inflater, ZhiyueScopedImageFetcher scopedImageFetcher) {
		this.context = context;
		this.inflater = inflater;
		this.scopedImageFetcher = scopedImageFetcher;
		this.res = context.getResources();
	}

	public void setItemClickListener(View.OnClickListener itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	@Override
	public int getCount() {
		// Gives an empty list until resetContribList has been called.
		return contribMessageList == null ? 0 : contribMessageList.size();
	}

	@Override
	public Object getItem(int position) {
		return contribMessageList == null ? null : contribMessageList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycles the images of the old row before it is reused for another entry.
		ImageWorker.recycleImageViewChilds(convertView);

		// Any entry that is not a ContribMessageBvo is cast to ContribLikeMessage, so the list
		// must hold only these two types.
		Object object = contribMessageList.get(position);
		View view;
		if (object instanceof ContribMessageBvo) {
			view = createView((ContribMessageBvo) object, convertView);
			setView(view, (ContribMessageBvo) object);
			view.setOnClickListener(itemClickListener);
		} else {
			view = createView((ContribLikeMessage) object, convertView);
			setView(view, (ContribLikeMessage) object);
			view.setOnClickListener(itemClickListener);
		}

		ImageWorker.hasRecycledImageViewChilds(view);
		return view;
	}

	/**
	 * Replaces the list reference wholesale rather than merging, then tells the list view to
	 * redraw.
	 */
	public void resetContribList(ContribMessageList newContribList) {
		this.contribMessageList = newContribList;
		super.notifyDataSetChanged();
	}

	/**
	 * Rows are reused, so every optional field is first reset to hidden or empty and only the
	 * fields that apply to this message are turned back on.
	 */
	private void setView(final View view, ContribMessageBvo contribMessageBvo) {
		ContribCommentMessageViewHolder holder = (ContribCommentMessageViewHolder) view.getTag();
		holder.getAuthorText().setText(contribMessageBvo.getActionUser().getName());
		holder.getHeaderTime().setText(DateUtils.friendDate(contribMessageBvo.getTime()));

		if (StringUtils.isNotBlank(contribMessageBvo.getActionUser().getAvatar())) {
			scopedImageFetcher.loadImage(contribMessageBvo.getActionUser().getAvatar(), holder.getAuthorImage());
		}

		holder.getBorderTime().setVisibility(View.INVISIBLE);
		holder.getType().setVisibility(View.INVISIBLE);
		holder.getVoice().setVisibility(View.INVISIBLE);
		holder.getPostText().setText("");
		holder.getReplyText().setText("");

		// Replies to a comment read their context from getTarget(); every other type falls to the
		// post branch and reads getPost().
		if (ContribMessageType.TARGET == ContribMessageType.getByCode(contribMessageBvo.getType())) {
			holder.getCommentType().setText(res.getString(R.string.msg_reply_comment));
			// With no target text, the row shows the target's creation date in the border slot
			// instead.
			if (StringUtils.isBlank(contribMessageBvo.getTarget().getText())) {
				holder.getBorderTime().setVisibility(View.VISIBLE);
				holder.getType().setVisibility(View.VISIBLE);
				holder.getBorderTime().setText(DateUtils.dateFormat2(contribMessageBvo.getTarget().getCreateTime()));

			} else {
				// Only target text is cut to LIMIT_SIZE; post text in the other branch is shown in
				// full.
				holder.getPostText().setText(limit(contribMessageBvo.getTarget().getText()));
			}
			// A message without a comment keeps the voice field hidden and the reply text empty
			// from the reset above.
			if (contribMessageBvo.getComment() != null) {
				if (CommentBvoType.VOICE == CommentBvoType.getByCode(contribMessageBvo.getComment().getType())) {
					holder.getVoice().setVisibility(View.VISIBLE);
					// The voice length and id are the reply's own, as in the post branch below.
					holder.setAudioLength(AudioRecorder.formatSecond(contribMessageBvo.getComment().getSeconds()));
					holder.registePlayEvent(context, players, null, contribMessageBvo.getComment().getId(), false);
				} else {
					holder.getReplyText().setText(contribMessageBvo.getComment().getText());
				}
			}

		} else {

			holder.getCommentType().setText(res.getString(R.string.msg_reply_note));
			// A post with no text is shown by its image count and creation date; for example, 3
			// image ids fill msg_images with 3, and a null id list gives 0.
			if (StringUtils.isBlank(contribMessageBvo.getPost().getText())) {
				holder.getBorderTime().setVisibility(View.VISIBLE);
				holder.getType().setVisibility(View.VISIBLE);
				List<String> list = contribMessageBvo.getPost().getImageIds();
				int size = list == null ? 0 : list.size();
				holder.getType().setText(String.format(res.getString(R.string.msg_images), size));
				holder.getBorderTime().setText(DateUtils.dateFormat2(contribMessageBvo.getPost().getCreateTime()));

			} else {
				holder.getPostText().setText(contribMessageBvo.getPost().getText());
			}
			if (contribMessageBvo.getComment() != null) {
				if (CommentBvoType.VOICE == CommentBvoType.getByCode(contribMessageBvo.getComment().getType())) {
					holder.getVoice().setVisibility(View.VISIBLE);
					holder.setAudioLength(AudioRecorder.formatSecond(contribMessageBvo.getComment().getSeconds()));
					holder.registePlayEvent(context, players, null, contribMessageBvo.getComment().getId(), false);
				} else {
					holder.getReplyText().setText(contribMessageBvo.getComment().getText());
				}
			}
		}

	}

	/**
	 * Like rows show the like count and either the post text or, for a text-less post, an image
	 * count, its time, and a fixed post label.
	 */
	private void setView(final View view, ContribLikeMessage msgLike) {
		ContribLikeMessageViewHolder holder = (ContribLikeMessageViewHolder) view.getTag();

		holder.getBorderTime().setVisibility(View.INVISIBLE);
		holder.getType().setVisibility(View.INVISIBLE);

		holder.getLike().setText(String.format(res.getString(R.string.msg_like), msgLike.getNum()));
		if (StringUtils.isBlank(msgLike.getText())) {
			holder.getBorderTime().setVisibility(View.VISIBLE);
			holder.getType().setVisibility(View.VISIBLE);
			List<String> list = msgLike.getPost().getImageIds();
			int size = list == null ? 0 : list.size();
			holder.getType().setText(String.format(res.getString(R.string.msg_images), size));
			// Here the time is the like message's own time in friendly form, unlike the comment
			// branch, which uses the post's creation date.
			holder.getBorderTime().setText(DateUtils.friendDate(msgLike.getTime()));
			holder.getPost().setText(R.string.msg_post);
		} else {
			holder.getPost().setText(String.format(res.getString(R.string.msg_post_text), msgLike.getText()));
		}

	}

	/**
	 * The holder is new on every call even when the row is reused; setHolder rebinds its views and
	 * replaces the row's tag.
	 */
	private View createView(ContribMessageBvo contribMessageBvo, View convertView) {
		ContribCommentMessageViewHolder holder = new ContribCommentMessageViewHolder();
		holder.setContribMessageBvo(contribMessageBvo);

		View view = convertView;
		// The tag type check keeps a like row from being reused for a comment entry, since the two
		// layouts differ.
		if (convertView == null || !(convertView.getTag() instanceof ContribCommentMessageViewHolder)) {
			view = inflater.inflate(R.layout.msg_item_comment, null);
		}
		setHolder(holder, view);

		return view;
	}

	private View createView(ContribLikeMessage msgLike, View convertView) {
		ContribLikeMessageViewHolder holder = new ContribLikeMessageViewHolder();
		holder.setMsgLike(msgLike);

		View view = convertView;
		if (convertView == null || !(convertView.getTag() instanceof ContribLikeMessageViewHolder)) {
			view = inflater.inflate(R.layout.msg_item_like, null);
		}
		setHolder(holder, view);

		return view;
	}

	/**
	 * The audio fields are assigned directly because registePlayEvent needs the play, pause,
	 * continue, progress, and length views of this row.
	 */
	private void setHolder(ContribCommentMessageViewHolder holder, View view) {
		holder.setAuthorText((TextView) view.findViewById(R.id.text_author));
		holder.setHeaderTime((TextView) view.findViewById(R.id.header_time));
		holder.setAuthorImage((ImageView) view.findViewById(R.id.msg_item_img));
		holder.setReplyText((TextView) view.findViewById(R.id.replay_text));
		holder.setPostText((TextView) view.findViewById(R.id.post_text));
		holder.setBorderTime((TextView) view.findViewById(R.id.border_time));
		holder.setType((TextView) view.findViewById(R.id.type));
		holder.setVoice((LinearLayout) view.findViewById(R.id.voice_field));
		holder.audioSecond = (TextView) view.findViewById(R.id.comment_length);
		holder.playButton = (Button) view.findViewById(R.id.btn_play);
		holder.pauseButton = (Button) view.findViewById(R.id.btn_pause);
		holder.continueButton = (Button) view.findViewById(R.id.btn_continue);
		holder.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		holder.setCommentType((TextView) view.findViewById(R.id.comment_type));

		view.setTag(holder);
	}

	private void setHolder(ContribLikeMessageViewHolder holder, View view) {
		holder.setLike((TextView) view.findViewById(R.id.like));
		holder.setPost((TextView) view.findViewById(R.id.post));
		holder.setBorderTime((TextView) view.findViewById(R.id.border_time));
		holder.setBorderTime((TextView) view.findViewById(R.id.border_time));
		holder.setType((TextView) view.findViewById(R.id.type));
		view.setTag(holder);
	}

	/**
	 * Cuts long text to exactly LIMIT_SIZE characters: a 200-character string becomes its first
	 * 147 characters plus "...", 150 in all. Null gives "", and text of 150 or fewer characters is
	 * returned unchanged.
	 */
	private static String limit(String original) {

		if (original == null)
			return "";
		if (original.length() <= LIMIT_SIZE)
			return original;

		return original.substring(0, LIMIT_SIZE - 3) + "...";
	}

}
