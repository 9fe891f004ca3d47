package com.dormevio.zhiyue.android.view.ayncio;

import android.content.Context;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;

import org.apache.http.HttpException;

/**
 * Reports a comment (type 2) or a community post (type 1); the result is the server code, 0 when
 * accepted, -1 on a network error and -2 on a data error. The context is not needed.
 */
public class InformCommentTask extends AsyncTask<Void, Void, Integer> {

	public interface Callbak {
		public void handle(Integer result);
	}

	private final String id;
	private final int type;
	private final ZhiyueModel zhiyueModel;
	private Callbak callbak;

	public InformCommentTask(Context context, String id, int type, ZhiyueModel zhiyueModel) {
		this.id = id;
		this.type = type;
		this.zhiyueModel = zhiyueModel;
	}

	public InformCommentTask setCallbak(Callbak callbak) {
		this.callbak = callbak;
		return this;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// The server code passes through unchanged, so a server -1 or -2 reads the same as the
			// local error codes. Other exceptions are not caught.
			return zhiyueModel.infoComment(id, type).getCode();
		} catch (HttpException e) {
			return -1;
		} catch (DataParserException e) {
			return -2;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		super.onPostExecute(result);
		if (callbak != null) {
			callbak.handle(result);
		}
	}
}
