/*
 * Screen where the user adds a short comment to a fixed share text and posts both to the account's
 * social target, either for one article or for the app itself. onCreate reads its parameters from
 * the saved state or, on a fresh start, from the launching Intent through BundleReader, parses the
 * candidate images from JSON and picks the preselected one. setShareInfo then shows the text and
 * image and lets the user swap images. The header's right button runs onShare, which checks the
 * combined length and starts one of two AsyncTasks that report back through onShareSuccess or
 * onShareFailed. onSaveInstanceState writes the same fields back, turning the chosen image id into
 * an index.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.user.Vender;
import com.dormevio.zhiyue.android.model.meta.user.Vendors;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.File;
import java.util.List;

import org.apache.http.HttpException;

public class ShareActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

	static final String TAG = "ShareActivity";
	
	private static final String BUNDLE_SHARE_ARTICLE_ID = "bundle_share_article_id";
	private static final String BUNDLE_SHARE_TEXT = "bundle_share_text";
	private static final String BUNDLE_SHARE_APP = "bundle_share_app";
	private static final String BUNDLE_SHARE_QR = "bundle_share_qr";
	private static final String BUNDLE_SHARE_IMAGE_JSON = "bundle_share_image_json";
	private static final String BUNDLE_SHARE_IMAGE_OFFSET = "bundle_share_image_offset";

	/**
	 * Limit on the whole posted text: the typed comment plus shareText, as counted by
	 * resetRestInputChar and checked again in onShare.
	 */
	static final int MAX_SHARE_TEXT_LENGTH = 140;

	ZhiyueApplication zhiyueApplication;

	ZhiyueModel zhiyueModel;

	List<ImageInfo> candidateImages;
	String articleId;
	String shareImageId;
	/**
	 * Share target taken from the vendor list; both share calls send it unchanged.
	 */
	String target;
	/**
	 * On a fresh start this always begins with a space (see BundleReader.getShareText), so it can
	 * be appended straight after the typed comment.
	 */
	String shareText;
	/**
	 * Chooses between AppShareCommiter (true) and ArticleShareCommiter (false) in onShare.
	 */
	boolean shareApp = false;
	String shareQr;

	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	Vendors vendors;
	/**
	 * Image selector panel, inflated from its ViewStub on the first tap and reused on later taps.
	 */
	View select_view;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);

		super.initHeader2BtnSP(R.string.title_activity_share,
				R.drawable.ico_arrowleft, R.style.btn_style1, R.string.btn_post);
		super.initSlidingMenu();
		this.menu.setTouchModeAbove(0);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		displayMetrics = zhiyueApplication.getSystemManager()
				.getDisplayMetrics();

		zhiyueModel = zhiyueApplication.getZhiyueModel();
		imageFetcher = zhiyueApplication.createScopedImageFetcher();
		
		vendors = zhiyueModel.getVendors();
		// Without vendor data there is nowhere to post, so the screen closes before reading any
		// other state.
		if (vendors == null) {
			finish();
			return;
		}
		this.target = vendors.getTarget();
		
		if (savedInstanceState != null) {
			shareApp = savedInstanceState.getBoolean(BUNDLE_SHARE_APP);
			articleId = savedInstanceState.getString(BUNDLE_SHARE_ARTICLE_ID);
			// finish() only schedules the close and does not return, so the rest of onCreate still
			// runs and sets up the views.
			if (StringUtils.isBlank(articleId) && !shareApp)
				finish();
			shareText = savedInstanceState.getString(BUNDLE_SHARE_TEXT);
			String imagesJson = savedInstanceState.getString(
					BUNDLE_SHARE_IMAGE_JSON);
			if (StringUtils.isNotBlank(imagesJson)) {
				MetaParser parser = new MetaParser(new JsonParser());
				try {
					// If parsing fails, candidateImages stays null and no image is preselected.
					candidateImages = parser.toImageList(imagesJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
			if (candidateImages != null && !candidateImages.isEmpty()) {
				int shareImageOffset = savedInstanceState.getInt(
						BUNDLE_SHARE_IMAGE_OFFSET);
				// The offset is the index stored by onSaveInstanceState, which stores 0 when the
				// chosen id was not found.
				shareImageId = candidateImages.get(shareImageOffset).getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}
			shareQr = savedInstanceState.getString(BUNDLE_SHARE_QR);
		} else {
			BundleReader reader = new BundleReader(getIntent());
			shareApp = reader.getShareApp();
			articleId = reader.getArticleId();
			if (StringUtils.isBlank(articleId) && !shareApp)
				finish();
			shareText = reader.getShareText();
			String imagesJson = reader.getImagesJson();
			if (StringUtils.isNotBlank(imagesJson)) {
				MetaParser parser = new MetaParser(new JsonParser());
				try {
					candidateImages = parser.toImageList(imagesJson);
				} catch (DataParserException e) {
					e.printStackTrace();
				}
			}
			if (candidateImages != null && !candidateImages.isEmpty()) {
				// The offset defaults to 0 when the Intent has no "shareImageIndex" extra.
				shareImageId = candidateImages.get(reader.getImageOffset()).getImageId();
				Log.d(TAG, "shareImageId = " + shareImageId);
			}
			shareQr = reader.getShareQr();
		}
		
		// Must come after shareText, shareImageId and shareQr are set, because it reads all three.
		setShareInfo();

		// 设置SNS
		setVender(vendors.getVendor(Vender.SINA_WEIBO_TAG), R.id.sns_sina);
		setVender(vendors.getVendor(Vender.TENGXUN_WEIBO_TAG),R.id.sns_tengxun);
		setVender(vendors.getVendor(Vender.QQ_TAG), R.id.sns_qq);

		final EditText input = (EditText) this
				.findViewById(R.id.edit_share_comment);
		input.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The counter includes the fixed text: with shareText " hello" (6 chars) and 10
				// typed chars, length is 16 and 124 remain.
				resetRestInputChar(s.length() + shareText.length());
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Recomputed here too, so the counter matches the final text after each edit.
				resetRestInputChar(s.length() + shareText.length());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the fetcher resume loading images after onPause told it to exit early.
		imageFetcher.setExitTasksEarly(false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops pending image work while the screen is hidden and writes the fetcher's cache out.
		imageFetcher.setExitTasksEarly(true);
		imageFetcher.flushCache();
	}

	/**
	 * Shows how many characters are left, or how many are over. count = 140 - length; at 0 or
	 * above it shows the remainder in black, below 0 the excess in red, e.g. length 150 gives
	 * count -10 and a red "10".
	 */
	private void resetRestInputChar(int length) {
		TextView textCount = (TextView) this.findViewById(R.id.count_num);
		TextView textDesc = (TextView) this.findViewById(R.id.count_desc);
		int count = MAX_SHARE_TEXT_LENGTH - length;
		if (count >= 0) {
			textDesc.setText(R.string.char_sheng);
			textCount.setText("" + count);
			textCount.setTextColor(getResources()
					.getColor(R.color.font_black));
		} else if (count < 0) {
			textDesc.setText(R.string.char_chaochu);
			textCount.setText("" + (-count));
			textCount.setTextColor(getResources().getColor(R.color.font_red));
		}
	}

	private void setShareInfo() {
		if (shareText != null) {
			TextView staticContent = (TextView) this
					.findViewById(R.id.static_content);
			staticContent.setText(shareText);
			// Initial count with an empty comment box, so the remainder already leaves room for
			// the fixed text.
			resetRestInputChar(shareText.length());
		}

		final ImageView shareImageView = (ImageView) this
				.findViewById(R.id.share_img);
		final View share_holderView = this.findViewById(R.id.share_holder);
		// The image is tappable for choosing only when an image was preselected.
		if (StringUtils.isNotBlank(shareImageId)) {
			loadImageView(shareImageView, shareImageId);
			shareImageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The selector opens only when there are at least two images to choose from.
					if (candidateImages == null || candidateImages.size() < 2)
						return;

					// A ViewStub can be inflated only once, so the inflated view is kept in
					// select_view and reused.
					if (select_view == null) {
						ViewStub selector_holder = (ViewStub) findViewById(R.id.selector_holder);
						selector_holder.setLayoutResource(R.layout.share_img_selector);
						select_view = selector_holder.inflate();
						select_view.setMinimumHeight(135);
					}
					select_view.setVisibility(View.VISIBLE);
					share_holderView.setVisibility(View.INVISIBLE);
					LinearLayout shareImageList = (LinearLayout) select_view
							.findViewById(R.id.share_image_list);
					// Thumbnails are rebuilt on every open, so repeated taps don't pile up
					// duplicates.
					shareImageList.removeAllViews();
					// One params object shared by every thumbnail: 135 px square with 2 px left
					// and right margins.
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(135, 135);
					params.setMargins(2, 0, 2, 0);
					for (ImageInfo img : candidateImages) {
						ImageView imageView = new ImageView(getApplicationContext());
						imageView.setLayoutParams(params);
						imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						final String imageId = img.getImageId();
						loadImageView(imageView, imageId);

						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								select_view.setVisibility(View.INVISIBLE);
								share_holderView.setVisibility(View.VISIBLE);
								loadImageView(shareImageView, imageId);
								// The new id is what ArticleShareCommiter sends and what
								// onSaveInstanceState turns back into an index.
								shareImageId = imageId;
							}
						});
						shareImageList.addView(imageView);
					}
				}
			});
		}
		// The QR code loads into the same ImageView after any image load is issued.
		if (StringUtils.isNotBlank(shareQr))
			imageFetcher.loadImage(shareQr, shareImageView);
	}

	/**
	 * Loads a thumbnail for an image id. It builds the screen-sized remote URL, maps it to the
	 * local cache file name and, if that file exists, decodes it downsampled to about 100x100. If
	 * the file is missing or decoding returns null, it falls back to the fetcher at 100x100.
	 */
	private void loadImageView(ImageView imageView, String imageId) {
		String remoteUrl = ZhiyueUrl.genImageUrlString(imageId, displayMetrics.widthPixels, displayMetrics.heightPixels);
		String localFileName = zhiyueApplication.getArticleContentTransform().getLocalImageFileName(remoteUrl);
		File localFile = new File(localFileName);
		if (localFile.exists()) {
			Bitmap bitmap = ImageResizer.decodeSampledBitmapFromFile(localFile.getAbsolutePath(), 100, 100);
			if (bitmap != null)
				imageView.setImageBitmap(bitmap);
			else
				imageFetcher.loadImage(imageId, 100, 100, imageView);	
		} else {
			imageFetcher.loadImage(imageId, 100, 100, imageView);
		}
	}

	/**
	 * Picks the icon for a vendor by its id, using the active drawable when the account is bound.
	 * Unknown ids return -1, which setVender skips.
	 */
	private int getImageResourceId(Vender vender) {
		
		if (vender.getId().equals(Vender.SINA_WEIBO_TAG)) {
			return vender.isBinded() ? R.drawable.sns_sina_active
					: R.drawable.sns_sina;
		} else if (vender.getId().equals(Vender.TENGXUN_WEIBO_TAG)) {
			return vender.isBinded() ? R.drawable.sns_tengxun_active
					: R.drawable.sns_tengxun;
		} else if (vender.getId().equals(Vender.QQ_TAG)) {
			return vender.isBinded() ? R.drawable.sns_qq_active
					: R.drawable.sns_qq;
		} else
			return -1;
	}

	private void setVender(Vender vender, int id) {
		ImageView imageView = (ImageView) this.findViewById(id);
		// A vendor missing from the list hides its icon entirely.
		if (vender == null) {
			imageView.setVisibility(View.GONE);
		} else {
			int imageId = getImageResourceId(vender);
			if (imageId != -1)
				imageView.setImageResource(imageId);
			if (vender.isBinded()) {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			} else {
				imageView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
		}
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	@Override
	public void btnActionHeaderRight0(View v) {
		onShare();
	}

	/**
	 * Joins the typed comment and the fixed text with no separator of its own; shareText already
	 * starts with a space. Example: a 130-char comment plus " abcdefghijk" (12 chars) is 142,
	 * which is over 140 and fails locally without a network call.
	 */
	private void onShare() {
		EditText input = (EditText) this.findViewById(R.id.edit_share_comment);
		String text = input.getText().toString();
		text += shareText;
		if (text.length() <= MAX_SHARE_TEXT_LENGTH) {
			if (!shareApp)
				new ArticleShareCommiter(text).execute();
			else 
				new AppShareCommiter(text).execute();
		} else {
			onShareFailed(getText(R.string.text_too_many_words)
					.toString());
		}
	}

	private void onShareSuccess() {
		this.notice(R.string.text_share_succeed);
		finish();
	}

	private void onShareFailed(String errorMessage) {
		this.notice(R.string.text_share_fail);
	}
	
	/**
	 * The extra keys here must match those read by BundleReader. If the images can't be
	 * serialized, an empty string is stored, which onCreate treats as no images.
	 */
	private static Intent buildIntent(Context context, String articleId,
			String shareText, int imageOffset, List<ImageInfo> candidateImages) {
		Intent intent = new Intent(context, ShareActivity.class);
		intent.putExtra("articleId", articleId);
		intent.putExtra("shareImageIndex", imageOffset);
		if (StringUtils.isNotBlank(shareText)) 
			intent.putExtra("shareText", shareText);
		if (candidateImages != null) {
			String imagesJson = "";
			try {
				imagesJson = JsonWriter.writeValue(candidateImages);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imagesJson);

		}
		// Stored explicitly so this intent always opens the article path.
		intent.putExtra("shareApp", false);

		return intent;
	}

	private static Intent buildShareAppIntent(Context context, String shareText,
			String shareQr, List<ImageInfo> candidateImages) {
		Intent intent = new Intent(context, ShareActivity.class);
		if (StringUtils.isNotBlank(shareText)) 
			intent.putExtra("shareText", shareText);
		intent.putExtra("shareApp", true);
		intent.putExtra("shareQr", shareQr);
		// App sharing always preselects the first candidate image.
		intent.putExtra("shareImageIndex", 0);
		if (candidateImages != null) {
			String imagesJson = "";
			try {
				imagesJson = JsonWriter.writeValue(candidateImages);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
			intent.putExtra("imagesJson", imagesJson);

		}
		
		return intent;
	}
	
	public static void start(Context context, String articleId, 
			String shareText, int imageOffset, List<ImageInfo> candidateImages) {
		context.startActivity(buildIntent(context, articleId, shareText,
				imageOffset, candidateImages));
	}
	
	/**
	 * Passes no candidate images, so this path opens with no image preselected or choosable.
	 */
	public static void startForResult(Activity activity, String articleId,
			String shareText, int imageOffset, int requestCode) {
		activity.startActivityForResult(buildIntent(activity, articleId,
				shareText, imageOffset, null), requestCode);
	}

	public static void startForAppShareResult(Context context,
			String shareText, String shareQr, List<ImageInfo> candidateImages) {
		context.startActivity(buildShareAppIntent(context, shareText, shareQr,
				candidateImages));
	}

	/**
	 * Reads the extras written by buildIntent and buildShareAppIntent and normalizes the text
	 * values for onCreate.
	 */
	private class BundleReader {
		final Intent intent;

		public BundleReader(Intent intent) {
			this.intent = intent;
		}

		public String getArticleId() {
			String result = intent.getStringExtra("articleId");
			// A missing or blank id becomes "", so onCreate's blank check closes the screen unless
			// it is an app share.
			if (StringUtils.isBlank(result))
				result = "";
			return result;
		}

		public int getImageOffset() {
			return intent.getIntExtra("shareImageIndex", 0);
		}

		public String getShareText() {
			String result = intent.getStringExtra("shareText");
			// Never returns null: blank becomes " " and other text gets a leading space, e.g.
			// "Nice" becomes " Nice", to separate it from the typed comment.
			return StringUtils.isBlank(result) ? " " : " " + result;
		}

		public boolean getShareApp() {
			return intent.getBooleanExtra("shareApp", false);
		}

		public String getImagesJson() {
			return intent.getStringExtra("imagesJson");
		}

		public String getShareQr() {
			return intent.getStringExtra("shareQr");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putString(BUNDLE_SHARE_ARTICLE_ID, articleId);
		outState.putString(BUNDLE_SHARE_TEXT, shareText);
		outState.putBoolean(BUNDLE_SHARE_APP, shareApp);
		outState.putString(BUNDLE_SHARE_QR, shareQr);
		// Stays 0 when there are no images or the chosen id isn't in the list.
		int imageOffset = 0;
		String imagesJson = "";
		if (candidateImages != null) {
			for (int idx = 0; idx < candidateImages.size(); idx++) {
				if (candidateImages.get(idx).getImageId().equals(shareImageId)) {
					imageOffset = idx;
					break;
				}
			}
			
			try {
				imagesJson = JsonWriter.writeValue(candidateImages);
			} catch (JsonFormaterException e) {
				e.printStackTrace();
			}
		}

		// An empty string is written when there are no candidates, and the restore path skips
		// blank JSON.
		outState.putString(BUNDLE_SHARE_IMAGE_JSON, imagesJson);
		outState.putInt(BUNDLE_SHARE_IMAGE_OFFSET, imageOffset);
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * Posts the article share off the main thread. Network and parse errors become messages with
	 * code -1 and a readable text, so onPostExecute only sees a null result when the model itself
	 * returned null.
	 */
	private class ArticleShareCommiter extends AsyncTask<Void, Void, ActionMessage> {
		final String text;

		private ArticleShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... params) {
			ActionMessage result = null;
			try {
				// shareImageId is read when the task runs, so it reflects the image chosen before
				// the tap.
				result = zhiyueModel.shareArticle(articleId, target, text,
						shareImageId);
			} catch (HttpException e) {
				e.printStackTrace();
				result = new ActionMessage(-1, getText(
						R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				result = new ActionMessage(-1, getText(
						R.string.error_server_return_data_fail).toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ActionMessage result) {
			super.onPostExecute(result);
			if (result != null) {
				// Code 0 means success and closes the screen; any other code reports failure.
				if (result.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(result.getMessage());
				}
			} else {
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}
	
	/**
	 * Same flow as ArticleShareCommiter, but it posts the app share, which takes no article id or
	 * image id.
	 */
	private class AppShareCommiter extends AsyncTask<Void, Void, ActionMessage> {
		final String text;

		private AppShareCommiter(String text) {
			this.text = text;
		}

		@Override
		protected ActionMessage doInBackground(Void... params) {
			ActionMessage result = null;
			try {
				result = zhiyueModel.shareApp(text, target);
			} catch (HttpException e) {
				e.printStackTrace();
				result = new ActionMessage(-1, getText(
						R.string.error_network_connection_fail).toString());
			} catch (DataParserException e) {
				e.printStackTrace();
				result = new ActionMessage(-1, getText(
						R.string.error_server_return_data_fail).toString());
			}
			return result;
		}

		@Override
		protected void onPostExecute(ActionMessage result) {
			super.onPostExecute(result);
			if (result != null) {
				if (result.getCode() == 0) {
					onShareSuccess();
				} else {
					onShareFailed(result.getMessage());
				}
			} else {
				onShareFailed(getText(R.string.error_unknown).toString());
			}
		}
	}
}
