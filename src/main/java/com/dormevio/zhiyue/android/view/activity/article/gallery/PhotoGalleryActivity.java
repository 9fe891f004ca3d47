/*
 * Shows one article's images in a three-column grid, with the article title as the header. The
 * article is looked up in ZhiyueBundle using the long id from the launching intent's "atom" extra.
 * Its image list, the app's fetcher and transform, and a size from GalleryItemSizeCalculater feed
 * GalleryAdapter. Tapping a cell reuses the launching intent to open ArticleGallaryActivity on
 * that image.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

import java.util.List;

public class PhotoGalleryActivity extends Activity {

	private Intent intent;
	private CardMetaAtom cardMetaAtom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.photo_gallery);
		// Kept so startArticleGallary can reuse the launching intent.
		intent = this.getIntent();
		// Must be resolved before the title and grid are set up, because both read the article
		// from it.
		cardMetaAtom = getAtomFromBundle();

		TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(cardMetaAtom.getArticle().getTitle());
		initGrid();
		initBack();
	}

	private void initGrid() {
		GridView grid = (GridView) findViewById(R.id.grid);
		grid.setNumColumns(3);
		grid.setAdapter(new GalleryAdapter(createAdapterContext()));
	}

	private void initBack() {
		View viewBack = findViewById(R.id.btn_back);
		viewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhotoGalleryActivity.this.finish();
			}
		});
	}

	private GalleryAdapter.AdapterContext createAdapterContext() {
		GalleryAdapter.AdapterContext adapterContext = new GalleryAdapter.AdapterContext();
		adapterContext.imageFetcher = ((ZhiyueApplication) this.getApplication()).createScopedImageFetcher();
		adapterContext.inflater = getLayoutInflater();
		adapterContext.articleContentTransform = ((ZhiyueApplication) this.getApplication())
				.getArticleContentTransform();
		adapterContext.imageInfos = getImageInfosFromAtom();
		adapterContext.gotoArticleGallary = createGoto();
		adapterContext.itemSize = GalleryItemSizeCalculater.calculate(this);

		return adapterContext;
	}

	private GalleryAdapter.GotoArticleGallary createGoto() {
		return new GalleryAdapter.GotoArticleGallary() {
			@Override
			public void to(String curImgId) {
				PhotoGalleryActivity.this.startArticleGallary(curImgId);
			}
		};
	}

	private void startArticleGallary(String curImgId) {
		// Reuses the original intent, so its other extras carry over. setClass retargets it, and
		// the two putExtra calls replace any earlier "imageInfoId" and "atom" values.
		intent.setClass(this, ArticleGallaryActivity.class);
		intent.putExtra("imageInfoId", curImgId);
		// The atom goes into the bundle, and only the returned id travels in the intent.
		final long bid = ZhiyueBundle.getInstance().put(cardMetaAtom);
		intent.putExtra("atom", bid);
		startActivity(intent);
	}

	private List<ImageInfo> getImageInfosFromAtom() {
		return cardMetaAtom.getArticle().getContent().getImageInfos();
	}

	private CardMetaAtom getAtomFromBundle() {
		// Falls back to -1 when the extra is absent, and that id is passed to peek unchanged.
		final long aid = this.intent.getLongExtra("atom", -1);
		Object obj = ZhiyueBundle.getInstance().peek(aid);
		return (CardMetaAtom) obj;
	}
}
