/*
 * Adds the starter's toolbar actions to the base reader. init lets the base check the atom, shows
 * or hides the link, like, share, comment box and ad as the intent flags say, then calls show.
 * Like goes through an anonymous-user check and share through an SNS-binding check, and each of
 * them starts another screen for a result when its check does not pass. onActivityResult retries
 * like after a login, or share after a bind. A successful like or cancel sets RESULT_LIKE_CHANGED
 * and redraws the like icon.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.ThemeUtils;
import com.dormevio.zhiyue.android.view.activity.SettingSNSConnectionActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputView;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.umeng.xp.Promoter;
import com.umeng.xp.controller.ExchangeDataService;

import java.util.List;

import org.apache.http.HttpException;

/**
 * The article reader: the page with the toolbar (like, share, comments), the comment box and the ad
 * slot, each as the starter's flags ask.
 */
public class ArticleActivity extends ArticleActivityBase {
	/**
	 * These request codes tell onActivityResult which action to resume when a login or binding
	 * screen returns.
	 */
	private static final int REQUEST_LOGIN_FOR_COMMENT = 2;
	private static final int REQUEST_LOGIN_FOR_LIKE = 3;
	private static final int REQUEST_BIND_SNS_FOR_SHARE = 4;
	/** Sent back when the like status changed (MainFrameActivity's ARTICLE_STATUS_CHANGE). */
	private static final int RESULT_LIKE_CHANGED = 1;

	CommentInputViewController commentInputViewController;
	ImageButton likeButton;

	@Override
	protected boolean init(CardMetaAtom cardAtom) {
		// The base refuses a null atom or an atom without an article; the screen then finishes and
		// show is never reached.
		if (!super.init(cardAtom)) {
			finish();
			return false;
		}
		Intent intent = getIntent();
		final Article article = cardAtom.getArticle();
		boolean needComment = ArticleActivityFactory.getInputNeedComment(intent);
		if (!ArticleActivityFactory.getInputShowLink(intent))
			findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);
		// The starters that set it name it "allow slide right": the swipe-back menu.
		if (ArticleActivityFactory.getInputNeedMore(intent))
			initSlidingMenu();

		likeButton = (ImageButton) findViewById(R.id.btn_like);
		// Only the button's visibility follows the flag; its click listener is set in either case.
		likeButton.setVisibility(ArticleActivityFactory.getInputNeedLike(intent) ? View.VISIBLE : View.GONE);
		setLikeImage();
		likeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				VenderLoader.checkAnonymous(zhiyueModel, ArticleActivity.this, new VenderLoader.AnonymousCheckCallback2() {
					@Override
					public void onNotAnonymous(Object context) {
						like();
					}

					@Override
					public int getAnonymousRequestCode() {
						// The login screen's result comes back under this code, and
						// onActivityResult then calls like again.
						return REQUEST_LOGIN_FOR_LIKE;
					}
				}, null, application.isNav());
			}
		});

		View shareButton = findViewById(R.id.btn_share);
		shareButton.setVisibility(ArticleActivityFactory.getInputNeedShare(intent) ? View.VISIBLE : View.GONE);
		shareButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sharing needs a bound SNS account; without one the binding screen comes first.
				VenderLoader.check(zhiyueModel, ExcuteType.LOCAL_FIRST, 1, new VenderLoader.CheckCallbak() {
					@Override
					public void onBinded(Object context) {
						share();
					}

					@Override
					public void onNotBinded(Object context) {
						// The binding screen sets result 1 after a bind, and onActivityResult
						// checks for that before it shares.
						SettingSNSConnectionActivity.startForResult(ArticleActivity.this, REQUEST_BIND_SNS_FOR_SHARE);
					}
				}, null, application.isNav());
			}
		});

		commentWidget.getImageButton().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommentActivityFactory.start(ArticleActivity.this, article.getComment(), article.getUserStat(),
						article.getId(), article.getStat(), false);
			}
		});
		View footer = findViewById(R.id.footer);
		if (needComment) {
			CommentInputView inputView = new CommentInputView(footer, "", (ImageView) findViewById(R.id.start_record));
			// The controller exists only when comments are on, which is why onActivityResult
			// checks it for null.
			commentInputViewController = new CommentInputViewController(inputView, REQUEST_LOGIN_FOR_COMMENT, false,
					new CommentInputViewController.ReplyMeta("", article.getId(), null));
		} else {
			footer.setVisibility(View.GONE);
		}

		// An ad needs both the starter's flag and the application's showAd.
		if (ArticleActivityFactory.getInputNeedAd(intent) && application.showAd())
			initAd();
		// No owner image is passed, so show loads the note user's avatar itself; the comment count
		// is shown only when the comment box is.
		show(cardAtom, null, needComment);
		return true;
	}

	private void setLikeImage() {
		Article article = cardAtom.getArticle();
		// The article counts as liked only when a user stat exists and its like is 1; otherwise
		// the unliked icon is shown.
		boolean liked = article.getUserStat() != null && article.getUserStat().getLike() == 1;
		likeButton.setImageResource(ThemeUtils.themingResInFrame(this, liked ? R.drawable.ico_article_liked
				: R.drawable.ico_article_like));
	}

	/**
	 * Likes the article, or cancels the like when it is liked.
	 */
	private void like() {
		final Article article = cardAtom.getArticle();
		// The state is read before the task starts and decides the request: a liked article is
		// disliked, any other article is liked, with the application's auto-share flag.
		final boolean liked = article.getUserStat() != null && article.getUserStat().getLike() == 1;
		new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... params) {
				try {
					return liked ? zhiyueModel.dislikeArticle(article) : zhiyueModel.likeArticle(article,
							application.autoShare());
				} catch (HttpException e) {
					e.printStackTrace();
				} catch (DataParserException e) {
					e.printStackTrace();
				}
				// A failed request returns -1. Only a code of 0 counts as success, and every other
				// code shows the network failure notice.
				return -1;
			}

			@Override
			protected void onPostExecute(Integer code) {
				if (code == 0) {
					setResult(RESULT_LIKE_CHANGED);
					// setLikeImage reads the article's user stat again to choose the icon.
					setLikeImage();
				} else {
					notice(R.string.error_network_connection_fail);
				}
			}
		}.execute();
	}

	private void share() {
		Article article = cardAtom.getArticle();
		// An article without content shares no image infos.
		ShareActivity.start(this, article.getId(), article.getShareText(), 0,
				article.getContent() == null ? null : article.getContent().getImageInfos());
	}

	private void initAd() {
		final UmengAdView adView = new UmengAdView(this, application.getUmengAdFetcher(), getResources(), imageFetcher);
		application.getUmengAdFetcher().getService()
				.requestDataAsyn(this, new ExchangeDataService.ExchangeDataRequestListener() {
					@Override
					public void dataReceived(int status, List<Promoter> promoters) {
						// Only the first promoter is shown; a null or empty list leaves the ad
						// view as it was built.
						if (promoters != null && !promoters.isEmpty())
							adView.initAdView(promoters.get(0));
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN_FOR_COMMENT && commentInputViewController != null) {
			// Any return from the comment login, whatever its result code, turns off the SNS bind
			// prompt.
			commentInputViewController.setSnsBindShow(false);
		} else if (requestCode == REQUEST_LOGIN_FOR_LIKE && resultCode == VipLoginActivity.RESULT_CODE_LOGIN) {
			like();
		} else if (requestCode == REQUEST_BIND_SNS_FOR_SHARE && resultCode == 1) {
			share();
		}
	}
}
