/*
 * Builds the "more" menu for one contribution, choosing its entries from the current user. Report
 * is always offered, post for admins, delete for the author or admins, and block-author for anyone
 * but the author. The menu is built once in the constructor, so it reflects the user at
 * construction, not at show(). A pick goes through DialogAction: report and block run async tasks
 * and show a notice with the outcome, post opens the publisher with a draft, and delete opens a
 * second confirmation dialog that runs DestoryPostAsyncTask.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.service.draft.DestoryPostAsyncTask;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.admin.PublishActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;

import java.util.ArrayList;

public class MoreDialog {

	/**
	 * Called with the creator's id only after a block succeeds.
	 */
	public interface BlockUserCallback {
		void onBlockUser(String userId);
	}

	/**
	 * Pairs the label shown in the menu with the type used to dispatch the pick.
	 */
	private static class Action {
		final ActionType type;
		final String name;

		private Action(ActionType type, String name) {
			this.type = type;
			this.name = name;
		}

	}

	private enum ActionType {
		REPORT, POST, DELETE, BLOCK_AUTH
	}

	static final String TAG = "MoreDialog";

	private AlertDialog moreDialog;
	private AlertDialog deletePostDialog;

	final Context context;
	final ZhiyueModel zhiyueModel;
	final String contribId;
	final String creater;
	final String summary;
	final String imageId;
	final DestoryPostAsyncTask.Callback deleteCallback;
	final BlockUserCallback blockUserCallback;

	/**
	 * Shared across all dialogs; menu order follows the order initMoreDialog adds them.
	 */
	static Action ACTION_REPORT = new Action(ActionType.REPORT, "举报");
	static Action ACTION_POST = new Action(ActionType.POST, "发布");
	static Action ACTION_DELETE = new Action(ActionType.DELETE, "删除");
	static Action ACTION_BLOCK_AUTH = new Action(ActionType.BLOCK_AUTH, "屏蔽该作者");

	public MoreDialog(Context context, ZhiyueModel zhiyueModel, String contribId, String creater, String summary,
			String imageId, DestoryPostAsyncTask.Callback deleteCallback, BlockUserCallback blockUserCallback) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.contribId = contribId;
		this.creater = creater;
		this.summary = summary;
		this.imageId = imageId;
		this.deleteCallback = deleteCallback;
		this.blockUserCallback = blockUserCallback;
		createMoreDialog();
	}

	public void show() {
		moreDialog.show();
	}

	private void createMoreDialog() {
		User user = zhiyueModel.getUser();
		// With no user or an anonymous one both flags are false, so only report and block-author
		// appear.
		if (user == null || user.isAnonymous()) {
			initMoreDialog(false, false);
		} else {
			boolean isMyContrib = StringUtils.equals(creater, user.getId());
			boolean isAdmin = user.isAdmin();
			initMoreDialog(isMyContrib, isAdmin);
		}
	}

	private void initMoreDialog(boolean mine, boolean isAdmin) {
		// For example, an admin viewing their own post gets report, post and delete; a non-admin
		// viewing someone else's gets report and block-author.
		final ArrayList<Action> actions = new ArrayList<Action>(3);
		actions.add(ACTION_REPORT);

		if (isAdmin)
			actions.add(ACTION_POST);

		if (mine || isAdmin)
			actions.add(ACTION_DELETE);

		if (!mine)
			actions.add(ACTION_BLOCK_AUTH);

		CharSequence[] items = new CharSequence[actions.size()];
		for (int i = 0; i < items.length; i++)
			items[i] = actions.get(i).name;

		AlertDialog.Builder moreDialogBuilder = new AlertDialog.Builder(context);
		moreDialogBuilder.setTitle(R.string.btn_edit_post);

		moreDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The tapped index maps directly into actions, whose order matches the labels.
				if (item < actions.size())
					new DialogAction().onAction(actions.get(item).type);
			}
		});

		moreDialog = moreDialogBuilder.create();
		moreDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Rebuilt each time delete is chosen; index 0 deletes, index 1 only closes the dialog.
	 */
	private void initDeletePostDialog() {
		final CharSequence[] items = { "删除", "取消" };
		AlertDialog.Builder deletePostDialogBuilder = new AlertDialog.Builder(context);
		deletePostDialogBuilder.setTitle(R.string.btn_delete_post);

		deletePostDialogBuilder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
				case 0:
					// The outcome of the deletion goes to the callback passed in at construction.
					new DestoryPostAsyncTask(zhiyueModel).setCallback(deleteCallback).execute(contribId);
					deletePostDialog.dismiss();
					break;
				case 1:
					deletePostDialog.dismiss();
					break;
				}
			}

		});

		deletePostDialog = deletePostDialogBuilder.create();
		deletePostDialog.setCanceledOnTouchOutside(true);
	}

	private class DialogAction {

		public void onAction(ActionType type) {
			switch (type) {
			case REPORT:
				report();
				break;

			case POST:
				post();
				break;

			case DELETE:
				delete();
				break;

			case BLOCK_AUTH:
				blockAuth();
				break;
			}
		}

		private void blockAuth() {
			AuthBlockList listManager = new AuthBlockList(zhiyueModel);
			listManager.blockAuth(creater, new AuthBlockList.CommitCallback() {

				@Override
				public void handle(AuthBlockList.CommitResult result) {
					// Success needs no exception, a message and code 0; any other combination is
					// reported as a failure and the callback is skipped.
					if (result.e != null || result.message == null || result.message.getCode() != 0)
						Notice.notice(context, "屏蔽失败。请稍后重试。");
					else {
						Notice.notice(context, "屏蔽成功。你不会再看到该作者的帖子。");
						if (blockUserCallback != null)
							blockUserCallback.onBlockUser(creater);
					}
				}
			});

		}

		private void delete() {
			// The confirmation is shown before the menu is dismissed.
			initDeletePostDialog();
			deletePostDialog.show();
			moreDialog.dismiss();
		}

		private void post() {
			// The draft carries the contribution's summary, id and image, stamped with the current
			// time and UN_PROCESS status.
			ArticlePostDraft draft = new ArticlePostDraft(System.currentTimeMillis(), summary, null, "", contribId,
					imageId, UploadStat.UN_PROCESS);

			try {
				PublishActivityFactory.startArticlePostDraft(context, draft);
			} catch (JsonFormaterException e) {
				// A JSON failure is only logged; the menu is still dismissed afterwards.
				Log.e(TAG, "failed to start PublishActivity, json error");
			}
			moreDialog.dismiss();
		}

		private void report() {
			new InformCommentTask(context, contribId, 1, zhiyueModel)
					.setCallbak(new InformCommentTask.Callbak() {

						@Override
						public void handle(Integer result) {
							// A result of 0 means success; any other value shows failure.
							Notice.notice(context, result == 0 ? "举报成功" : "举报失败");
						}
					}).execute();
			moreDialog.dismiss();
		}

	}

}
