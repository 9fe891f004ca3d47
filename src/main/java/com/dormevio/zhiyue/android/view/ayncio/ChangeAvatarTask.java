/*
 * On a background thread, writes the bitmap to a temporary JPEG, uploads it, points the user's
 * avatar at the upload, deletes the file, and reports to the callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Saves the cropped avatar under dir, uploads it and makes the uploaded image the user's avatar.
 */
public class ChangeAvatarTask extends AsyncTask<Void, Void, ChangeAvatarTask.Result> {

	/**
	 * message holds a server refusal and e an exception; both null means the avatar changed.
	 */
	class Result {
		String message;
		Exception e;
	}

	public interface ChangeAvatarCallback {
		public void handle(Bitmap bitmap, String errorMessage, Exception exception);
	}

	private final ZhiyueModel zhiyueModel;
	private final Bitmap bitmap;
	private final File dir;
	private ChangeAvatarCallback callback;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File dir) {
		this.zhiyueModel = zhiyueModel;
		this.bitmap = bitmap;
		this.dir = dir;
	}

	public void setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		// The millisecond timestamp in the name keeps files from separate calls apart.
		File file = new File(dir, "avatar_" + System.currentTimeMillis() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				// Closed before the upload so the file is complete, and closed even when compress
				// throws.
				out.close();
			}
			ActionMessage upload = zhiyueModel.uploadImage(file.getAbsolutePath(), 0);
			// A code other than 0 carries the server message; otherwise the id is the new image.
			if (upload.getCode() != 0) {
				result.message = upload.getMessage();
			} else {
				// Only reached when the upload succeeded; a nonzero result keeps the server's
				// message.
				ResultMessage message = zhiyueModel.updateUserAvatar(upload.getId());
				if (message.getResult() != 0)
					result.message = message.getMessage();
			}
		} catch (Exception e) {
			result.e = e;
		} finally {
			// Removed on success and failure alike, so dir keeps no copy.
			file.delete();
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		// The callback gets the original bitmap back along with the outcome.
		if (callback != null && !isCancelled())
			callback.handle(bitmap, result.message, result.e);
	}
}
