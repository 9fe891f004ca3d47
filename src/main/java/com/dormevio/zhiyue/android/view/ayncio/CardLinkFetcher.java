/*
 * Loads card-link feeds for the user, liked and clip data types through the matching ZhiyueModel
 * managers, either as a fresh load or as a next page, using the project's own AsyncTask class.
 * Every public load first cancels and forgets all tracked loaders, so only the newest request is
 * meant to reach its callback. A local fresh load can be answered at once from data the manager
 * already holds in memory, which skips the task. The loader calls beforeLoad before it works and
 * checks for cancellation between manager calls. It then reports the card link, a new-item count
 * and any caught exception, or reports onCancelled.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpException;

public class CardLinkFetcher {

	private static final String TAG = "CardLinkFetcher";

	final ZhiyueModel zhiyueModel;

	HashMap<Query, AsyncLoader> tasks = new HashMap<Query, AsyncLoader>();

	public CardLinkFetcher(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * fromNetwork chooses between the remote refresh, which never looks at memory, and the local
	 * refresh, which may be served from memory.
	 */
	public void loadNew(boolean fromNetwork, boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		if (fromNetwork) {
			loadNewRemote(privated, showType, type, clipId, callback);
		} else {
			loadNew(privated, showType, type, clipId, callback);
		}
	}

	/**
	 * The memory shortcut is used only when a callback exists. handle then runs synchronously with
	 * the held CardLink and its atomSize as the count, and beforeLoad is not called. With no
	 * cached data, or no callback, a non-remote load task starts instead.
	 */
	public void loadNew(boolean privated, CardLink.ShowType viewType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		cancelPreTask();

		CardLink cardLink = getDataFromMemory(type, clipId);
		if (cardLink == null || callback == null) {
			load(privated, viewType, type, clipId, callback, true, false);
		} else { // 使用 内存中的 数据
			callback.handle(cardLink, cardLink.atomSize(), null);
		}

	}

	public void loadNewRemote(boolean privated, CardLink.ShowType viewType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		cancelPreTask();

		load(privated, viewType, type, clipId, callback, true, true);
	}

	/**
	 * Page loads always pass loadNew false. The remote flag is passed as true, but doInBackground
	 * reads it only for fresh loads, so getMore runs the same way either way.
	 */
	public void loadMore(boolean privated, CardLink.ShowType viewType, IReLoadableMainActivity.DataType type, String clipId, Callback callback) {
		cancelPreTask();
		load(privated, viewType, type, clipId, callback, false, true);
	}

	private void load(boolean privated, CardLink.ShowType showType, IReLoadableMainActivity.DataType type, String clipId, Callback callback, boolean loadNew, boolean fromNetWork) {
		Query query = new Query(type, clipId, loadNew, callback, showType);
		AsyncLoader loader = new AsyncLoader(query, fromNetWork, privated);
		// Tracked so cancelPreTask can cancel it; entries stay in the map until the next cancel
		// clears them.
		tasks.put(query, loader);
		loader.execute();
	}

	/**
	 * Cancels every tracked loader whatever its state and empties the map, so after any public
	 * load the map holds at most the one task that load started.
	 */
	private void cancelPreTask() {

		Set<Map.Entry<Query, AsyncLoader>> set = tasks.entrySet();
		for (Map.Entry<Query, AsyncLoader> entry : set) {
			entry.getValue().cancel(true);
		}

		tasks.clear();
	}

	/**
	 * Returns null for data types other than the three feeds, which makes load run; clipId is used
	 * only for the clip feed.
	 */
	private CardLink getDataFromMemory(IReLoadableMainActivity.DataType type, String clipId) {
		switch (type) {

		case USER_FEED:
			return zhiyueModel.getUserFeedManager().getData();

		case MYLIKE_FEED:
			return zhiyueModel.getMyLikedManager().getData();

		case CLIP_FEED:
			return zhiyueModel.getClipManager().getData(clipId);

		default:
			return null;
		}
	}

	/**
	 * Describes one request; equals compares type, clipId, loadNew and showType but not the
	 * callback.
	 */
	public static class Query {

		public final IReLoadableMainActivity.DataType type;
		public final String clipId;
		public final boolean loadNew;
		public final Callback callback;
		public final CardLink.ShowType showType;

		private Query(IReLoadableMainActivity.DataType type, String clipId, boolean loadNew, Callback callback, CardLink.ShowType showType) {
			this.type = type;
			this.clipId = clipId;
			this.loadNew = loadNew;
			this.callback = callback;
			this.showType = showType;
		}

		@Override
		public boolean equals(Object o) {
			Query q = (Query) o;
			return q.type == type && q.clipId.equals(clipId) && q.loadNew == loadNew && q.showType == showType;
		}

	}

	public static interface Callback {

		void beforeLoad(Query query);

		void handle(CardLink cardLink, int newCount, Exception ex);

		void onCancelled();

	}

	private class CardLinkLoadResult {
        public CardLink cardLink;
        public int newCount;
        public Exception exception;
	}

	/**
	 * remote selects getNewRemote over getNew for fresh loads; privated makes the task pass the
	 * signed-in user's id to the liked and clip managers.
	 */
	private class AsyncLoader extends AsyncTask<Void, Void, CardLinkLoadResult> {

		final Query query;
		final boolean remote;
		final boolean privated;

		private AsyncLoader(Query query, boolean remote, boolean privated) {
			this.query = query;
			this.remote = remote;
			this.privated = privated;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			if (query.callback != null) {
				query.callback.beforeLoad(query);
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (query.callback != null) {
				query.callback.onCancelled();
			}
		}

		@Override
		protected CardLinkLoadResult doInBackground(Void... params) {

			CardLinkLoadResult result = new CardLinkLoadResult();

			// Checking before any work lets a task cancelled before it started return an empty
			// result that carries a cancellation exception.
			if (isCancelled(result)) {
				Log.d(TAG, "TASK CANCELLED");
				return result;
			}

			// userId stays null when the load is not private or no user is signed in; the user
			// feed calls take no user id.
			String userId = null;
			if (privated) {
				User user = zhiyueModel.getUser();
				userId = user == null ? null : user.getId();
			}

			Log.d(TAG, "TASK begin");
			try {
				CardLink cardLink;
				// There is no default branch, so any other data type leaves the result empty: null
				// cardLink, count 0 and no exception.
				switch (query.type) {

				case USER_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								cardLink = zhiyueModel.getUserFeedManager().getNewRemote();
							} else {
								cardLink = zhiyueModel.getUserFeedManager().getNew();
							}
							result.cardLink = cardLink;
							setCount(result);
						}
					} else {
						// A page load asks the manager for the next page, which returns the count
						// added, then reads the manager's whole accumulated data back as the card
						// link.
						if (!isCancelled(result)) {
							result.newCount = zhiyueModel.getUserFeedManager().getMore();
						}
						if (!isCancelled(result)) {
							result.cardLink = zhiyueModel.getUserFeedManager().getData();
						}
					}

					break;

				case MYLIKE_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								cardLink = zhiyueModel.getMyLikedManager().getNewRemote(userId);
							} else {
								cardLink = zhiyueModel.getMyLikedManager().getNew(userId);
							}
							result.cardLink = cardLink;
						}
						if (!isCancelled(result)) {
							setCount(result);
						}
					} else {
						if (!isCancelled(result)) {
							result.newCount = zhiyueModel.getMyLikedManager().getMore();
						}
						if (!isCancelled(result)) {
							result.cardLink = zhiyueModel.getMyLikedManager().getData();
						}
					}

					break;

				case CLIP_FEED:
					if (query.loadNew) {
						if (!isCancelled(result)) {
							if (remote) {
								cardLink = zhiyueModel.getClipManager().getNewRemote(userId, query.clipId, query.showType);
							} else {
								cardLink = zhiyueModel.getClipManager().getNew(userId, query.clipId, query.showType);
							}
							result.cardLink = cardLink;
						}
						if (!isCancelled(result)) {
							setCount(result);
						}
					} else {
						if (!isCancelled(result)) {
							result.newCount = zhiyueModel.getClipManager().getMore(query.clipId, query.showType);
						}
						if (!isCancelled(result)) {
							result.cardLink = zhiyueModel.getClipManager().getData(query.clipId);
						}
					}

					break;

				}

			} catch (GetClipFailedException e) {
				result.exception = e;
			} catch (DataParserException e) {
				result.exception = e;
			} catch (HttpException e) {
				result.exception = e;
			} catch (NetworkUnusableException e) {
				result.exception = e;
			} catch (IOException e) {
				result.exception = e;
			}

			Log.d(TAG, "TASK finished");

			return result;
		}

		@Override
		protected void onPostExecute(CardLinkLoadResult result) {
			Log.d(TAG, "onPostExecute");
			super.onPostExecute(result);

			// A task cancelled by cancelPreTask reports onCancelled instead of handle, so its
			// result is not passed to the callback.
			if (!isCancelled()) {
				Log.d(TAG, "onPostExecute !isCancelled()");

				if (query.callback != null) {
					Log.d(TAG, "onPostExecute query.callback != null");
					query.callback.handle(result.cardLink, result.newCount, result.exception);
				} else {
					Log.d(TAG, "onPostExecute query.callback == null");
				}
			} else {
				Log.d(TAG, "onPostExecute: TASK cancelled");
				if (query.callback != null) {
					query.callback.onCancelled();
				}
			}

		}

		/**
		 * Besides answering, marks the result with a generic cancellation exception, so a partial
		 * result carries a reason.
		 */
		private boolean isCancelled(CardLinkLoadResult result) {
			if (isCancelled()) {
				Log.d(TAG, "TASK cancelled");
				result.exception = new Exception("Task Cancelled");
				return true;
			}
			return false;
		}
		
		/**
		 * For fresh loads the count is the number of atoms in the loaded link; a null link leaves
		 * it at 0.
		 */
		private void setCount(CardLinkLoadResult result) {
			if (result.cardLink != null) {
				result.newCount = result.cardLink.atomSize();
			}
		}

	}

}
