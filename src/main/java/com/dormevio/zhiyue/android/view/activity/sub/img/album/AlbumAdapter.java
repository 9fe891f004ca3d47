/*
 * ListView adapter for album rows. Each row shows a cover thumbnail, decoded at the ImgSize
 * bounds, and the album name. Tapping a row opens PhotoActivity for that album's images with the
 * shared selection list, cap and request code. resetData replaces the whole data set; until it is
 * called the count is zero.
 */
package com.dormevio.zhiyue.android.view.activity.sub.img.album;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.sub.img.photo.PhotoActivity;
import com.dormevio.zhiyue.android.view.activity.utils.ImgSize;

import java.util.ArrayList;
import java.util.List;

class AlbumAdapter extends BaseAdapter {
	private final Activity activity;
	private final ImgSize imgSize;
	private List<AlbumItem> albumItems;
	private static final int VIEW_ID = R.layout.album_item;

	private final int NEED_MAX;
	private final int REQUEST_CODE;
	/**
	 * The activity's selection list, handed to PhotoActivity on every row click.
	 */
	private ArrayList<String> selectImgs;

	public AlbumAdapter(Activity activity, ImgSize imgSize,
			ArrayList<String> selectImgs, int requestCode, int needMax) {
		this.activity = activity;
		this.imgSize = imgSize;
		this.selectImgs = selectImgs;
		REQUEST_CODE = requestCode;
		NEED_MAX = needMax;
	}

	public void resetData(List<AlbumItem> albumItems) {
		this.albumItems = albumItems;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return albumItems == null ? 0 : albumItems.size();
	}
	@Override
	public Object getItem(int position) {
		// Returns null before the first resetData.
		return albumItems == null ? null : albumItems.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AlbumItem item = (AlbumItem) getItem(position);

		// Reuses a recycled row when there is one. clearView wipes its old bitmap and text so the
		// previous album does not show through.
		View v = convertView != null ? convertView : createView();
		clearView(v);
		AlbumHolder holder = (AlbumHolder) v.getTag();
		// Decodes the cover on the calling thread each time a row is bound, sampled to the ImgSize
		// width and height.
		Bitmap bm = ImageResizer.decodeSampledBitmapFromFile(
				item.getCoverImgSrc(), imgSize.getWidth(), imgSize.getHeight());
		holder.getImage().setImageBitmap(bm);

		holder.getText().setText(item.getName());
		holder.setAlbumItem(item);
		// The listener reads the item from the holder at click time, so a recycled row opens the
		// album it currently shows.
		bindClick(v);
		return v;
	}

	private View createView() {
		View v = activity.getLayoutInflater().inflate(VIEW_ID, null);
		AlbumHolder holder = new AlbumHolder();
		holder.setImage((ImageView) v.findViewById(R.id.img));
		holder.setText((TextView) v.findViewById(R.id.text));
		v.setTag(holder);
		return v;
	}
	private void clearView(View v) {
		ImageWorker.recycleImageViewChilds(v);
		ImageWorker.hasRecycledImageViewChilds(v);
		AlbumHolder holder = (AlbumHolder) v.getTag();
		holder.getText().setText("");
		holder.getImage().setImageResource(0);
	}
	private void bindClick(View v) {
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlbumHolder holder = (AlbumHolder) v.getTag();
				AlbumItem item = holder.getAlbumItem();
				// The album name is taken from the row's TextView, so a camera album arrives under
				// its display name.
				PhotoActivity.startForResult(activity, NEED_MAX, selectImgs,
						REQUEST_CODE, item.getImgList(), holder.getText()
								.getText().toString());
			}
		});
	}
}
