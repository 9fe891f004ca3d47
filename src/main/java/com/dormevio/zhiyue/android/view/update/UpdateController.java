/*
 * Checks for a newer app version through VersionChecker, shows the result in dialogs and hands any
 * download to AppUpdater. A manual check shows a blocking progress dialog and reports every
 * outcome, including no update and errors. An automatic check runs only when UserSettings asks for
 * one, stays silent unless a version is found, and records whether another check is needed. A
 * found version goes to showNoticeDialog, which picks an optional or a forced prompt from
 * forceVersion; accepting either prompt starts a download into downloadPath.
 */
package com.dormevio.zhiyue.android.view.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.update.AppUpdater;
import com.dormevio.zhiyue.android.update.VersionChecker;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class UpdateController {
	final Context context;
	final ZhiyueApplication application;
	final String downloadPath;
	/**
	 * Holds the update prompt shown most recently.
	 */
	private Dialog noticeDialog;
	private Dialog downloadDialog;
	private ProgressBar mProgress;
	static final String TAG = "UpdateController";

	/**
	 * Every dialog and notice is built on context, and downloadPath is passed unchanged to
	 * AppUpdater.update.
	 */
	public UpdateController(ZhiyueApplication application, Context context,
			String downloadPath) {
		super();
		this.application = application;
		this.context = context;
		this.downloadPath = downloadPath;
	}

	public void execute(final UserSettings userSettings, boolean manuallyCheck) {
		if (manuallyCheck) {
			// The dialog cannot be cancelled, so only the callbacks below close it; each one
			// dismisses it before showing its own result.
			final ProgressDialog pb = initProgressDialog();
			pb.show();
			ZhiyueModel zhiyueModel = application.getZhiyueModel();
			VersionChecker versionChecker = new VersionChecker(zhiyueModel,
					context);
			versionChecker.setCallback(new VersionChecker.Callback() {

				public void noNewVersion() {
					pb.dismiss();
					createNoUpdateDialog().show();
				}

				public void newVersion(String forceVersion, String url,
						String newVersion, String newVersionDesc) {
					Log.d(TAG, "get new version, url = " + url + ", desc = "
							+ newVersionDesc);
					pb.dismiss();
					showNoticeDialog(forceVersion, url, newVersion,
							newVersionDesc);
				}

				public void onError(Exception e) {
					pb.dismiss();
					createHasErrorDialog().show();
				}

			}).check();
		} else if (userSettings.isNeedCheckUpdate()) {
			ZhiyueModel zhiyueModel = application.getZhiyueModel();
			VersionChecker versionChecker = new VersionChecker(zhiyueModel,
					context);
			versionChecker.setCallback(new VersionChecker.Callback() {
				public void newVersion(String forceVersion, String url,
						String newVersion, String newVersionDesc) {
					Log.d(TAG, "get new version " + newVersion + ", url = "
							+ url + ", desc = " + newVersionDesc);
					// Once a result arrives the flag is cleared, so later automatic calls skip the
					// check.
					userSettings.setNeedCheckUpdate(false);
					showNoticeDialog(forceVersion,url, newVersion, newVersionDesc);
				}

				public void noNewVersion() {
					Log.d(TAG, "no new version");
					userSettings.setNeedCheckUpdate(false);
				}

				public void onError(Exception e) {
					Log.d(TAG, "on error");
					// A failed check leaves the flag set, so the next automatic call tries again.
					userSettings.setNeedCheckUpdate(true);
				}
			}).check();
		}
	}

	private ProgressDialog initProgressDialog() {
		ProgressDialog pb = new ProgressDialog(context);
		pb.setMessage(context.getText(R.string.checking_update));
		pb.setCancelable(false);
		pb.setInverseBackgroundForced(false);
		return pb;
	}

	private AlertDialog createNoUpdateDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_no_new_version)
				.setMessage(R.string.has_no_new_version_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	private AlertDialog createHasErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.has_error)
				.setMessage(R.string.has_error_msg)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(R.string.btn_ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
		return builder.create();
	}

	/*
	 * 显示更新程序的对话框。
	 */
	private void showNoticeDialog(String forceVersion, String apkUrl, String newVersion, String newVersionDesc) {
		// A null, empty or blank forceVersion means the update is optional; any other value leads
		// to the forced prompt.
		if (StringUtils.isBlank(forceVersion)){
			showUpdate(apkUrl,newVersion,newVersionDesc);
			return;
		}
		showForceUpdate(forceVersion, apkUrl, newVersion, newVersionDesc);
	}

	private void showForceUpdate(String forceVersion, final String apkUrl, String newVersion, final String newVersionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("抱歉，你安装的应用版本太旧，需要安装最新版才能正常使用！")
				.setMessage(newVersionDesc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("安装更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ZhiyueEventTrace.updateApp(context, "try update");
						dialog.dismiss();
						startDownload(apkUrl, newVersionDesc);
					}
				}).setNegativeButton("退出应用", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ZhiyueEventTrace.updateApp(context, "later");
				application.finish(context);
			}
		});
		// The forced prompt cannot be cancelled, and its negative button finishes the application,
		// so the user must either update or leave.
		builder.setCancelable(false);
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	private void showUpdate(final String apkUrl, String newVersion, final String newVersionDesc) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("检测到新版本 （版本号 " + newVersion +  "）")
				.setMessage(newVersionDesc)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("更新", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						ZhiyueEventTrace.updateApp(context, "try update");
						dialog.dismiss();
						startDownload(apkUrl, newVersionDesc);
					}
				}).setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				ZhiyueEventTrace.updateApp(context, "later");
				dialog.dismiss();
			}
		});
		// Unlike the forced prompt, this one can be cancelled, and its negative button only closes
		// it.
		noticeDialog = builder.create();
		noticeDialog.show();
	}

	/**
	 * Shows a notice and then calls AppUpdater.update for newVersionUrl with downloadPath; what
	 * happens after that is handled inside AppUpdater.
	 */
	private void startDownload(String newVersionUrl, String newVersionDesc) {
		Notice.notice(context, "正在后台自动更新...");
		ZhiyueModel zhiyueModel = application.getZhiyueModel();
		AppUpdater appUpdater = new AppUpdater(newVersionUrl, newVersionDesc,
				zhiyueModel, context);
		appUpdater.update(downloadPath);
	}

}
