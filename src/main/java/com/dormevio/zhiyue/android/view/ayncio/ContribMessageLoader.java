package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;

import java.util.List;

/**
 * Loads the community messages: the first page with the given io type, or the next page from the
 * server when more is set. The result always holds the whole list loaded so far.
 */
public class ContribMessageLoader extends AsyncTask<Void, Void, ContribMessageLoader.Result> {

	/**
	 * The page size, sent as a string.
	 */
	private static final String SIZE = "20";

	public static class Result {
		public Exception e;
		public List<ContribMessageBvo> contribMessageBvos;
	}

	public interface Callback {
		public void handle(Result result);

		public void onBeginLoad();
	}

	private final ExcuteType ioType;
	private final boolean more;
	private final ContribManagers contribManagers;
	private final Callback callback;

	public ContribMessageLoader(ExcuteType ioType, boolean more, ContribManagers contribManagers, Callback callback) {
		this.ioType = ioType;
		this.more = more;
		this.contribManagers = contribManagers;
		this.callback = callback;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (callback != null) {
			// Runs on the main thread before the background work starts.
			callback.onBeginLoad();
		}
	}

	/**
	 * isNew is left out (null), so every message is listed, read or not.
	 */
	@Override
	protected Result doInBackground(Void... params) {
		Result result = new Result();
		try {
			if (more) {
				// The query's return value is not used. The list is read back from the manager,
				// which holds every page loaded so far.
				contribManagers.queryMoreContribMessage(SIZE, null);
				result.contribMessageBvos = contribManagers.getContribMessage();
			} else {
				// ioType applies only to the first page; a load with more set always goes to the
				// server.
				result.contribMessageBvos = contribManagers.queryNewContribMessage(ioType, SIZE, null);
			}
		} catch (Exception e) {
			// On failure contribMessageBvos stays null and e is set.
			result.e = e;
		}
		return result;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result);
		}
	}
}
