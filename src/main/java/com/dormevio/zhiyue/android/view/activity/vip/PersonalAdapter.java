/*
 * Backs a personal-center list whose rows all have one kind, fixed by a Type given at
 * construction: liked articles, the user's own comments, replies to the user, or messages. getView
 * reuses a recycled row only when it carries a holder tag; otherwise createView inflates the
 * layout for the type. It then casts the item to the matching model and lets that holder bind it.
 * Row taps open a reply/view/cancel dialog for reply comments, or jump to the linked article
 * through one shared ArticleJumper. The backing list is the caller's object: append grows it in
 * place, setList swaps it, and both refresh the view.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.personal.ArticleJumpable;
import com.dormevio.zhiyue.android.model.meta.personal.CommentMessage;
import com.dormevio.zhiyue.android.model.meta.personal.LikedArticle;
import com.dormevio.zhiyue.android.model.meta.personal.Message2Me;
import com.dormevio.zhiyue.android.model.meta.personal.MyCommentBvo;
import com.dormevio.zhiyue.android.utils.ArticleJumper;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class PersonalAdapter extends BaseAdapter {
	/**
	 * Raw list of model objects; every element must be the class the current type's holder
	 * expects, or the cast in getView throws ClassCastException.
	 */
	List personalBvoList;
	LayoutInflater layoutInflater;
	Activity context;
	ZhiyueScopedImageFetcher zhiyueScopedImageFetcher;
	ZhiyueApplication application;
	ArticleJumper articleJumper;
	CommentReservedView commentReservedView;
	LoadMoreListView listView;
	AudioPlayMap audioPlayMap;
	/**
	 * Chooses both the layout in createView and the holder cast in getView; it is only assigned in
	 * the constructor, so every row of one adapter uses the same holder class.
	 */
	Type type;

	/**
	 * Adds to the list object passed to the constructor or setList, so whoever holds that list
	 * sees the new items too.
	 */
	public void append(List result) {
		personalBvoList.addAll(result);
		notifyDataSetChanged();
	}

	public void setList(List personalBvoList) {
		this.personalBvoList = personalBvoList;
		notifyDataSetChanged();
	}

	public List getList() {
		return personalBvoList;
	}

	public PersonalAdapter(LoadMoreListView listView, List personalBvoList,
			LayoutInflater layoutInflater, Activity context,
			ZhiyueScopedImageFetcher zhiyueScopedImageFetcher,
			ZhiyueApplication application, Type type,
			CommentReservedView commentReservedView, AudioPlayMap audioPlayMap) {
		this.type = type;
		this.listView = listView;
		this.commentReservedView = commentReservedView;
		this.personalBvoList = personalBvoList;
		this.layoutInflater = layoutInflater;
		this.context = context;
		this.audioPlayMap = audioPlayMap;
		this.zhiyueScopedImageFetcher = zhiyueScopedImageFetcher;
		this.application = application;
		// This one jumper serves row taps, the dialog's second option and message links.
		articleJumper = new ArticleJumper(application, context, true);
	}

	/**
	 * Holds the last dialog built by showReplyAndJumpDialog; the item listener dismisses through
	 * this field rather than through its dialog argument.
	 */
	private AlertDialog processDialog;

	/**
	 * Item indexes follow the items array: 0 shows the reply view for this comment, 1 opens the
	 * comment's article, 2 only closes the dialog.
	 */
	private void showReplyAndJumpDialog(final CommentMessage commentMessage,
			final int position) {
		final CharSequence[] items = { "回复", "查看原文", "取消" };

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:// 回复
					commentReservedView.show(commentMessage);
					// Selects the tapped row in the wrapped list after the reply view is shown.
					listView.getRefreshableView().setSelection(position);
					processDialog.dismiss();
					break;

				case 1:// 查看原文
					String articleId = commentMessage.getJumpingArticleId();
					articleJumper.gotoArticleAction(articleId);
					processDialog.dismiss();
					break;
				case 2:// 取消
					processDialog.dismiss();
					break;
				}
			}
		});
		processDialog = builder.create();
		// Touching outside closes the dialog without choosing an item.
		processDialog.setCanceledOnTouchOutside(true);
		processDialog.show();
	}

	@Override
	public int getCount() {
		return personalBvoList.size();
	}

	@Override
	public Object getItem(int position) {
		return personalBvoList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so an id names a slot rather than a model and refers to a different
		// item after setList.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A null row or a row without a tag has no holder to reuse, so it is passed to
		// ImageWorker.recycleImageViewChilds and a fresh row is inflated.
		if (null == convertView || null == convertView.getTag()) {
			ImageWorker.recycleImageViewChilds(convertView);
			convertView = createView();
		}

		// Each case casts both the tag and the item; type message has no case of its own and binds
		// a Message2Me in the default branch.
		switch (type) {
		case article:
			ArticleViewHolder viewHolder = (ArticleViewHolder) convertView
					.getTag();
			viewHolder.setData((LikedArticle) personalBvoList.get(position));
			break;
		case my_comment:
			MyCommentViewHolder myCommentViewHolder = (MyCommentViewHolder) convertView
					.getTag();
			myCommentViewHolder.setData((MyCommentBvo) personalBvoList
					.get(position));
			break;
		case reply_comment:
			CommentViewHolder commentViewHolder = (CommentViewHolder) convertView
					.getTag();
			commentViewHolder.setData((CommentMessage) personalBvoList
					.get(position));
			break;
		default:
			MessageViewHolder messageViewHolder = (MessageViewHolder) convertView
					.getTag();
			messageViewHolder.setData((Message2Me) personalBvoList
					.get(position));
			break;
		}

		// A new listener is set on every bind, replacing the one left from the row's previous
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (commentReservedView != null) {
					commentReservedView.clear();
				}
				// The item is read at click time from whichever list is current, using the
				// position captured at bind time.
				Object obj = personalBvoList.get(position);
				if (obj instanceof CommentMessage) {
					showReplyAndJumpDialog((CommentMessage) obj, position);
				} else if (obj instanceof ArticleJumpable) {
					// Message rows do nothing on a body tap; they open their article only through
					// the underlined link set in MessageViewHolder.
					if (!(obj instanceof Message2Me)) {
						articleJumper
								.gotoArticleAction(((ArticleJumpable) obj)
										.getJumpingArticleId());
					}
				}
			}
		});
		return convertView;
	}

	private View createView() {
		View view = null;
		Object holder = null;
		switch (type) {
		case article:
			view = layoutInflater.inflate(R.layout.in_article_item, null);
			holder = new ArticleViewHolder(view);
			break;
		case my_comment:
			view = layoutInflater.inflate(R.layout.vip_profile_item, null);
			holder = new MyCommentViewHolder(view);
			break;
		case reply_comment:
			view = layoutInflater.inflate(R.layout.vip_comment_item, null);
			holder = new CommentViewHolder(view);
			break;
		default:
			view = layoutInflater.inflate(R.layout.vip_message_item, null);
			holder = new MessageViewHolder(view);
			break;
		}
		// The holder stored as the tag is what getView checks to decide whether a row can be
		// reused.
		view.setTag(holder);
		return view;
	}

	private class ArticleViewHolder {
		TextView articleTitle;
		ImageView articleTitleImage;
		View img_frame;

		TextView articleHotCount;
		TextView articleTime;

		public ArticleViewHolder(View convertView) {
			articleTitle = (TextView) convertView
					.findViewById(R.id.article_item_title);
			articleHotCount = (TextView) convertView
					.findViewById(R.id.hit_count_num);
			articleTime = (TextView) convertView
					.findViewById(R.id.article_item_time);
			articleTitleImage = (ImageView) convertView
					.findViewById(R.id.article_item_img);
			img_frame = convertView.findViewById(R.id.img_frame);
			articleTitleImage.setDrawingCacheEnabled(false);
			// The owner field is hidden on every liked-article row.
			convertView.findViewById(R.id.owner_field).setVisibility(View.GONE);
		}

		public void setData(LikedArticle article) {
			articleTitle.setText(article.getTitle());

			articleTime.setText(DateUtils.friendDate(article.getCreateTime()));
			int hotCount = article.getHotCount();
			// A hot count of zero hides the counter instead of showing 0.
			if (hotCount == 0) {
				articleHotCount.setVisibility(View.GONE);
			} else {
				articleHotCount.setVisibility(View.VISIBLE);
				articleHotCount.setText(hotCount + "");
			}
			// A non-blank image id shows the frame and loads at the ImageView's current width and
			// height; otherwise the whole frame is hidden.
			if (StringUtils.isNotBlank(article.getImageId())) {
				img_frame.setVisibility(View.VISIBLE);
				zhiyueScopedImageFetcher.loadImage(article.getImageId(),
						articleTitleImage.getWidth(),
						articleTitleImage.getHeight(), articleTitleImage);
			} else {
				img_frame.setVisibility(View.GONE);
			}

		}

	}

	private class MyCommentViewHolder {
		TextView comment_text;
		CommentAudioView commentAudioView;
		View audioView;
		TextView item_clip_name;
		TextView commentTime;

		public MyCommentViewHolder(View convertView) {
			comment_text = (TextView) convertView
					.findViewById(R.id.comment_text);
			audioView = convertView.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(convertView);
			item_clip_name = (TextView) convertView
					.findViewById(R.id.item_clip_name);
			commentTime = (TextView) convertView.findViewById(R.id.item_date);
		}

		public void setData(MyCommentBvo comment) {
			comment_text.setText(comment.getText());
			// The stored time is treated as seconds and multiplied by a long literal, so for
			// example 1500000000 becomes 1500000000000 ms without int overflow.
			commentTime.setText(DateUtils.dateFormat(comment.getCreateTime() * 1000L));
			item_clip_name.setText(comment.getArticleTitle());
			// Type 0 is a text comment; any other value shows the voice row instead, with the text
			// passed to setTextVoiceReply and the length formatted from getSeconds.
			if (comment.getType() == 0) {
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(comment.getText());
			} else {
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(comment.getText());
				commentAudioView.setAudioLength(AudioRecorder.formatSecond(comment.getSeconds()));
				// The comment id links this play control to its entry in audioPlayMap.
				commentAudioView.getView().registePlayEvent(context,
						audioPlayMap, null, comment.getId(), false);
			}
		}

	}

	class CommentViewHolder {
		View view;
		TextView msg_is_from;
		TextView user_name;
		ImageView user_avatar;

		TextView comment_text;
		View audioView;
		CommentAudioView commentAudioView;

		TextView comment_time;

		public CommentViewHolder(View view) {
			this.view = view;
			msg_is_from = (TextView) view.findViewById(R.id.msg_is_from);
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			user_name = (TextView) view.findViewById(R.id.user_name);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.comment_text);
			audioView = view.findViewById(R.id.voice_field);
			commentAudioView = new CommentAudioView(view);
		}

		public void setData(final CommentMessage model) {
			// Visibilities are reset on every bind because rows are reused across items.
			msg_is_from.setVisibility(View.VISIBLE);
			user_avatar.setVisibility(View.VISIBLE);
			user_name.setVisibility(View.VISIBLE);
			msg_is_from.setVisibility(View.VISIBLE);
			msg_is_from.setText(String.format(
					context.getResources().getString(R.string.vip_message_from),
					model.getTitle()));
			zhiyueScopedImageFetcher.loadImage(model.getAvatar(),
					user_avatar.getWidth(), user_avatar.getHeight(), user_avatar);
			user_name.setText(model.getDisplayName() + "：");
			comment_time.setText(DateUtils.friendDate(model.getCreateTime()));

			// Same text-or-voice split as the own-comment rows, keyed on getCommentType; the
			// numeric comment id is turned into a string for the play key.
			if (model.getCommentType() == 0) {
				audioView.setVisibility(View.GONE);
				comment_text.setVisibility(View.VISIBLE);
				comment_text.setText(model.getText());
			} else {
				audioView.setVisibility(View.VISIBLE);
				comment_text.setVisibility(View.GONE);
				commentAudioView.setTextVoiceReply(model.getText());
				commentAudioView.setAudioLength(AudioRecorder.formatSecond(model.getSeconds()));
				commentAudioView.getView().registePlayEvent(context,
						audioPlayMap, null, model.getCommentId() + "", false);
			}
		}

	}

	class MessageViewHolder {
		View view;
		ImageView user_avatar;
		TextView comment_text;
		TextView comment_time;
		View links;
		TextView link;

		public MessageViewHolder(View view) {
			this.view = view;
			user_avatar = (ImageView) view.findViewById(R.id.user_avatar);
			comment_time = (TextView) view.findViewById(R.id.comment_time);
			comment_text = (TextView) view.findViewById(R.id.text);
			link = (TextView) view.findViewById(R.id.link);
			links = view.findViewById(R.id.links);
		}

		public void setData(final Message2Me message2Me) {
			comment_time.setText(DateUtils.friendDate(message2Me
					.getCreateTime()));
			String articleTitle = message2Me.getJumpingArticleTitle();
			comment_text.setText(message2Me.getText());
			if (StringUtils.isNotBlank(articleTitle)) {
				links.setVisibility(View.VISIBLE);
				SpannableString mContent = new SpannableString(articleTitle);
				// The underline covers the whole title, from index 0 to its length.
				mContent.setSpan(new UnderlineSpan(), 0, mContent.length(), 0);
				link.setText(mContent);
				// The listener is set only when a title exists; otherwise the link container is
				// hidden, so a listener left from an earlier item cannot be tapped.
				link.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						articleJumper.gotoArticleAction(message2Me
								.getJumpingArticleId());
					}
				});
			} else
				links.setVisibility(View.GONE);
		}

	}

	/**
	 * message has no explicit case in getView or createView and is handled by their default
	 * branches.
	 */
	public enum Type {
		reply_comment, message, article, my_comment
	}

}
