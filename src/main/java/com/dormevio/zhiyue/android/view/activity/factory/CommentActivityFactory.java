/*
 * Opens CommentActivity with a comment list, user and article stats, an article id and a blocked
 * flag, and decodes them again on the receiving side. Object data crosses the Intent as JSON
 * strings. buildIntent writes them with JsonWriter, and the getInput methods parse them with
 * JsonParser back into the same types. A write failure discards the whole intent, so start then
 * launches nothing.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.CommentActivity;

import java.util.ArrayList;
import java.util.List;

public class CommentActivityFactory {
	private static String KEY_COMMENTS = "comments";
	private static String KEY_USER_STAT = "userStat";
	private static String KEY_ARTICLE_ID = "articleId";
	private static String KEY_ARTICLE_STAT = "articleStat";
	private static String KEY_USER_BLOCKED = "userBlocked";

	public static void start(Context context, List<ArticleComment> comments,
			UserStat userStat, String articleId, ArticleStat articleStat,
			boolean userBlocked) {
		Intent intent = buildIntent(context,comments,userStat,articleId,articleStat,userBlocked);
		// A null intent means serialization failed in buildIntent; nothing is started and the
		// caller is not told.
		if(intent!=null)
			context.startActivity(intent);
	}
	
	public static List<ArticleComment> getInputComments(Intent intent){
		List<ArticleComment> comments  = null;
		String commentsStr = intent.getStringExtra(KEY_COMMENTS);
		try {
			comments = JsonParser.getArrayEx(commentsStr,
					ArticleComment.class);
		} catch (DataParserException e) {
			e.printStackTrace();
			// On a parse failure the comments fall back to an empty list, while the two stat
			// readers below return null in the same situation.
			comments = new ArrayList<ArticleComment>();
		} 
		return comments;
	}
	
	public static UserStat getInputUserStat(Intent intent){
		UserStat userStat = null;
		String  userStatStr= intent.getStringExtra(KEY_USER_STAT);
		try {
			// A parse failure is only logged and leaves userStat null, so callers must cope with a
			// missing stat.
			userStat = JsonParser.getValueEx(userStatStr,
					UserStat.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		} 
		return userStat;
	}
	
	public static ArticleStat getInputArticleStat(Intent intent){
		ArticleStat articleStat = null;
		String  articleStatStr= intent.getStringExtra(KEY_ARTICLE_STAT);
		try {
			articleStat = JsonParser.getValueEx(articleStatStr,
					ArticleStat.class);
		} catch (DataParserException e) {
			e.printStackTrace();
		} 
		return articleStat;
	}
	public static String getInputArticleId(Intent intent){
		return intent.getStringExtra(KEY_ARTICLE_ID);
	}
	
	public static boolean getInputUserBlocked(Intent intent){
		// Defaults to not blocked when the extra is absent.
		return intent.getBooleanExtra(KEY_USER_BLOCKED,false);
	}
	
	private static Intent buildIntent(Context context, List<ArticleComment> comments,
			UserStat userStat, String articleId, ArticleStat articleStat,
			boolean userBlocked) {
		Intent intent = new Intent(context,CommentActivity.class);
		// All three values are serialized before any extra is added, so a throwing write drops the
		// intent instead of sending it with some fields filled and others missing.
		try {
			String commentsStr = JsonWriter.writeValue(comments);
			String userStatStr = JsonWriter.writeValue(userStat);
			String articleStatStr = JsonWriter.writeValue(articleStat);
			intent.putExtra(KEY_COMMENTS, commentsStr);
			intent.putExtra(KEY_USER_STAT, userStatStr);
			intent.putExtra(KEY_ARTICLE_ID, articleId);
			intent.putExtra(KEY_ARTICLE_STAT, articleStatStr);
			intent.putExtra(KEY_USER_BLOCKED, userBlocked);
		} catch (JsonFormaterException e) {
			e.printStackTrace();
			intent = null;
		}
		return intent;
	}
	
}
