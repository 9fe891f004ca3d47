/*
 * Prefetches feed images when the device connects over Wi-Fi while the app is not in use. register
 * builds one static receiver from the AppContext's model, a scoped image fetcher, the content
 * transform and the default show type, then registers it for connectivity changes. onReceive acts
 * only when appInuse is false and at least thirty minutes have passed since the last load. It then
 * loads the user feed and walks its cards, atoms, articles, comments and notes, handing each image
 * URL to the fetcher before flushing its cache. setAppInuse(true) stops the fetcher's tasks
 * through cancel.
 */
package com.dormevio.zhiyue.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dormevio.zhiyue.android.AppContext;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMeta;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.link.LinkNode;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.NewUserFeedRemoteLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkReceiver extends BroadcastReceiver {

	static final String TAG = "NetworkReceiver";

	private static NetworkReceiver receiver = null;

	private static Object lock = new Object();

	/**
	 * Minimum gap between prefetches in milliseconds: 1000 * 60 * 30 = 1,800,000, which is 30
	 * minutes.
	 */
	static final int MIN_INTERVAL = 1000 * 60 * 30;
	/**
	 * Starts at construction time, so nothing is prefetched in the first 30 minutes after
	 * register; it moves forward only when a feed load returns a non-null CardLink.
	 */
	private long lastAccessTime = System.currentTimeMillis();

	/**
	 * Static and shared across instances; it starts true, so nothing is prefetched until
	 * setAppInuse(false) is called.
	 */
	private static boolean appInuse = true;

	private final Context context;
	private final ZhiyueModel zhiyueModel;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private final ArticleContentTransform articleContentTransform;
	private final CardLink.ShowType showType;

	public NetworkReceiver(Context context, ZhiyueModel zhiyueModel, ZhiyueScopedImageFetcher imageFetcher,
			ArticleContentTransform articleContentTransform, CardLink.ShowType showType) {
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.imageFetcher = imageFetcher;
		this.articleContentTransform = articleContentTransform;
		this.showType = showType;
	}

	public static void register(AppContext appContext) {
		synchronized (lock) {
			if (receiver == null) {
				ZhiyueModel zhiyueModel = appContext.getZhiyueModel();
				ZhiyueScopedImageFetcher imageFetcher = appContext.createScopedImageFetcher();
				ArticleContentTransform articleContentTransform = appContext.getArticleContentTransform();
				CardLink.ShowType mainActivityType = appContext.getDefaultShowType();

				Log.i(TAG, "register receiver android.net.conn.CONNECTIVITY_CHANGE");
				receiver = new NetworkReceiver(appContext.getContext(), zhiyueModel, imageFetcher,
						articleContentTransform, mainActivityType);
				IntentFilter filter = new IntentFilter();
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				filter.setPriority(1000);
				appContext.getContext().registerReceiver(receiver, filter);

			} else {
				Log.i(TAG, "receiver all ready registed");
			}
		}
	}

	public static void unregister(Context context) {
		synchronized (lock) {
			if (receiver != null) {
				Context application = receiver.getContext();
				if (application != null) {
					application.unregisterReceiver(receiver);
					receiver = null;
				}
			}
		}
	}

	public static void setAppInuse(boolean appInuse) {
		synchronized (lock) {
			NetworkReceiver.appInuse = appInuse;
			// Marking the app in use stops a prefetch in progress; the next Wi-Fi prefetch turns
			// the fetcher back on.
			if (NetworkReceiver.appInuse && receiver != null) {
				receiver.cancel();
			}
		}
	}

	public void cancel() {
		imageFetcher.setExitTasksEarly(true);
	}

	public Context getContext() {
		return context;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d(TAG, "Receiver come, action = " + intent.getAction());
		// Example: with lastAccessTime = 0, a broadcast at now = 1,200,000 is skipped because it
		// is below 1,800,000, and one at 1,900,000 goes ahead if the app is not in use.
		if (!loadedRecently() && !appInuse) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				boolean isBreak = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
				Log.d(TAG, "Receiver come, isBreak = " + (isBreak ? "isBreak" : "connected"));

				if (!isBreak) {
					// The network-info extra is used without a null check; only TYPE_WIFI triggers
					// a load, and any other type leaves the switch with no action.
					NetworkInfo networkInfo = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
					int type = networkInfo.getType();
					Log.d(TAG, "Receiver come, type = " + type);

					switch (type) {
					case ConnectivityManager.TYPE_WIFI:
						// A use of the app since the last prefetch has stopped the fetcher (cancel).
						imageFetcher.setExitTasksEarly(false);
						new NewUserFeedRemoteLoader(zhiyueModel).setCallback(new NewUserFeedRemoteLoader.Callback() {
							@Override
							public void handle(CardLink cardLink) {
								if (cardLink != null) {
									Log.i(TAG, "Receiver come, load user feed success");
									// The interval restarts only on success, so after a null
									// result the next Wi-Fi broadcast tries again at once.
									lastAccessTime = System.currentTimeMillis();
									loadImages(cardLink);
									// Called after every image of the feed has been passed to
									// loadImageToLocal.
									imageFetcher.flushCache();
								}
							}
						}).execute();
						break;
					}
				}
			}
		}
	}

	/**
	 * Follows the linked list from first() through getNext() and skips nodes that carry no data.
	 */
	private void loadImages(CardLink cardLink) {
		LinkNode<CardMeta> p = cardLink.first();
		while (p != null) {
			CardMeta cm = p.getData();
			if (cm != null) {
				loadImages(cm);
			}
			p = p.getNext();
		}
	}

	private void loadImages(CardMeta cm) {
		for (int i = 0; i < cm.size(); i++) {
			CardMetaAtom ca = cm.get(i);
			loadImages(ca);
		}
	}

	private void loadImages(CardMetaAtom ca) {
		loadArticleImages(ca.getArticle());
		loadNoteImages(ca.getNote());
	}

	/**
	 * The article and its content are used without null checks; only the comment list and the note
	 * are checked further down.
	 */
	private void loadArticleImages(Article article) {
		loadArticleCoverImage(article.getImageId());
		loadArticleImages(article.getContent().getImages());
		loadCommentAvatars(article.getComment());
	}

	private void loadCommentAvatars(List<ArticleComment> list) {
		if (list != null) {
			for (ArticleComment c : list) {
				String imageId = c.getUserImageId();
				if (imageId != null && imageId.length() > 0) {
					// Cover and avatar URLs are built with 0, 0 size arguments, while note images
					// use the two-argument form with "0".
					loadImage(ZhiyueUrl.genImageUrlString(imageId, 0, 0));
				}
			}
		}
	}

	private void loadArticleImages(HashMap<String, ImageInfo> map) {
		if (map != null) {
			for (Map.Entry<String, ImageInfo> entry : map.entrySet()) {
				String imageId = entry.getKey();
				ImageInfo imageInfo = entry.getValue();
				// Content image URLs come from the article content transform, from each image id
				// and its ImageInfo, not from ZhiyueUrl.
				loadImage(articleContentTransform.getImageUrl(imageId, imageInfo));
			}
		}

	}

	private void loadArticleCoverImage(String imageId) {
		if (imageId != null && imageId.length() > 0) {
			loadImage(ZhiyueUrl.genImageUrlString(imageId, 0, 0));
		}
	}

	private void loadNoteImages(ArticleNote articleNote) {
		if (articleNote != null) {
			String noteImageId = articleNote.getNoteUserImage();
			if (noteImageId != null && noteImageId.length() > 0) {
				loadImage(ZhiyueUrl.genImageUrlString(noteImageId, "0"));
			}
		}
	}

	private void loadImage(String imageUrl) {
		imageFetcher.loadImageToLocal(imageUrl);
	}

	private boolean loadedRecently() {
		long now = System.currentTimeMillis();
		return now < lastAccessTime + MIN_INTERVAL;
	}

}
