/*
 * Builds the intents that open the publishing screens. Each start method serializes its draft to
 * JSON with JsonWriter under the json extra, and the two article methods also store an AdminSource
 * ordinal under source. getSource and getJson read those extras back from an intent.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

public class PublishActivityFactory {
	private static final String SOURCE = "source";
	private static final String JSON = "json";

	/**
	 * Returns 0 when the extra is absent, which is the ordinal of article, so an intent without a
	 * source reads as an article draft.
	 */
	public static int getSource(Intent intent) {
		return intent.getIntExtra(SOURCE, 0);
	}
	
	public static String getJson(Intent intent) {
		return intent.getStringExtra(JSON);
	}
	
	public static void startArticleDraft(Context context, ArticleDraft draft) throws JsonFormaterException {
		Intent i = new Intent(context, PublishActivity.class);	
		// The source is stored by ordinal, so reordering AdminSource changes what existing intents
		// decode to.
		i.putExtra(SOURCE, AdminSource.article.ordinal());
		i.putExtra(JSON, JsonWriter.writeValue(draft));
		context.startActivity(i);
	}

	public static void startArticlePostDraft(Context context, ArticlePostDraft draft) throws JsonFormaterException {
		Intent i = new Intent(context, PublishActivity.class);	
		i.putExtra(SOURCE, AdminSource.article_post.ordinal());
		i.putExtra(JSON, JsonWriter.writeValue(draft));
		context.startActivity(i);
	}
	
	/**
	 * Tougao drafts open TougaoActivity and carry no source extra.
	 */
	public static void startTougaoDraft(Context context, TougaoDraft draft) throws JsonFormaterException {
		Intent i = new Intent(context, TougaoActivity.class);
		i.putExtra(JSON, JsonWriter.writeValue(draft));
		context.startActivity(i);
	}
	
	/**
	 * Declaration order fixes the stored values: article is 0 and article_post is 1.
	 */
	public static enum AdminSource {
		article, article_post
	}
}
