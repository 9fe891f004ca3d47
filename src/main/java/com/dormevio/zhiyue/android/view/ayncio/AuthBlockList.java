/*
 * Runs block and unblock requests for a user id, and paged queries of blocked users, on Android
 * AsyncTasks, and reports results to callbacks on the main thread. Each commit task calls one
 * contrib-manager method of ZhiyueModel in doInBackground and wraps the returned ActionMessage, or
 * the caught exception, in a CommitResult. All query tasks share one field, so starting a query
 * cancels the one still running. A cancelled android.os.AsyncTask gets onCancelled instead of
 * onPostExecute, so only the latest query's callback receives handle. Each query callback gets
 * beginQuery before the background work starts.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpException;

public class AuthBlockList {

	final ZhiyueModel zhiyueModel;
	/**
	 * Most recently started query task, replaced on each query call so that the one before it can
	 * be cancelled.
	 */
	QueryBase query;

	public AuthBlockList(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void blockAuth(String uid, CommitCallback callback) {
		new CommitBlockAuth(uid, callback).execute();
	}

	public void removeBlockAuth(String uid, CommitCallback callback) {
		new CommitRemoveBlockAuth(uid, callback).execute();
	}

	/**
	 * Default page size, passed as a string to the contrib manager.
	 */
	static final String SIZE = "20";

	public void queryNewBlockedUsers(final ContentProviderTemplateMethod.ExcuteType ioType,
			QueryCallback callback) {
		queryNewBlockedUsers(ioType, SIZE, callback);
	}

	public void queryNewBlockedUsers(final ContentProviderTemplateMethod.ExcuteType ioType, String size,
			QueryCallback callback) {
		query(new QueryNew(ioType, size, callback));
	}

	public void queryMoreBlockedUsers(QueryCallback callback) {
		queryMoreBlockedUsers(SIZE, callback);
	}

	public void queryMoreBlockedUsers(String size, QueryCallback callback) {
		query(new QueryMore(size, callback));
	}

	/**
	 * Cancels the previous task only if it is not already cancelled, then records and starts the
	 * new one. Calls must come from the main thread, as AsyncTask.execute requires.
	 */
	private void query(QueryBase newQuery) {
		if (query != null && !query.isCancelled()) {
			query.cancel(true);
		}

		query = newQuery;
		newQuery.execute();

	}

	public static class CommitResult {
		public Exception e;
		public ActionMessage message;

		/**
		 * Prefers a non-blank exception message and otherwise uses the server message text, but
		 * only when its code is non-zero, so code 0 yields an empty string. For example, an
		 * HttpException with no message falls back to the text of the code -1 message set in
		 * doInBackground.
		 */
		public String errorMsg() {
			if (e != null && StringUtils.isNotBlank(e.getMessage())) {
				return e.getMessage();
			} else if (message.getCode() != 0 && StringUtils.isNotBlank(message.getMessage())) {
				return message.getMessage();
			}
			return "";
		}

	}

	public static interface CommitCallback {

		void handle(CommitResult result);

	}

	private abstract class CommiterBase extends AsyncTask<Void, Void, CommitResult> {

		protected final String uid;
		protected final CommitCallback callback;

		public CommiterBase(String uid, CommitCallback callback) {
			this.uid = uid;
			this.callback = callback;
		}

		@Override
		protected CommitResult doInBackground(Void... params) {
			CommitResult result = new CommitResult();
			try {
				result.message = commit();
			} catch (HttpException e) {
				result.e = e;
				result.message = new ActionMessage(-1, "网络错误");
			} catch (DataParserException e) {
				result.e = e;
				result.message = new ActionMessage(-2, "数据错误");
			}
			return result;
		}

		@Override
		protected void onPostExecute(CommitResult result) {
			super.onPostExecute(result);
			// The request still runs when no callback is given; its result is then dropped.
			if (callback != null) {
				callback.handle(result);
			}

		}

		abstract ActionMessage commit() throws HttpException, DataParserException;
	}

	private class CommitBlockAuth extends CommiterBase {

		public CommitBlockAuth(String uid, CommitCallback callback) {
			super(uid, callback);

		}

		@Override
		ActionMessage commit() throws HttpException, DataParserException {
			return zhiyueModel.getContribManagers().contribBlock(uid);
		}

	}

	private class CommitRemoveBlockAuth extends CommiterBase {

		public CommitRemoveBlockAuth(String uid, CommitCallback callback) {
			super(uid, callback);

		}

		@Override
		ActionMessage commit() throws HttpException, DataParserException {
			return zhiyueModel.getContribManagers().contribRemoveBlock(uid);
		}

	}

	public static class QueryResult {
		public int count;
		public Exception e;
		public List<BlockedUser> users;
	}

	public static interface QueryCallback {

		void beginQuery();

		void handle(QueryResult result);
	}

	private abstract class QueryBase extends AsyncTask<Void, Void, QueryResult> {

		protected final String size;
		protected final QueryCallback callback;

		public QueryBase(String size, QueryCallback callback) {
			this.size = size;
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.beginQuery();
			}
		}

		@Override
		protected QueryResult doInBackground(Void... params) {
			QueryResult result = new QueryResult();
			try {
				query(result);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(QueryResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				callback.handle(result);
			}

		}

		abstract void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException;

	}

	private class QueryNew extends QueryBase {

		final ContentProviderTemplateMethod.ExcuteType ioType;

		public QueryNew(final ContentProviderTemplateMethod.ExcuteType ioType, String size, QueryCallback callback) {
			super(size, callback);
			this.ioType = ioType;
		}

		@Override
		void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException {
			ContribManagers contribManagers = zhiyueModel.getContribManagers();
			result.users = contribManagers.queryNewBlockedUsers(ioType, size);
			// users is the page the manager returned, while count is the size of the manager's
			// whole blocked-user list after this call.
			result.count = contribManagers.getBlockedUser().size();
		}

	}

	private class QueryMore extends QueryBase {

		public QueryMore(String size, QueryCallback callback) {
			super(size, callback);
		}

		@Override
		void query(QueryResult result) throws NetworkUnusableException,
				IOException, DataParserException, HttpException {
			ContribManagers contribManagers = zhiyueModel.getContribManagers();
			// Here the roles are swapped: count is the value the manager returns for the page
			// request, and users is the manager's full list, not only the new page.
			result.count = contribManagers.queryMoreBlockedUsers(size);
			result.users = contribManagers.getBlockedUser();

		}

	}

}
