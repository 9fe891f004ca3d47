/*
 * Shows a set of images full screen in a ViewPager, one page per url, with an "n/total" counter
 * and a share button that the intent can turn off. The images come from one of two inputs. The
 * first is an explicit url list in the intent, for which ImageInfo objects are built that hold
 * only the image id taken from each url. The second is an article atom, whose image infos are
 * turned into screen-sized urls and whose "imageInfoId" extra picks the starting page. Either way
 * urls and imageInfos end up in the same order and size, so a pager index also indexes imageInfos
 * when it is handed to ShareActivity.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.ShareActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The pictures full screen, one page each: an article's pictures (the atom, with "imageInfoId" as the
 * first one shown) or a list of image urls from ImgViewerActivityFactory.
 */
public class ArticleGallaryActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {
	ZhiyueScopedImageFetcher imageFetcher;
	ViewPager pager;
	/**
	 * Parallel to imageInfos: page i shows urls.get(i) and stands for imageInfos.get(i).
	 */
	List<String> urls;
	List<ImageInfo> imageInfos;
	String shareId;
	String shareText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article_gallary);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		Intent intent = getIntent();
		// Stays 0 when the intent gives no offset match, so the first image opens.
		int current = 0;
		urls = ImgViewerActivityFactory.getImageUrls(intent);
		if (urls != null) {
			current = ImgViewerActivityFactory.getOffset(intent);
			shareId = ImgViewerActivityFactory.getContribId(intent);
			shareText = ImgViewerActivityFactory.getShareUrl(intent);
			imageInfos = new ArrayList<ImageInfo>(urls.size());
			for (String url : urls) {
				ImageInfo info = new ImageInfo();
				// Builds the id back from the url, so the url path still gives ShareActivity image
				// ids to work with.
				info.setImageId(ArticleContentTransform.getImageId(url));
				imageInfos.add(info);
			}
			setHeaderTitle(ArticleActivityFactory.getInputTitle(intent));
		} else {
			CardMetaAtom atom = ArticleActivityFactory.getInputAtom(intent);
			// With neither a url list nor an atom there is nothing to page through; returning
			// right after finish skips the header and pager setup.
			if (atom == null) {
				finish();
				return;
			}
			Article article = atom.getArticle();
			shareId = article.getId();
			shareText = article.getShareText();
			imageInfos = article.getContent().getImageInfos();
			String firstId = intent.getStringExtra("imageInfoId");
			// Screen-sized images, the size ShareActivity looks for in the local cache.
			DisplayMetrics dm = getResources().getDisplayMetrics();
			urls = new ArrayList<String>(imageInfos.size());
			for (ImageInfo info : imageInfos) {
				// Each match overwrites current, so with ids [a, b, a] and firstId a the pager
				// opens on index 2. A missing extra (null) matches nothing and leaves index 0.
				if (info.getImageId().equals(firstId))
					current = urls.size();
				urls.add(ZhiyueUrl.genImageUrlString(info.getImageId(), dm.widthPixels, dm.heightPixels));
			}
			setHeaderTitle(article.getTitle());
		}
		// Sharing is opt-in through the intent; without it the right header button is removed from
		// the layout.
		if (!ArticleActivityFactory.getInputNeedShare(intent))
			findViewById(R.id.btn_header_right_0).setVisibility(View.GONE);

		pager = (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its ImageView itself, as instantiateItem returns.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView imageView = new ImageView(ArticleGallaryActivity.this);
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
				container.addView(imageView);
				DisplayMetrics dm = getResources().getDisplayMetrics();
				// Requests the image at screen size, matching the size used to build the urls in
				// the atom path.
				imageFetcher.loadImageByUrl(urls.get(position), dm.widthPixels, dm.heightPixels, imageView, null);
				return imageView;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showPageNum(position);
			}
		});
		// Setting page 0 on a fresh pager does not fire onPageSelected, so the counter is also set
		// directly below.
		pager.setCurrentItem(current);
		showPageNum(current);
	}

	/**
	 * Position is zero-based, so position 0 of 5 images reads "1/5".
	 */
	private void showPageNum(int position) {
		((TextView) findViewById(R.id.page_num)).setText((position + 1) + "/" + urls.size());
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * Shares with the picture on screen preselected.
	 */
	@Override
	public void btnActionHeaderRight0(View v) {
		// The pager index is passed as the offset into imageInfos, which lines up because both
		// lists share one order.
		ShareActivity.start(this, shareId, shareText, pager.getCurrentItem(), imageInfos);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Lets the fetcher's tasks run again after onPause set early exit.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Tells the fetcher's tasks to exit early while the screen is not in front.
		imageFetcher.setExitTasksEarly(true);
	}
}
