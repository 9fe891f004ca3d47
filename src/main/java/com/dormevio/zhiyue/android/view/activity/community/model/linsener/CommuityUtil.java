package com.dormevio.zhiyue.android.view.activity.community.model.linsener;

import android.app.Activity;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.view.activity.utils.Noticer;
import com.dormevio.zhiyue.android.view.ayncio.DraftSaveTask;

/**
 * Static helpers for posting community content; the constructor holds no state.
 */
public class CommuityUtil {
	public static final int FIX_HEIGHT = 200;
	public static final int TAKE_PICTURE_FLAG = 1;
	public static final int PEEK_PICTURE_FLAG = 2;

	public CommuityUtil() {
	}

	/**
	 * 投稿
	 * 
	 * @param isSaveDraft
	 *            是否保存为草稿
	 * @param activity
	 *            上下文
	 * @param draft
	 *            草稿
	 */
	public static void deliver(boolean isSaveDraft,
			final Activity activity, PostDraft draft, ZhiyueApplication application) {
		// The copy takes the draft's time, targets, text and images but always resets the upload
		// state to UN_PROCESS, so a saved draft starts out as not yet uploaded.
		PostDraft draftCopy = new PostDraft(draft.getPost_time(),
				draft.getTargets(), draft.getPostText(), draft.getImages(),
				UploadStat.UN_PROCESS);
		DraftManager manager = application.getDraftManager();
		// Only the save-as-draft path does anything; when isSaveDraft is false the method builds
		// the copy and returns without using it.
		if (isSaveDraft) {
			manager.addDraft(draftCopy);
			Noticer.notice(activity, "草稿已保存");
			// The draft is added to the manager and the user notified before the background task
			// persists the manager's drafts.
			new DraftSaveTask(manager).execute();
			return;
		} 
	}

}
