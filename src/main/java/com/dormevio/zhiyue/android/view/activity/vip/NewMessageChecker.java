/*
 * Polls the server for app counts on the main looper: check either starts a CheckTask or
 * reschedules itself, and the task's onPostExecute stores the counts, pushes badges and schedules
 * the next check, so one timer chain runs while running is true.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.personal.MessageCount;
import com.dormevio.zhiyue.android.model.meta.personal.UserOtherCount;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

import java.util.List;

/**
 * 新消息检查: while started, reloads the app counts every CHECK_INTERVAL (only while a screen of
 * the app is in use), keeps them as one MessageCount and the community feedback, and sends the
 * badge updates.
 */
public class NewMessageChecker {

	static final long CHECK_INTERVAL = 60 * 1000;

	final ZhiyueApplication application;
	final ZhiyueModel zhiyueModel;
	/**
	 * On the main looper, so check and the task's callbacks run on the main thread.
	 */
	final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * setCounts swaps in a new object rather than changing this one, so readers get either the old
	 * or the new one.
	 */
	volatile MessageCount calMessageCount = new MessageCount();
	volatile MyFeedback myFeedback;
	boolean running;

	final Runnable check = new Runnable() {
		public void run() {
			// After stop, a check already posted does nothing and schedules nothing.
			if (!running)
				return;
			// While no screen is in use, no request is sent; the check just re-posts itself one
			// minute later.
			if (application.isAppInUse())
				new CheckTask().execute();
			else
				handler.postDelayed(check, CHECK_INTERVAL);
		}
	};

	public NewMessageChecker(ZhiyueApplication application, ZhiyueModel zhiyueModel) {
		this.application = application;
		this.zhiyueModel = zhiyueModel;
		// Seeds the fields from cached counts, if any, so the getters have values before the first
		// check.
		AppCounts counts = zhiyueModel.getAppCountsManager().getAppCounts();
		if (counts != null)
			setCounts(counts);
	}

	public void start() {
		// A repeated start posts nothing; the first check runs at once, not after the interval.
		if (!running) {
			running = true;
			handler.post(check);
		}
	}

	public void stop() {
		running = false;
		// A CheckTask already in flight is not cancelled; its onPostExecute sees running false and
		// stops there.
		handler.removeCallbacks(check);
	}

	public MessageCount getCalMessageCount() {
		return calMessageCount;
	}

	public MyFeedback getMyFeedback() {
		return myFeedback;
	}

	/**
	 * Builds a fresh MessageCount from the user counts, when present, plus the mp and contrib new
	 * counts; myFeedback becomes whatever getContrib returns, null included.
	 */
	private void setCounts(AppCounts counts) {
		MessageCount count = new MessageCount();
		if (counts.getUser() != null)
			count.merge(counts.getUser());
		count.merge(new UserOtherCount(counts.getMpNewCount(), counts.getContribNewCount()));
		calMessageCount = count;
		myFeedback = counts.getContrib();
	}

	/**
	 * Comment and message badges come from the model, then a cue per app clip, then the parent
	 * cues.
	 */
	private void sendBadges() {
		BadgeRequestFactory.sendBadgeUpdateIntent(application, MenuUtil.getUserCommentCount(zhiyueModel),
				BadgeRequestFactory.Type.comment);
		BadgeRequestFactory.sendBadgeUpdateIntent(application, MenuUtil.getUserMsgCount(zhiyueModel),
				BadgeRequestFactory.Type.message);
		List<ClipMeta> clips = zhiyueModel.getAppClips();
		if (clips != null)
			for (ClipMeta clip : clips)
				MenuUtil.setCue(application, zhiyueModel, clip);
		MenuUtil.setNewMsgCue(application, zhiyueModel);
		MenuUtil.setNewHomeMsgCue(application, zhiyueModel);
	}

	private class CheckTask extends AsyncTask<Void, Void, AppCounts> {
		@Override
		protected AppCounts doInBackground(Void... params) {
			try {
				return zhiyueModel.getAppCountsManager().reloadAppCounts();
			} catch (Exception e) {
				// Any failure is printed and turned into null, which onPostExecute treats as no
				// update.
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(AppCounts counts) {
			if (!running)
				return;
			// On a failed load the previous counts and badges stay, but the next check is still
			// scheduled.
			if (counts != null) {
				setCounts(counts);
				sendBadges();
			}
			// one loop even after a stop and start while a check was running
			handler.removeCallbacks(check);
			handler.postDelayed(check, CHECK_INTERVAL);
		}
	}
}
