/*
 * Sets up the reader layout in onCreate, reads the title and atom from the intent, and passes the
 * atom to init. Subclasses override init to add their own setup and then call show. show fills the
 * title, time, optional editor's note and the content page, and turns the article content into
 * HTML with the application's ArticleContentTransform. Each screen gets its own image fetcher,
 * which is told to exit its tasks early and flushed in onPause.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleContent;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentWidget;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;

/**
 * 文章页: title, time, editor's note and the content page (a WebView), plus the comment count.
 * onCreate hands the atom from the intent to init; subclasses load or act from there.
 */
public class ArticleActivityBase extends FrameActivity implements FrameActivity.FrameHeader1btn {
	protected ZhiyueApplication application;
	protected ZhiyueModel zhiyueModel;
	protected ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Stored by init even when it is invalid; btnActionOpenLink and subclass actions read the
	 * article from it.
	 */
	protected CardMetaAtom cardAtom;
	protected WebView webView;
	protected CommentWidget commentWidget;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		application = (ZhiyueApplication) getApplication();
		zhiyueModel = application.getZhiyueModel();
		imageFetcher = application.createScopedImageFetcher();
		webView = (WebView) findViewById(R.id.article_content);
		// The user's article font size is applied to the WebView before any content is loaded.
		webView.getSettings().setTextSize(application.getArticleFontSize());
		commentWidget = new CommentWidget((ImageButton) findViewById(R.id.btn_comment),
				(TextView) findViewById(R.id.comment_count));
		setHeaderTitle(ArticleActivityFactory.getInputTitle(getIntent()));
		// The result of init is not used here; overriding subclasses act on it themselves.
		init(ArticleActivityFactory.getInputAtom(getIntent()));
	}

	/**
	 * Keeps the atom; false when there is no article to show.
	 */
	protected boolean init(CardMetaAtom cardAtom) {
		this.cardAtom = cardAtom;
		// The atom is stored before the check, so cardAtom may hold an atom that failed it.
		return cardAtom != null && cardAtom.getArticle() != null;
	}

	/**
	 * Shows one article; a null atom shows the empty page. ownerImage is the note user's avatar, loaded
	 * here when null. showComments shows the comment count.
	 */
	protected void show(CardMetaAtom atom, Bitmap ownerImage, boolean showComments) {
		TextView title = (TextView) findViewById(R.id.article_title);
		TextView time = (TextView) findViewById(R.id.article_time);
		View noteField = findViewById(R.id.note_field);
		// A null atom clears the text fields, hides the note and the comments, and loads a fixed
		// message with no base URL.
		if (atom == null) {
			title.setText("");
			time.setText("");
			noteField.setVisibility(View.GONE);
			webView.loadDataWithBaseURL(null, getString(R.string.no_article_message), "text/html", "utf-8", null);
			commentWidget.setVisibility(View.GONE);
			return;
		}
		Article article = atom.getArticle();
		title.setText(article.getTitle());
		time.setText(DateUtils.dateFormat(article.getArticleTime()));

		ArticleNote note = atom.getNote();
		if (note != null) {
			noteField.setVisibility(View.VISIBLE);
			// showNoteUser decides both the user-name prefix and the avatar's visibility: user
			// "ed" with note "nice" shows "ed：nice", otherwise just "nice".
			boolean showUser = application.showNoteUser();
			((TextView) findViewById(R.id.note_text)).setText(showUser ? note.getUserName() + "：" + note.getNote()
					: note.getNote());
			ImageView avatar = (ImageView) findViewById(R.id.note_avatar);
			avatar.setVisibility(showUser ? View.VISIBLE : View.GONE);
			// A passed bitmap is always used; the avatar is loaded by URL only when no bitmap was
			// passed, the user is shown, and an image URL exists.
			if (ownerImage != null)
				avatar.setImageBitmap(ownerImage);
			else if (showUser && StringUtils.isNotBlank(note.getNoteUserImage()))
				imageFetcher.loadImage(note.getNoteUserImage(), 0, 0, avatar);
		} else {
			noteField.setVisibility(View.GONE);
		}

		ArticleContent content = article.getContent();
		ArticleContentTransform transform = application.getArticleContentTransform();
		// An article without content loads an empty page.
		String html = "";
		if (content != null) {
			// Content that already has HTML goes to transformHtml; other content is laid out for
			// the screen width.
			if (content.getHtmlContent() != null) {
				html = transform.transformHtml(content);
			} else {
				// the page width in css pixels, less the body margins
				int width = (int) (getResources().getDisplayMetrics().widthPixels
						/ getResources().getDisplayMetrics().density) - 16;
				html = transform.transform(content, null, width);
			}
		}
		// A file base lets the page use the local css file.
		webView.loadDataWithBaseURL("file:///", html, "text/html", "utf-8", null);

		commentWidget.setVisibility(showComments ? View.VISIBLE : View.GONE);
		// The count shown is the atom's hot count.
		commentWidget.setCommentCount(atom.getHotCount());
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * 查看原文 in the internal browser.
	 */
	public void btnActionOpenLink(View v) {
		// The link opens only when there is an atom and its article has a non-blank URL.
		if (cardAtom != null && StringUtils.isNotBlank(cardAtom.getArticle().getUrl()))
			InternalBrowserFactory.start(this, cardAtom.getArticle().getTitle(), cardAtom.getArticle().getUrl(),
					true, true, null, false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		imageFetcher.setExitTasksEarly(true);
		// The fetcher's cache is also flushed on every pause.
		imageFetcher.flushCache();
	}
}
