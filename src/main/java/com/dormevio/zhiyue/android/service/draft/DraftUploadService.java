/*
 * Uploads one draft per intent. start serialises the draft as a one-element JSON list together
 * with its type name, and onHandleIntent parses it back, sends it through upload and then updates
 * the DraftManager. upload dispatches on the draft's class, and uploadImages first replaces local
 * image paths with server ids. The outcome either removes the draft or stores it as FAILED, after
 * which the draft box is flushed to storage.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.AudioCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.DraftType;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TextCommentDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.ServiceUtils;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.factory.SplashActivityFactory;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 后台发送草稿: one draft per start, in order, on the service's worker thread. The local images go
 * up first, then the draft is posted by its kind. Sent, it leaves the draft box; failed, it is kept
 * there as FAILED (the draft badge counts it) and a notification opens the draft box.
 */
public class DraftUploadService extends IntentService {
	static final String TAG = "DraftUploadService";
	static final String DRAFT = "draft";
	static final String TYPE = "type";
	static final String RETRY = "retry";

	public DraftUploadService() {
		super(TAG);
	}

	/**
	 * retry: the draft is sent again from the draft box, so a failure raises no notification.
	 */
	public static void start(Context context, Draft draft, boolean retry) {
		try {
			Intent intent = new Intent(context, DraftUploadService.class);
			// The draft is wrapped in a one-item list because toDraftHistory on the receiving side
			// parses a list; the type name goes along because that parse needs it.
			intent.putExtra(DRAFT, Utils.getJson(Collections.singletonList(draft)));
			intent.putExtra(TYPE, draft.type().name());
			intent.putExtra(RETRY, retry);
			context.startService(intent);
		} catch (IOException e) {
			Log.e(TAG, e);
		}
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		Draft draft;
		try {
			// get(0) takes the single draft that start put into the list.
			draft = new MetaParser(new JsonParser()).toDraftHistory(intent.getStringExtra(DRAFT),
					DraftType.valueOf(intent.getStringExtra(TYPE))).get(0);
		} catch (DataParserException e) {
			Log.e(TAG, e);
			// An intent whose draft cannot be parsed is dropped without touching the draft box.
			return;
		}
		boolean sent = false;
		// Any exception from upload leaves sent false, so it falls into the FAILED branch below.
		try {
			sent = upload(application.getZhiyueModel(), draft);
		} catch (Exception e) {
			Log.e(TAG, e);
		}
		DraftManager draftManager = application.getDraftManager();
		if (sent) {
			// removeDraft matches by type and post_time, so this parsed copy removes the draft box
			// entry it came from.
			draftManager.removeDraft(draft);
			Notice.notice(application, draft.name() + "发送成功");
		} else {
			draft.setUploadStat(UploadStat.FAILED);
			// addDraft replaces the entry with the same post_time and moves it to the head, so a
			// retried draft is not duplicated; images that uploadImages already sent keep their
			// server ids in the stored copy.
			draftManager.addDraft(draft);
			// The post_time cast to int is the notification id, so a later failure of the same
			// draft replaces its earlier notification.
			if (!intent.getBooleanExtra(RETRY, false))
				ServiceUtils.notify(application, (int) draft.getPost_time(), android.R.drawable.stat_notify_error,
						draft.name() + "发送失败", "已存入草稿箱",
						SplashActivityFactory.buildIntent(application, null, draft.type().name()));
		}
		// Runs on both paths and writes the changed type back; a type that fails to store stays
		// pending for a later flush.
		draftManager.flush();
	}

	private static boolean ok(ActionMessage message) {
		// Code 0 means success; a null reply counts as failure.
		return message != null && message.getCode() == 0;
	}

	private boolean upload(ZhiyueModel model, Draft draft)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		if (draft instanceof PostDraft) {
			PostDraft d = (PostDraft) draft;
			return ok(model.postContribute(d.getPostText(), uploadImages(model, d.getImages()), d.getTargets()));
		} else if (draft instanceof ArticlePostDraft) {
			ArticlePostDraft d = (ArticlePostDraft) draft;
			return ok(model.confirmContrib(d.getContribId(), d.getClipId(), d.getTitle(), d.getPostText(), null));
		} else if (draft instanceof TougaoDraft) {
			TougaoDraft d = (TougaoDraft) draft;
			// Only an ArticleDraft carries a clip id; other TougaoDraft kinds post with null.
			String clipId = d instanceof ArticleDraft ? ((ArticleDraft) d).getClipId() : null;
			return ok(model.postArticle(d.getPostText(), uploadImages(model, d.getImages()), clipId, d.getTitle(),
					null, d.getLoc()));
		} else if (draft instanceof AudioCommentDraft) {
			AudioCommentDraft d = (AudioCommentDraft) draft;
			// For audio, any non-null reply counts as success; there is no code check.
			return model.uploadAudio(d.getPath(), d.getType(), d.getLenSecond(), d.getArticleId(), d.getCommentId(),
					d.getPostText()) != null;
		}
		// Any draft that matches none of the checks above is cast to TextCommentDraft; a
		// ClassCastException here is caught in onHandleIntent and counts as a failed send.
		TextCommentDraft d = (TextCommentDraft) draft;
		return ok(model.commentArticle(d.getArticleId(), d.getCommentId(), d.getPostText(), d.isShare()));
	}

	/**
	 * Uploads the local images and returns every image id joined by ","; null without images. An
	 * uploaded image keeps its id in the draft, so sending it again does not upload it twice.
	 */
	private String uploadImages(final ZhiyueModel model, List<ImageDraftImpl> images)
			throws HttpException, DataParserException, NetworkUnusableException, IOException {
		if (images == null || images.isEmpty())
			return null;
		// The anonymous Uploader only forwards to model.uploadImage; execute's returned field
		// carries that reply, which is cast to ActionMessage.
		SyncImageUploader uploader = new SyncImageUploader(new SyncImageUploader.Uploader() {
			@Override
			public Object upload(String path, int rotate) throws HttpException, DataParserException {
				return model.uploadImage(path, rotate);
			}
		});
		StringBuilder ids = new StringBuilder();
		for (ImageDraftImpl image : images) {
			if (image.isLocal()) {
				ActionMessage message = (ActionMessage) uploader.execute(image).returned;
				// One failed image aborts the whole draft with an HttpException; images uploaded
				// before it keep their new ids in the draft.
				if (!ok(message))
					throw new HttpException("upload image failed: " + image.getPath());
				// The path now holds the server id, and rotate is reset because the rotation was
				// already applied in the upload.
				image.setPath(message.getId());
				image.setRotate(0);
				image.setLocal(false);
			}
			if (ids.length() > 0)
				ids.append(',');
			// Non-local images contribute their path as it is, which is already an id; a local
			// a.jpg uploaded as x1 plus a remote y2 gives "x1,y2".
			ids.append(image.getPath());
		}
		return ids.toString();
	}
}
