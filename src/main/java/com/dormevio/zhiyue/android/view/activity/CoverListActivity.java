/*
 * Fetches the cover history once, on a background task in onCreate, and on success binds it to the
 * list, loading each row's image through a screen-scoped fetcher. A failed fetch shows a
 * connection notice and an empty history shows a no-article notice. A row tap builds a
 * screen-width url for every cover and opens the image viewer at that row. onResume and onPause
 * flip the fetcher's early-exit flag so image loads stop while the screen is hidden.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.CoverBvo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 往期封面: the cover history; a cover opens full screen among the others.
 */
public class CoverListActivity extends FrameActivity implements FrameActivity.FrameHeader1btn {
	/**
	 * Set in onCreate, which runs before the first onResume that uses it.
	 */
	ZhiyueScopedImageFetcher imageFetcher;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.simple_list);
		super.initSlidingMenu();
		setHeaderTitle(getString(R.string.title_cover_list));
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();
		final ListView listView = (ListView) findViewById(R.id.list);
		final View progress = findViewById(R.id.header_progress);
		progress.setVisibility(View.VISIBLE);
		new AsyncTask<Void, Void, List<CoverBvo>>() {
			@Override
			protected List<CoverBvo> doInBackground(Void... params) {
				try {
					return application.getZhiyueModel().getCoverManager().getCoverHistory();
				} catch (DataParserException | HttpException | NetworkUnusableException | IOException e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(final List<CoverBvo> covers) {
				progress.setVisibility(View.INVISIBLE);
				if (covers == null) {
					notice(R.string.error_network_connection_fail);
				} else if (covers.isEmpty()) {
					notice(R.string.no_article_message);
				} else {
					showCovers(listView, covers);
				}
			}
		}.execute();
	}

	private void showCovers(ListView listView, final List<CoverBvo> covers) {
		// Resource id 0 is never inflated, because getView below supplies the row layout itself.
		listView.setAdapter(new ArrayAdapter<CoverBvo>(this, 0, covers) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused, and the loadImage call below cancels any load still pending for
				// a reused ImageView.
				View v = convertView != null ? convertView : getLayoutInflater().inflate(R.layout.in_article_item,
						parent, false);
				CoverBvo cover = getItem(position);
				((TextView) v.findViewById(R.id.article_item_title)).setText(cover.getTitle());
				ImageView img = (ImageView) v.findViewById(R.id.article_item_img);
				// Layout params size the request. A wrap_content or match_parent value is
				// negative, so the decode step uses the screen size, as it does for 0.
				imageFetcher.loadImage(cover.getImageId(), img.getLayoutParams().width, img.getLayoutParams().height,
						img);
				return v;
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int width = getResources().getDisplayMetrics().widthPixels;
				List<String> urls = new ArrayList<String>(covers.size());
				for (CoverBvo cover : covers)
					urls.add(ZhiyueUrl.genImageUrlString(cover.getImageId(), width, 0));
				ImgViewerActivityFactory.start(CoverListActivity.this, urls, position, null,
						covers.get(position).getTitle(), null, false);
			}
		});
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing the flag on return lets rows bound after resume load again.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Once set, pending loads skip downloading and drop their results instead of touching
		// views of a hidden screen.
		imageFetcher.setExitTasksEarly(true);
	}
}
