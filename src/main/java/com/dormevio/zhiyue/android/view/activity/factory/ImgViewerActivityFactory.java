package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Opens the image viewer (the article gallery) on a list of image URLs, such as the images of a
 * community post. The title and share flag travel under ArticleActivityFactory's keys, so the
 * gallery reads them with getInputTitle and getInputNeedShare; a set image URL list tells this
 * mode from the article mode (which carries an atom).
 */
public class ImgViewerActivityFactory {
	/**
	 * These two values must stay equal to ArticleActivityFactory's title and share keys, because
	 * the gallery reads them through getInputTitle and getInputNeedShare.
	 */
	private static final String KEY_TITLE = "title";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_IMAGE_URLS = "imageUrls";
	private static final String KEY_OFFSET = "offset";
	private static final String KEY_CONTRIB_ID = "contribId";
	private static final String KEY_SHARE_URL = "shareUrl";

	/** offset: index of the image shown first. */
	public static void start(Context context, List<String> imageUrls, int offset, String contribId,
			String title, String shareUrl, boolean shareEnabled) {
		Intent intent = new Intent(context, ArticleGallaryActivity.class);
		// The extra takes an ArrayList, so the list is copied into one. imageUrls must not be
		// null, or the copy throws.
		intent.putStringArrayListExtra(KEY_IMAGE_URLS, new ArrayList<String>(imageUrls));
		intent.putExtra(KEY_OFFSET, offset);
		intent.putExtra(KEY_CONTRIB_ID, contribId);
		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHARE_URL, shareUrl);
		// Read back under needShare, the article mode's key.
		intent.putExtra(KEY_NEED_SHARE, shareEnabled);
		context.startActivity(intent);
	}

	/** Null when the gallery was started for an article. */
	public static ArrayList<String> getImageUrls(Intent intent) {
		return intent.getStringArrayListExtra(KEY_IMAGE_URLS);
	}

	public static int getOffset(Intent intent) {
		// 0, the first image, when no offset was passed.
		return intent.getIntExtra(KEY_OFFSET, 0);
	}

	public static String getContribId(Intent intent) {
		return intent.getStringExtra(KEY_CONTRIB_ID);
	}

	public static String getShareUrl(Intent intent) {
		return intent.getStringExtra(KEY_SHARE_URL);
	}
}
