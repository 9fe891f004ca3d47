/*
 * Lets a user compose an article with a title, body, column, images and an optional location, then
 * either queue it for upload or save it as a draft. onCreate builds the column spinner and
 * restores the draft from saved state or from the launching intent. reloadData then redraws the
 * draft's images and text. selectedImageInfos and the thumbnails in imageList are kept at matching
 * indexes, and findPos and the delete dialog depend on that. Location flows from
 * UserLocationDetector through locationResult to a reverse geocode on a worker thread, and each
 * status text reaches the screen through newLocationReceiver and locationHandler.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.draft.ArticleDraft;
import com.dormevio.zhiyue.android.model.meta.draft.ArticlePostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftManager;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserLocationDetector;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.factory.DraftActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PublishActivity extends FrameActivity implements
		FrameActivity.FrameHeader2btn {
	TextView postGeo;
	EditText textInput;
	LinearLayout imageList;
	EditText titleInput;
	View adminAddImage;

	ImageView geoImageView;
	/**
	 * Side length in pixels of each square thumbnail, converted from 60dp in onCreate.
	 */
	int FIXPX;
	/**
	 * Set while a location request is active, so repeated loadGps calls start no second request
	 * until unloadGps or a failed fix clears it.
	 */
	boolean gpsLoading = false;
	UserLocationDetector myLocation;
	/**
	 * Draft being edited, which updateDraft fills from the form; it may be an ArticlePostDraft,
	 * and that choice decides the saved source name and whether images can be added.
	 */
	ArticleDraft articleDraft;
	ZhiyueScopedImageFetcher imageFetcher;
	Geocoder geocoder;

	ZhiyueModel zhiyueModel;
	ZhiyueApplication zhiyueApplication;
	Spinner postClip;

	MetaParser metaParser;

	/**
	 * Target width and height used when decoding or fetching a thumbnail bitmap.
	 */
	private final static int FIX_HEIGHT = 200;

	/**
	 * Bundle keys under which newLocationReceiver passes the status text and the success flag to
	 * locationHandler.
	 */
	private final static String INFO = "info";
	private final static String SUCCESS = "success";
	private final static String BUNDLE_ARTICLE_DRAFT = "article_draft";

	/**
	 * Request codes handed to PictureDialogController; a successful PEEK_PICTURE_FLAG result
	 * replaces the current images.
	 */
	static final int TAKE_PICTURE_FLAG = 1;
	static final int PEEK_PICTURE_FLAG = 2;
	private final static String BUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";

	/**
	 * Saved-state key for the source name, which tells loadFromSaved which draft type to parse.
	 */
	private final static String BUNDLE_SOURCE_DRAFT = "draft_source";

	/**
	 * Derived from the model's max width in onCreate; MAX_HEIGHT keeps a 4:3 ratio.
	 */
	int MAX_WIDTH;
	int MAX_HEIGHT;

	/**
	 * 被选中的图片信息
	 */
	List<ImageDraftImpl> selectedImageInfos;
	/**
	 * Kept in a field so the item listener, built before the dialog exists, can dismiss it.
	 */
	private AlertDialog deleteImageDialog;

	BadgeRefreshable badgeRefreshable;

	PictureDialogController pictureDialogController;

	private PictureDialogBuilder pictureDialogBuilder;
	/**
	 * Id of the column selected in the spinner, refreshed by loadClipId before each check or save.
	 */
	String clipId;

	/**
	 * The column list is built first, because with no postable column the screen closes before any
	 * other view is set up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.admin_post);
		initHeader2BtnSP2(R.string.title_activity_admin_post, R.style.btn_style0, R.string.btn_cancel, R.style.btn_style1,
				R.string.btn_post);
		initSlidingMenu();
		postClip = (Spinner) findViewById(R.id.post_clip);
		geocoder = new Geocoder(this, Locale.CHINA);
		FIXPX = DensityUtil.dp2px(this, 60.0F);

		zhiyueApplication = (ZhiyueApplication) getApplication();
		zhiyueModel = zhiyueApplication.getZhiyueModel();
		metaParser = new MetaParser(new JsonParser());

		ClipMetaList clipMetas = zhiyueModel.getAppClips();

		final List<String> datas = buildDatas(clipMetas);
		if(datas.isEmpty()){ // 没有任何栏目
			notice("没有找到拥有发布权限的栏目，请在设置中清空缓存或重启应用");
			// super.finish skips the overridden finish, which would read selectedImageInfos while
			// it is still null at this point.
			super.finish();
			return;
		}
		// Spinner positions follow buildDatas order, which also fills clipMetaList, so a position
		// maps straight to its ClipMeta in loadClipId.
		ClipSpinAdapter clipSpinAdapter = new ClipSpinAdapter(this,
				android.R.layout.simple_spinner_item,
				datas.toArray(new String[datas.size()]), getLayoutInflater(),
				getResources(), postClip);
		postClip.setAdapter(clipSpinAdapter);

		geoImageView = (ImageView) findViewById(R.id.geoflag);
		postGeo = (TextView) findViewById(R.id.post_geo);

		MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
		// Integer division runs first: a width of 1080 gives 1080 / 4 * 3 = 810, and 1081 also
		// gives 810.
		MAX_HEIGHT = MAX_WIDTH / 4 * 3;


		pictureDialogController = new PictureDialogController(this, zhiyueApplication.getSystemManager(), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
		pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);


		// ===============草稿按钮角标================================
		View btn_draft = findViewById(R.id.btn_draft);
		// Registered with the application here and removed in onDestroy, so the draft badge
		// updates only while this screen lives.
		badgeRefreshable = initBadgeRefresher(btn_draft);
		zhiyueApplication.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
		btn_draft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DraftActivityFactory.start(PublishActivity.this);
			}
		});


		adminAddImage = findViewById(R.id.btn_add_img);
		textInput = (EditText) findViewById(R.id.post_content);
		imageList = (LinearLayout) findViewById(R.id.post_img_holder);
		titleInput = (EditText) findViewById(R.id.post_title);
		imageFetcher = zhiyueApplication.createScopedImageFetcher();

		// Saved state is preferred, so a recreated screen keeps unsaved edits instead of
		// re-reading the intent's draft.
		if (savedInstanceState != null)
			loadFromSaved(savedInstanceState);
		else
			loadFromIntent();
		// 此处可能会为空
		if (selectedImageInfos == null)
			selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

		// Runs after the fallback list is set, because reloadData reads selectedImageInfos.
		reloadData();

		View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The check runs before the picker opens; the current paths are then passed to it.
				if(selectedImageInfos.size()>20){
					notice("图片不能大于20张");
					return;
				}
				pictureDialogBuilder.show(true, 20, toImageArrayList());
			}

		};
		adminAddImage.setOnClickListener(chooseImageOnClickListener);

		View geo_field = findViewById(R.id.geo_field);
		myLocation = new UserLocationDetector();

		geo_field.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the field toggles: with no stored location a lookup starts, otherwise
				// the location is cleared.
				if (StringUtils.isBlank(articleDraft.getLoc()))
					loadGps();
				else
					unloadGps();
			}
		});
		// A draft without a location tries to fetch one at once; a draft that has one is shown by
		// reloadData instead.
		if (StringUtils.isBlank(articleDraft.getLoc()))
			loadGps();

	}


	/**
	 * Starts the badge with the draft manager's failed count, visible only when that count is
	 * above zero, and wraps it in a BadgeRefresher for later updates.
	 */
	private BadgeRefreshable initBadgeRefresher(View btn_draft) {
		int count = zhiyueApplication.getDraftManager().getFailed();

		BadgeView badgeView = ViewUtils.makeBadge(getBaseContext(), (View) btn_draft.getParent(), ViewUtils.badgeNumberBuilder(count));
		badgeView.setBadgePosition(2);
		badgeView.setBadgeMargin((int) (getResources().getDimensionPixelSize(R.dimen.banner_btn_size) * 1.5), 0);

		if (count > 0) {
			badgeView.show();
		} else {
			badgeView.hide();
		}
		return new BadgeRefresher(badgeView);
	}

	/**
	 * Paths come in display order, one for each selected image.
	 */
	private ArrayList<String> toImageArrayList() {
		ArrayList<String> retList = new ArrayList<String>(0);
		for (ImageDraftImpl imageDraft : selectedImageInfos) {
			retList.add(imageDraft.getPath());
		}
		return retList;
	}

	/**
	 * Stops the detector, restores the default field text with the inactive icon, and drops the
	 * location from the draft, so it is saved without one.
	 */
	private void unloadGps() {
		myLocation.destory();
		newLocationReceiver.onNewLocation(getResources().getText(R.string.admin_post_field_map).toString(), false);
		articleDraft.setLoc(null);
		gpsLoading = false;
	}

	/**
	 * The detector is null-checked because it is created late in onCreate, which may return early
	 * when no column is found.
	 */
	@Override
	protected void onDestroy() {
		if (myLocation != null)
			myLocation.destory();
		// ================注销草稿角标刷新================================
		zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable,
				BadgeRequestFactory.Type.draft);
		super.onDestroy();
	}

	private void loadGps() {
		if (!gpsLoading) {
			// The request is posted to the view's message queue, so it starts after the current UI
			// work finishes.
			postGeo.post(new Runnable() {

				@Override
				public void run() {
					myLocation.getLocation(PublishActivity.this, locationResult);
				}

			});
			newLocationReceiver.onNewLocation("获取地址中...", true);
			gpsLoading = true;
		}
	}

	List<ClipMeta> clipMetaList;

	/**
	 * Keeps only columns of the normal type whose editable flag is 1; a null list yields an empty
	 * result, and onCreate then closes the screen.
	 */
	private List<String> buildDatas(ClipMetaList clipMetas) {
		List<String> retList = new ArrayList<String>(0);
		clipMetaList = new ArrayList<ClipMeta>(0);
		if (clipMetas != null) {
			for (ClipMeta clipMeta : clipMetas) {
				if (clipMeta.getType() == ClipMeta.ColumnType.normal.ordinal()&&clipMeta.getEditable()==1) {
					addClipAndMeta(retList, clipMetaList, clipMeta);
				}
			}
		}
		return retList;
	}

	/**
	 * Adds the name and the meta together, so both lists always have the same length and order.
	 */
	private void addClipAndMeta(List<String> retList,
								List<ClipMeta> clipMetaList, ClipMeta clipMeta) {
		retList.add(clipMeta.getName());
		clipMetaList.add(clipMeta);
	}

	private void reloadData() {
		String postText = null, postTitle = null;
		if (articleDraft != null) {
			postText = articleDraft.getPostText();
			postTitle = articleDraft.getTitle();
			// Walks the images from last to first because each is inserted at index 0: for A, B, C
			// the views become [C], then [B, C], then [A, B, C], matching the list order.
			if (selectedImageInfos != null)
				for (int index = selectedImageInfos.size() - 1; index >= 0; index--) {
					ImageDraftImpl imageDraft = selectedImageInfos.get(index);
					final LocalImgInfo selectedImageInfo = new LocalImgInfo(imageDraft.getPath(), imageDraft.getRotate());
					if (imageDraft.isLocal()) {
						if (StringUtils.isNotBlank(imageDraft.getPath()))
							reloadImage(selectedImageInfo, imageDraft.isLocal());
					} else { // 是网络图片
						if (StringUtils.isNotBlank(imageDraft.getPath()))
							reloadImage(selectedImageInfo, imageDraft.isLocal());
					}
				}
		}
		if (StringUtils.isNotBlank(postText)) {
			textInput.setText(postText);
		}
		if (StringUtils.isNotBlank(postTitle)) {
			titleInput.setText(postTitle);
		}

		// Shows a placeholder at once, then resolves the stored coordinates into an address once
		// the view has been laid out.
		if (!StringUtils.isBlank(articleDraft.getLoc())) {
			newLocationReceiver.onNewLocation("获取地址中...", true);
			postGeo.post(new Runnable() {

				@Override
				public void run() {
					loadLocationDetail(articleDraft.getLoc());
				}

			});
		}
	}

	/**
	 * Reloaded images go in at the front of the strip and are not added to the list again, since
	 * they are already in it.
	 */
	private void reloadImage(LocalImgInfo selectedImageInfo,
			boolean isLocal) {
		if (selectedImageInfo != null) {
			onGotImageSuccess(selectedImageInfo, true, isLocal);
		} else {
			notice("选择图片失败");
		}
	}

	/**
	 * Expects the location as "latitude,longitude", the form that locationResult writes, and
	 * reports the raw coordinates as an error when offline, when blank, when there is no comma or
	 * when parsing fails.
	 */
	private void loadLocationDetail(String location) {
		final String errorMsg = "获取地址失败,经纬度：" + location;
		if (!StringUtils.isBlank(location)) {
			if (!zhiyueApplication.getSystemManager().netWorkable()) {
				newLocationReceiver.onNewLocation(errorMsg, false);
			} else {
				// Splits at the first comma: "31.2,121.5" gives index 4, latitude 31.2 and
				// longitude 121.5.
				int index = location.indexOf(",");
				if (index != -1) {
					try {
						final double latitude = Double.parseDouble(location
								.substring(0, index));
						final double longitude = Double.parseDouble(location
								.substring(index + 1));
						// The lookup goes over the network, so it runs off the main thread.
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									// Asks for at most one address; an empty result or an
									// IOException ends in the same error text.
									List<Address> listAddress = geocoder
											.getFromLocation(latitude,
													longitude, 1);
									if (listAddress != null
											&& !listAddress.isEmpty())
										newLocationReceiver.onNewLocation(
												listAddress.get(0)
														.getAddressLine(1),
												true);
									else
										newLocationReceiver.onNewLocation(errorMsg, false);
								} catch (IOException e) {
									newLocationReceiver.onNewLocation(errorMsg, false);
								}
							}

						}).start();
					} catch (Exception e) {
						// The coordinates did not parse, so no lookup runs and the error text is shown.
						newLocationReceiver.onNewLocation(errorMsg, false);
					}
				}
			}
		} else {
			newLocationReceiver.onNewLocation(errorMsg, false);
		}
	}

	/**
	 * Handles the login screen's result: a login opens publishing through the menu action, a
	 * refusal shows a notice, and any other code does nothing.
	 */
	public static void onBindSnsActivityResult(Context context,
											   int resultCode, IMenuAction menuAction) {
		switch (resultCode) {
			case VipLoginActivity.RESULT_CODE_LOGIN:
				menuAction.gotoPublish(null);
				break;
			case VipLoginActivity.RESULT_CODE_UNLOGIN:
				Notice.notice(context, "必须登录才允许进入发布");
				break;
		}
	}

	/**
	 * Parse failures are swallowed, leaving the fields as they were before the call.
	 */
	private void loadFromSaved(Bundle savedInstanceState) {
		String draftStr = savedInstanceState
				.getString(BUNDLE_ARTICLE_DRAFT);
		if (StringUtils.isNotBlank(draftStr)) {
			try {
				// The source name written by onSaveInstanceState picks the parser; any other value
				// is read as a post draft, which also hides the add-image button.
				if (PublishActivityFactory.AdminSource.article.name()
						.equals(savedInstanceState.getString(BUNDLE_SOURCE_DRAFT))) {
					articleDraft = metaParser.toArticleDraft(draftStr);
				} else {
					articleDraft = metaParser.toArticlePostDraft(draftStr);
					adminAddImage.setVisibility(View.GONE);
				}
			} catch (DataParserException ignored) {

			}
		}

		String selectedImageStr = savedInstanceState
				.getString(BUNDLE_SELECTED_IMAGE_INFO);
		if (StringUtils.isNotBlank(selectedImageStr)) {
			try {
				selectedImageInfos = metaParser
						.toLocalImgInfos(selectedImageStr);
			} catch (DataParserException ignored) {

			}
		}

	}

	/**
	 * The intent stores the source as an ordinal into AdminSource values, and the draft itself as
	 * JSON.
	 */
	private void loadFromIntent() {
		Intent intent = getIntent();
		PublishActivityFactory.AdminSource source = PublishActivityFactory.AdminSource.values()[PublishActivityFactory.getSource(intent)];
		String data = PublishActivityFactory.getJson(intent);
		switch (source) {
			case article:
				try {
					articleDraft = metaParser.toArticleDraft(data);
				} catch (DataParserException ignored) {
					// A draft that cannot be read opens as a new article.
					articleDraft = new ArticleDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS);
				}
				break;
			case article_post:
				try {
					articleDraft = metaParser.toArticlePostDraft(data);
					adminAddImage.setVisibility(View.GONE);
				} catch (DataParserException ignored) {
					articleDraft = new ArticleDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS);
				}
				break;
			default:
				break;
		}
		// The images are taken from the draft, so later edits to selectedImageInfos change the
		// draft's list as well.
		selectedImageInfos = articleDraft.getImages();
	}

	/**
	 * Each returned image is drawn first and added to the list only if drawing succeeds, so a file
	 * that will not decode leaves no entry behind.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful peek result first removes every current image and view, so afterwards the
		// list holds only what this result returns.
		if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
			clearImages();
		}
		List<LocalImgInfo> selectedInputedImageInfos = pictureDialogController.onActivityResult(requestCode, resultCode, data);
		if (selectedInputedImageInfos != null)
			for (LocalImgInfo selectedImageInfo : selectedInputedImageInfos) {
				if (selectedImageInfo != null) {
					if (onGotImageSuccess(selectedImageInfo, false, true)) {
						// The view was inserted at the list size before this add, so the view and
						// its entry end up at the same index.
						selectedImageInfos.add(new ImageDraftImpl(selectedImageInfo, true, FIXPX, FIXPX));
					}
				} else {
					notice("选择图片失败");
				}
			}
	}

	/**
	 * Removes one view from the front per selected image, so only the image views are removed,
	 * assuming they sit first in the holder.
	 */
	private void clearImages() {
		for (int index = 0; index < selectedImageInfos.size(); index++) {
			imageList.removeViewAt(0);
		}
		selectedImageInfos.clear();
	}

	/**
	 * Deleting finds the tapped image by path and removes the list entry and the view at that same
	 * index; if the path is not found, nothing changes and the dialog stays open.
	 */
	private void showDeleteImageDialog(final View view) {
		final CharSequence[] items = {getString(R.string.btn_delete),
				getString(R.string.btn_cancel)};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除图片?");
		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				switch (item) {
					case 0:
						// The tag is the LocalImgInfo set in onGotImageSuccess.
						LocalImgInfo localImgInfo = (LocalImgInfo) view.getTag();
						int pos = findPos(localImgInfo);
						if (pos != -1) {
							selectedImageInfos.remove(pos);
							imageList.removeViewAt(pos);
							deleteImageDialog.dismiss();
						}
						break;
					case 1:
						deleteImageDialog.dismiss();
						break;
				}
			}
		});
		deleteImageDialog = builder.create();
		deleteImageDialog.show();
		deleteImageDialog.setCanceledOnTouchOutside(true);
	}

	/**
	 * Builds one square thumbnail for the image and inserts it into the strip; it returns false
	 * only when a local file cannot be decoded, after dropping its list entry.
	 */
	protected boolean onGotImageSuccess(final LocalImgInfo imageInfo,
										boolean oldInsert, boolean isLocal) {

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FIXPX,
				FIXPX);
		params.setMargins(8, 0, 8, 0);
		final ImageView imageShow = new ImageView(getApplicationContext());
		imageShow.setLayoutParams(params);
		imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageShow.setTag(imageInfo);
		if (isLocal) {
			// Local files are decoded downsampled to the thumbnail target size rather than at full
			// size.
			Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(
					imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
			if (postBitmap == null) {
				notice("图片原始数据失效");
				int pos = findPos(imageInfo);
				if (pos != -1)
					selectedImageInfos.remove(pos);
				return false;
			} else {
				Bitmap bitmap = ImageResizer.rotateBitmap(postBitmap,
						imageInfo.getRotate());
				if (bitmap != null) {
					// Rotation may return a new bitmap, so the unrotated one is recycled; when the
					// same bitmap comes back it is kept.
					if (bitmap != postBitmap) {
						postBitmap.recycle();
						postBitmap = bitmap;
					}
				} else {
					notice("图片旋转失败,使用未旋转图片");
				}
				imageShow.setImageBitmap(postBitmap);
			}
		} else {
			// Remote images load asynchronously, so the view is inserted now, and the callback
			// removes both the view and its entry if no bitmap arrives.
			imageFetcher.loadImage(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT, imageShow,
					new ImageWorker.ImageQuery.Callback() {

						@Override
						public void handle(ImageWorker.ImageQuery imgQuery,
										   final Bitmap toShow) {

							if (toShow == null) {
								int pos = findPos(imageInfo);
								if (pos != -1) {
									selectedImageInfos.remove(pos);
									imageList.removeView(imageShow);
								}
							}
							imageShow.setTag(imageInfo);

						}

					});
		}

		imageShow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showDeleteImageDialog(v);
			}

		});

		// New picks go at the end, where their list entry will be added; reloaded ones go at the
		// front, as reloadData's reverse walk expects.
		if (!oldInsert)
			imageList.addView(imageShow, selectedImageInfos.size());
		else
			imageList.addView(imageShow, 0);
		return true;
	}

	/**
	 * Matches by path and returns the first match, or -1; of two images with the same path, the
	 * earlier is always the one found.
	 */
	private int findPos(LocalImgInfo localImgInfo) {
		int pos = -1;
		for (int i = 0; i < selectedImageInfos.size(); i++) {
			if (localImgInfo.getPath()
					.equals(selectedImageInfos.get(i).getPath())) {
				pos = i;
				break;
			}
		}
		return pos;
	}

	/**
	 * A null fix ends the request with a failure text; otherwise the draft stores
	 * "latitude,longitude" and the address lookup starts, while gpsLoading stays set.
	 */
	UserLocationDetector.LocationResult locationResult = new UserLocationDetector.LocationResult() {

		@Override
		public void gotLocation(Location location) {
			if (location == null) {
				myLocation.destory();
				newLocationReceiver.onNewLocation("获取地址失败", false);
				gpsLoading = false;
			} else {
				String loc = location.getLatitude() + ","
						+ location.getLongitude();
				articleDraft.setLoc(loc);
				loadLocationDetail(loc);
			}
		}
	};

	/**
	 * Receives a status text for the location field and whether to show the active icon.
	 */
	public interface NewLocationReceiver {
		void onNewLocation(String info, boolean success);
	}

	/**
	 * Packs the text and flag into a Message so that callers on any thread, including the
	 * geocoding thread, update the views through locationHandler.
	 */
	NewLocationReceiver newLocationReceiver = new NewLocationReceiver() {

		@Override
		public void onNewLocation(String info, boolean success) {
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString(INFO, info);
			bundle.putBoolean(SUCCESS, success);
			msg.setData(bundle);
			locationHandler.sendMessage(msg);
		}
	};

	/**
	 * Created with the no-argument constructor while the activity is built, so it handles messages
	 * on that thread's Looper, where the views can be touched.
	 */
	Handler locationHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			if (bundle != null) {
				postGeo.setText(bundle.getString(INFO));
				if (bundle.getBoolean(SUCCESS)) {
					geoImageView.setImageResource(R.drawable.geoflag_active);
				} else {
					geoImageView.setImageResource(R.drawable.geoflag);
				}
			}
		};
	};

	@Override
	public void btnActionHeaderLeft(View v) {
		finish();
	}

	/**
	 * A null field, null text or text of only whitespace all count as empty.
	 */
	private boolean textNotEmpty(EditText inputer) {
		return inputer != null && inputer.getText() != null
				&& StringUtils.isNotBlank(inputer.getText().toString());
	}

	private AlertDialog saveDraftDialog;

	/**
	 * With nothing typed and no images the screen closes at once; otherwise the save-draft dialog
	 * opens, and the sliding menu is closed first so it does not cover the dialog.
	 */
	@Override
	public void finish() {
		boolean isEmpty = !textNotEmpty(textInput)
				&& !textNotEmpty(titleInput) && selectedImageInfos.isEmpty();
		if (isEmpty) {
			super.finish();
		} else {
			initSaveDraftDialog();
			if (menu.isMenuShowing()) {
				menu.toggle();
			}
			saveDraftDialog.show();
		}

	}

	/**
	 * Save closes the screen only when deliver returns a draft, so the same checks as posting
	 * apply; Delete closes without saving.
	 */
	private void initSaveDraftDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this)
				.setTitle(R.string.btn_save_draft)
				.setPositiveButton(R.string.btn_save,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								Draft draft = deliver(true);
								if (null != draft) { // 加入草稿成功
									PublishActivity.super.finish();
									saveDraftDialog.dismiss();
								}
							}
						})
				.setNegativeButton(R.string.btn_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(
									DialogInterface dialogInterface, int i) {
								PublishActivity.super.finish();
								saveDraftDialog.dismiss();
							}
						});
		saveDraftDialog = builder.create();
		saveDraftDialog.setCanceledOnTouchOutside(true);

	}

	/**
	 * Relies on clipMetaList matching the spinner's item order, as buildDatas ensures.
	 */
	private void loadClipId() {
		ClipMeta clipMeta = clipMetaList.get(postClip.getSelectedItemPosition());
		clipId = clipMeta.getId();
	}

	/**
	 * Reads the column, validates and updates the draft, hands it to the upload service, and then
	 * closes without the save prompt.
	 */
	@Override
	public void btnActionHeaderRight0(View v) {
		loadClipId();
		// A post is only queued for upload after the checks in deliver pass.
		Draft draft = deliver(false);
		if (null != draft) {
			DraftUploadService.start(this, draft, false);
			super.finish();
		}
	}

	/**
	 * Checks run in order and only the first failure is shown: empty content, empty title, content
	 * over 10000 characters, title over 50 characters, then no column.
	 */
	private boolean checkText() {
		loadClipId();
		if (StringUtils.isBlank(textInput.getText().toString())) {
			notice("内容为空");
		} else if (StringUtils.isBlank(titleInput.getText().toString())) {
			notice("标题为空");
		} else if (textInput.getText().toString().length() > 10000) {
			notice("内容长度不能大于1万字");
		} else if (titleInput.getText().toString().length() > 50) {
			notice("标题长度不能大于50字");
		} else if (StringUtils.isBlank(clipId)) {
			notice("未选择栏目");
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 更新草稿
	 */
	private Draft updateDraft() {
		loadClipId();
		String postText = textInput.getText().toString();
		String title = titleInput.getText().toString();
		// Copies the list, text, title and column into the draft, which is returned as it stands
		// even when null.
		if(articleDraft!=null){
			articleDraft.setImages(selectedImageInfos);
			articleDraft.setPostText(postText);
			articleDraft.setTitle(title);
			articleDraft.setClipId(clipId);
		}
		return articleDraft;
	}

	/**
	 * 校验并更新草稿，isSaveDraft 为 true 时加入草稿
	 */
	protected Draft deliver(boolean isSaveDraft) {
		Draft draft = null;
		if (!checkText())
			return draft;
		draft = updateDraft();
		DraftManager draftManager = zhiyueApplication.getDraftManager();
		// Only a save adds the draft to the manager; a post leaves that to the caller and the
		// upload service.
		if (isSaveDraft) {
			draftManager.addDraft(draft);
			notice("草稿已保存");
			// The draft is added on the calling thread, while the write-out by flush runs in the
			// background.
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					draftManager.flush();
					return null;
				}
			}.execute();
		}
		return draft;
	}

	/**
	 * Saves the form into the draft first, so the JSON holds the current text; the images are also
	 * written under their own key for loadFromSaved.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Draft draft = updateDraft();
		String draftJson;
		try {
			draftJson = JsonWriter.writeValue(articleDraft);
			String imagesJson = JsonWriter.writeValue(selectedImageInfos);
			// The draft's runtime type picks the source name, which loadFromSaved uses to choose
			// the parser again.
			String sourceName = draft instanceof ArticlePostDraft ? PublishActivityFactory.AdminSource.article_post.name() : PublishActivityFactory.AdminSource.article.name();
			outState.putString(BUNDLE_ARTICLE_DRAFT, draftJson);
			outState.putString(BUNDLE_SELECTED_IMAGE_INFO, imagesJson);
			outState.putString(BUNDLE_SOURCE_DRAFT, sourceName);
		} catch (JsonFormaterException ignored) {

		}
		super.onSaveInstanceState(outState);
	}

}
