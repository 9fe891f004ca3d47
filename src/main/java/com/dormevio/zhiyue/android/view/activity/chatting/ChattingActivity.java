/*
 * Chat room screen. The list shows the server messages held by ChattingMessageManager, followed by
 * local placeholders from postings, and refresh rebuilds it from both and scrolls to the end. On
 * create a StartupLoader loads the first page in the background. Realtime polling starts only when
 * both loaded and resumed are true, from whichever of onPostExecute or onResume comes second. On
 * pause, polling stops, the manager's next cursor is stored for this user, the messages are
 * flushed, and the app's chat receiver takes over until the next resume. Text, voice and image
 * posts each go through one ChattingMassagePoster with a fresh PostCallback.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.MpMessageBvo;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessages;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ChattingMassagePoster;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.CommentAudioView;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * 聊天室
 *
 * The server messages come from ChattingMessageManager (stored locally, with the cursor in the user
 * settings); the room polls through RealtimeChatting while shown, and the app's chat receiver
 * takes over when it is left. Messages being posted, or whose post failed (tap to post again),
 * follow the server messages.
 */
public class ChattingActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	/**
	 * Request codes handed to PictureDialogController so it can recognise its own camera and
	 * gallery results in onActivityResult.
	 */
	private static final int TAKE_PICTURE_FLAG = 1;
	private static final int PEEK_PICTURE_FLAG = 2;
	/**
	 * Page size of the startup query.
	 */
	private static final int PAGE_SIZE = 100;
	/**
	 * Square pixel size for image thumbnails in the list.
	 */
	private static final int IMAGE_SIZE = 160;

	ZhiyueApplication application;
	ChattingMessageManager messageManager;
	ChattingMassagePoster poster;
	RealtimeChatting realtimeChatting;
	String userId;
	ListView listView;
	final ChattingAdapter adapter = new ChattingAdapter();
	/**
	 * Placeholders in the order they were added; refresh appends them after the server messages.
	 */
	final List<ChattingMessage> postings = new ArrayList<ChattingMessage>();
	/**
	 * Placeholders whose post failed. They stay in postings too, so they remain visible with the
	 * retry label.
	 */
	final HashSet<ChattingMessage> failed = new HashSet<ChattingMessage>();
	PictureDialogController pictureDialogController;
	ZhiyueScopedImageFetcher imageFetcher;
	AudioPlayMap audioPlayMap;
	/**
	 * loaded and resumed together decide when startRealtime may run; see onResume and
	 * StartupLoader.onPostExecute.
	 */
	boolean loaded;
	boolean resumed;

	/**
	 * 登录页面返回: 1 登录成功，进入聊天；2 未登录
	 */
	public static void onBindSnsActivityResult(Context context, int resultCode, IMenuAction menuAction) {
		// Any other result code is ignored.
		switch (resultCode) {
			case VipLoginActivity.RESULT_CODE_LOGIN:
				menuAction.gotoChatting(null);
				break;
			case VipLoginActivity.RESULT_CODE_UNLOGIN:
				Notice.notice(context, "必须登录才允许进入聊天");
				break;
		}
	}

	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chatting);
		initSlidingMenu();
		application = (ZhiyueApplication) getApplicationContext();
		setHeaderTitle(application.getChattingTitle());
		User user = application.getZhiyueModel().getUser();
		// Used to mark which server messages are the user's own and as the key for the stored
		// cursor.
		userId = user.getId();
		messageManager = application.getZhiyueModel().getChattingMessageManager();
		poster = new ChattingMassagePoster(messageManager);
		realtimeChatting = new RealtimeChatting(messageManager, userId);
		imageFetcher = application.createScopedImageFetcher();
		audioPlayMap = new AudioPlayMap();

		listView = (ListView) findViewById(R.id.chatting_list);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object item = adapter.getItem(position);
				// remove returns true only for failed placeholders, so taps on server messages or
				// on posts still in flight do nothing. The old placeholder leaves postings here,
				// and the new callback adds whatever placeholder the poster reports.
				if (failed.remove(item)) {
					postings.remove(item);
					poster.retry((ChattingMessage) item, new PostCallback());
				}
			}
		});

		pictureDialogController = new PictureDialogController(this, application.getSystemManager(),
				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		final PictureDialogBuilder pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);
		ChattingInputView inputView = new ChattingInputView(
				new AudioRecorderView(findViewById(R.id.comment_voice), (ImageView) findViewById(R.id.start_record)),
				new KeyBoardInputView(findViewById(R.id.comment_keyboard),
						(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)),
				new View.OnClickListener() {
					public void onClick(View v) {
						// Blocked users get no picture dialog.
						if (!VenderLoader.checkBlocked(user, ChattingActivity.this))
							pictureDialogBuilder.show(false, 1, new ArrayList<String>(0));
					}
				});
		inputView.registerTextInputEvent(this, user, new KeyBoardInputView.TextMessagePoster() {
			public void post(String msg) {
				poster.postText(msg, new PostCallback());
			}
		});
		inputView.registerRecordingEvent(this, user, application.getSystemManager().getAppAudioDir(),
				new AudioRecorderView.AudioMessagePoster() {
					public void post(String dir, int length) {
						poster.postAudio(dir, length, new PostCallback());
					}
				});

		// Polling is not started here; it waits for loaded to be set when this task finishes.
		new StartupLoader().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// The app-level receiver is stopped while the room is in front, leaving fetching to the
		// room's own polling.
		application.stopChattingMessageReciver();
		// If the startup load is still running, its onPostExecute starts polling instead.
		if (loaded)
			startRealtime();
	}

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
		realtimeChatting.stop();
		audioPlayMap.recycle();
		ChattingMessages messages = messageManager.getChattingMessages();
		if (messages != null) {
			// Saves the manager's cursor for this user; StartupLoader passes it to queryStartup
			// when the manager has no messages.
			application.setMpListNext(userId, messages.getNext());
			try {
				messageManager.flush(userId);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		application.startChattingMessageReciver();
	}

	@Override
	protected void onDestroy() {
		// Outstanding posts are cancelled before the activity goes away.
		poster.cancelAll();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null list means there is nothing to post. A null entry gets a failure notice instead
		// of a post.
		List<LocalImgInfo> images = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		if (images != null) {
			for (LocalImgInfo image : images) {
				if (image != null)
					poster.postImage(image.getPath(), image.getRotate(), new PostCallback());
				else
					notice("选择图片失败");
			}
		}
	}

	private void startRealtime() {
		// The configured frequency is multiplied by 1000, so a setting of 5 is passed as 5000.
		realtimeChatting.start(application.getMinChattingRefreshFrequence() * 1000,
				new RealtimeChatting.NewMessageReceiver() {
					public void onNewMessage(int number) {
						// onNewMessage may come from the polling thread, and refresh touches
						// views, so it is moved to the UI thread.
						runOnUiThread(new Runnable() {
							public void run() {
								refresh();
							}
						});
					}
				});
	}

	void refresh() {
		// Rebuilt from scratch each time: server messages first, then every placeholder, failed
		// ones included.
		adapter.items.clear();
		ChattingMessages messages = messageManager.getChattingMessages();
		if (messages != null)
			adapter.items.addAll(messages.toBvo().getMessages());
		adapter.items.addAll(postings);
		adapter.notifyDataSetChanged();
		// Scrolls to the newest item; with an empty list this is position -1.
		listView.setSelection(adapter.getCount() - 1);
	}

	/**
	 * One per post: it knows the placeholder shown for it.
	 */
	private class PostCallback implements ChattingMassagePoster.Callback {
		/**
		 * Set when the poster reports the placeholder, and used afterwards to remove it or mark it
		 * failed.
		 */
		ChattingMessage fake;

		public void onAddFackMessage(ChattingMessage fakeMessage) {
			fake = fakeMessage;
			postings.add(fakeMessage);
			refresh();
		}

		public void onPostFinished(ChattingMessage msg, Exception ex) {
			// Success needs both no exception and a returned message; the placeholder is then
			// dropped from postings.
			if (ex == null && msg != null) {
				postings.remove(fake);
			} else {
				// On failure the placeholder stays in postings and is marked failed; the notice
				// reads "发送失败：" plus the exception text, or only "发送失败" when there is none.
				failed.add(fake);
				notice("发送失败" + (ex != null ? "：" + ex.getMessage() : ""));
			}
			refresh();
		}
	}

	/**
	 * 首次进入：本地消息加服务器上游标之后的消息
	 */
	private class StartupLoader extends AsyncTask<Void, Void, Exception> {
		@Override
		protected Exception doInBackground(Void... params) {
			try {
				// Queries only when the manager holds no messages yet, so a later visit reuses
				// what the manager already has.
				if (messageManager.getChattingMessages() == null)
					messageManager.queryStartup(PAGE_SIZE, userId, application.getMpListNext(userId));
				return null;
			} catch (Exception e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(Exception e) {
			// A finished activity gets no list update and no polling.
			if (isFinishing())
				return;
			// A failed load still sets loaded, so the list shows what is there and polling starts
			// anyway.
			if (e != null)
				notice("获取消息失败:" + e.getMessage());
			loaded = true;
			refresh();
			if (resumed)
				startRealtime();
		}
	}

	private class ChattingAdapter extends BaseAdapter {
		final List<Object> items = new ArrayList<Object>();

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.chatting_item, parent, false);
			Object item = items.get(position);
			// Server items are MpMessageBvo; local placeholders are ChattingMessage and are always
			// shown as the user's own.
			boolean server = item instanceof MpMessageBvo;
			boolean mine;
			int type;
			int second;
			String message;
			String stat = null;
			if (server) {
				MpMessageBvo bvo = (MpMessageBvo) item;
				mine = userId.equals(bvo.getUserId());
				type = bvo.getType();
				message = bvo.getMessage();
				second = bvo.getSecond();
			} else {
				ChattingMessage msg = (ChattingMessage) item;
				mine = true;
				type = msg.getType();
				message = msg.getMessage();
				second = msg.getSecond();
				// Only placeholders get a status line: failed ones invite a tap to resend, the
				// others show as sending.
				stat = failed.contains(msg) ? "发送失败，点击重发" : "发送中...";
			}
			((LinearLayout) convertView).setGravity(mine ? Gravity.RIGHT : Gravity.LEFT);
			TextView text = (TextView) convertView.findViewById(R.id.chatting_text);
			ImageView image = (ImageView) convertView.findViewById(R.id.chatting_image);
			View voice = convertView.findViewById(R.id.voice_field);
			TextView statView = (TextView) convertView.findViewById(R.id.chatting_stat);
			// Type 0 is text, 1 image and 2 voice; any other type shows none of the three.
			text.setVisibility(type == 0 ? View.VISIBLE : View.GONE);
			image.setVisibility(type == 1 ? View.VISIBLE : View.GONE);
			voice.setVisibility(type == 2 ? View.VISIBLE : View.GONE);
			if (type == 0) {
				text.setText(message);
			} else if (type == 1) {
				// 发送中的图片为本地文件，其 second 为旋转角度
				if (server)
					imageFetcher.loadImage(message, IMAGE_SIZE, IMAGE_SIZE, image);
				else
					imageFetcher.loadLocalImage(message, IMAGE_SIZE, IMAGE_SIZE, image, null);
			} else if (type == 2) {
				// A new CommentAudioView wraps the recycled voice view on every bind, so it always
				// plays the current item.
				CommentAudioView audioView = new CommentAudioView(voice);
				audioView.setAudioLength(second);
				// A local placeholder passes its message in the first slot with the flag true; a
				// server message passes it in the second with the flag false.
				audioView.getView().registePlayEvent(ChattingActivity.this, audioPlayMap,
						server ? null : message, server ? message : null, !server);
			}
			statView.setVisibility(stat == null ? View.GONE : View.VISIBLE);
			statView.setText(stat);
			return convertView;
		}
	}
}
