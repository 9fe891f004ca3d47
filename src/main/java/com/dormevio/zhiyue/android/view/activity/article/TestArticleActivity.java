/*
 * Shows articles from one clip as a cycling test sequence. After the base init accepts the
 * starting atom, CardLinkLoader fetches the clip's card link off the UI thread. On success it
 * starts an ArticleDataLoadTask, and each tap on the open-link button starts another. Every load
 * task takes the next atom through the shared position index, preloads its note image and comments
 * in the background, then hands the atom to show.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.exception.GetClipFailedException;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleNote;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

import java.io.IOException;

import org.apache.http.HttpException;

public class TestArticleActivity extends ArticleActivityBase{
	CardLink articleLink = null;
	
	@Override
	protected boolean init(CardMetaAtom cardAtom) {
		// When the base init rejects the atom, the activity finishes itself and reports false, so
		// no loader is started.
		if(super.init(cardAtom)) {
			new CardLinkLoader().execute();
			return true;
		} else {
			this.finish();
		}
		return false;
	}
	
	public void btnActionOpenLink(View v) {
		new ArticleDataLoadTask().execute();
	}
	
	private class CardLinkLoader extends AsyncTask<Void, Void, CardLink>{
		
		@Override
		protected CardLink doInBackground(Void... params) {
			CardLink link = null;;
			String clipId = "28";
			try {
				// Any of the caught failures leaves link null, which onPostExecute turns into a
				// show call with no atom.
				link = zhiyueModel.getClipManager().getNew(null, clipId, CardLink.ShowType.LIEFTPIC_LIST);
			} catch (GetClipFailedException e) {
				e.printStackTrace();
			} catch (HttpException e) {
				e.printStackTrace();
			} catch (DataParserException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (NetworkUnusableException e) {
				e.printStackTrace();
			}
			return link;
		}
		
		@Override
		protected void onPostExecute(CardLink result) {
			super.onPostExecute(result);
			TestArticleActivity.this.articleLink = result;
			if(TestArticleActivity.this.articleLink != null) {
				new ArticleDataLoadTask().execute();
			} else {
				TestArticleActivity.this.show(null, null, true);
			}
		}
		
	}
	
	/**
	 * Index of the next atom to load; it lives on the activity, so every load task advances the
	 * same counter.
	 */
	int position = 0;
	 
	protected class ArticleDataLoadTask extends AsyncTask<Void, Void, CardMetaAtom>{
		Bitmap ownerImageBitMap = null;

		public CardMetaAtom getNextAtom() {
			CardMetaAtom atom = null;
			if(TestArticleActivity.this.articleLink != null) {
				atom = TestArticleActivity.this.articleLink.getAtom(position++);
				// Wraps once the end is reached or a slot is empty: with three atoms the calls
				// return indexes 0, 1 and 2, and after index 2 the counter becomes 3 and resets to
				// 0.
				if(position >= TestArticleActivity.this.articleLink.atomSize() || atom == null) {
					position = 0;
				}
			}
			return atom;
		}
		
		@Override
		protected CardMetaAtom doInBackground(Void... params) {
			CardMetaAtom cardAtom = getNextAtom();
			if(cardAtom != null) {
				ArticleNote note = cardAtom.getNote();
				
				if(note != null) {
					note.getNoteUserImage();
				}
				Article article = cardAtom.getArticle();
				ArticleStat stat = article.getStat();
				
				// Comments are requested only when the stats count some and the article holds none
				// yet.
				if(stat.getCommentCount() > 0) {
					if((article.getComment() == null) || (article.getComment().size() == 0)) {
						try {
							zhiyueModel.getClipManager().getArticleComment(article.getId(), null, 0);
						} catch (HttpException e) {
							e.printStackTrace();
						} catch (DataParserException e) {

							e.printStackTrace();
						}
					}
					
				}
			}
			return cardAtom;
		}
		
		@Override
		protected void onPostExecute(CardMetaAtom result) {
			super.onPostExecute(result);
			show(result, ownerImageBitMap, true);
		}
		 
	}
}
