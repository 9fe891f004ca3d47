/*
 * Grid adapter that shows an article's images as fixed-size cells. Every input comes from one
 * AdapterContext filled in by the caller. getView reuses cells, keeps the bound image id in a
 * GalleryHolder stored as the view tag, sizes the cell from itemSize, and asks the fetcher to load
 * the URL built by the transform. A tap passes that id to gotoArticleGallary.
 */
package com.dormevio.zhiyue.android.view.activity.article.gallery;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.transform.ArticleContentTransform;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

import java.util.List;

class GalleryAdapter extends BaseAdapter {

	/**
	 * All fields must be set before the first getView. Only imageInfos may be null, which gives an
	 * empty grid.
	 */
	public static class AdapterContext {
		public LayoutInflater inflater;
		public ArticleContentTransform articleContentTransform;
		public ZhiyueScopedImageFetcher imageFetcher;
		public ItemSize itemSize;
		public List<ImageInfo> imageInfos;
		public GotoArticleGallary gotoArticleGallary;
	}

	private final AdapterContext adapterContext;

	public GalleryAdapter(AdapterContext adapterContext) {
		this.adapterContext = adapterContext;
	}

	@Override
	public int getCount() {
		return adapterContext.imageInfos == null ? 0 : adapterContext.imageInfos.size();
	}

	@Override
	public Object getItem(int position) {
		return adapterContext.imageInfos == null ? null : adapterContext.imageInfos.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final GalleryHolder holder;

		// A new cell gets a holder stored as its tag; a reused cell keeps its holder and only
		// rebinds the id.
		if (convertView == null) {
			convertView = createView();

			holder = new GalleryHolder(convertView, adapterContext.imageInfos.get(position).getImageId());
			convertView.setTag(holder);
		} else {
			// Clears images left on the reused cell before the new one is loaded into it.
			ImageWorker.recycleImageViewChilds(convertView);
			holder = (GalleryHolder) convertView.getTag();
			holder.imgId = adapterContext.imageInfos.get(position).getImageId();
		}

		// Copied into a final local for the listener. The listener is replaced on every call, so a
		// reused cell opens the image it currently shows.
		final String imgId = holder.imgId;
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GalleryAdapter.this.adapterContext.gotoArticleGallary.to(imgId);
			}
		});

		String imageUrl = adapterContext.articleContentTransform.getImageUrl(imgId, null);
		// Applied before loading, so the cell has its target size.
		setHeight(convertView);
		adapterContext.imageFetcher.loadImageByUrl(imageUrl, adapterContext.itemSize.getWidth(),
				adapterContext.itemSize.getHeight(), holder.imageView, null);
		ImageWorker.hasRecycledImageViewChilds(convertView);

		return convertView;
	}

	/**
	 * Sets width as well as height. A view inflated without a parent has no layout params, so
	 * AbsListView params are created in that case.
	 */
	private void setHeight(View view) {
		if (view.getLayoutParams() == null) {
			view.setLayoutParams(new AbsListView.LayoutParams(adapterContext.itemSize.getWidth(), adapterContext.itemSize
					.getHeight()));
		} else {
			view.getLayoutParams().width = adapterContext.itemSize.getWidth();
			view.getLayoutParams().height = adapterContext.itemSize.getHeight();
		}
	}

	private View createView() {
		// Inflated with a null parent, which leaves layout params unset for setHeight to fill in.
		return adapterContext.inflater.inflate(R.layout.photo_gallery_item, null);
	}

	public static interface GotoArticleGallary {
		void to(String curImgId);
	}
}
