/*
 * Screen for composing a submission with a title, body text, thumbnail images and an optional
 * location, all held in a TougaoDraft. onCreate restores the draft from saved state or from the
 * launching intent, then reloadData fills the inputs and rebuilds the thumbnails from
 * selectedImageInfos. The code relies on that list and the children of imageList staying in the
 * same order, so that one index addresses both. A location fix is stored on the draft as
 * "latitude,longitude" text and reverse-geocoded on a worker thread, and its results reach the
 * views only through newLocationReceiver and locationHandler. Leaving with content prompts to save
 * a draft, while the right header button validates the draft and hands it to DraftUploadService.
 */
package com.dormevio.zhiyue.android.view.activity.admin;

import android.app.Activity;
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
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.api.model.parser.MetaParser;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.Draft;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.TougaoDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.model.meta.user.User;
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
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.controller.BadgeRefreshable;
import com.dormevio.zhiyue.android.view.controller.BadgeRefresher;
import com.dormevio.zhiyue.android.view.controller.BadgeRequestFactory;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;
import com.dormevio.zhiyue.android.view.widget.BadgeView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class TougaoActivity extends FrameActivity implements FrameActivity.FrameHeader2btn {

  /**
   * Bundle keys that onSaveInstanceState writes and loadFromSaved reads back, each holding JSON.
   */
  private static final String BUNDLE_SELECTED_IMAGE_INFO = "selected_image_info";
  private static final String BUNDLE_ARTICLE_DRAFT = "article_draft";
  /**
   * Requested decode size, 200 by 200, for thumbnail bitmaps, both for local files and for remote
   * fetches.
   */
  private static final int FIX_HEIGHT = 200;
  /**
   * Keys for the text and the success flag inside a location Message bundle.
   */
  private static final String INFO = "info";
  private static final String SUCCESS = "success";
  /**
   * Request codes passed to PictureDialogController; a RESULT_OK for PEEK_PICTURE_FLAG replaces
   * the current images instead of adding to them.
   */
  static final int TAKE_PICTURE_FLAG = 1;
  static final int PEEK_PICTURE_FLAG = 2;
  UserLocationDetector myLocation;
  TextView postGeo;
  ImageView geoImageView;
  View adminAddImage;
  Geocoder geocoder;
  EditText textInput;
  EditText titleInput;
  int MAX_WIDTH;
  int MAX_HEIGHT;
  /**
   * Side of a square thumbnail in pixels, set to 60dp in onCreate and also passed to each new
   * ImageDraftImpl.
   */
  int FIXPX;

  ZhiyueScopedImageFetcher imageFetcher;

  LinearLayout imageList;

  User user;
  MetaParser metaParser;

  /**
   * True from the moment a location request starts until a result arrives or unloadGps runs; it
   * stops loadGps from starting a second request.
   */
  boolean gpsLoading = false;

  PictureDialogController pictureDialogController;
  private PictureDialogBuilder pictureDialogBuilder;

  ZhiyueApplication zhiyueApplication;
  ZhiyueModel zhiyueModel;

  private AlertDialog saveDraftDialog;
  private AlertDialog deleteImageDialog;
  /**
   * Images of the draft in display order; the index of an entry is also the index of its thumbnail
   * view in imageList.
   */
  List<ImageDraftImpl> selectedImageInfos;
  TougaoDraft tougaoDraft;
  BadgeRefreshable badgeRefreshable;

  /**
   * 获取定位信息的回调方法
   */
  UserLocationDetector.LocationResult locationResult = new UserLocationDetector.LocationResult() {

    @Override
    public void gotLocation(Location location) {
      // No fix was obtained. The detector is released and the failure text is shown; a later tap
      // on the geo field asks again.
      if (location == null) {
        myLocation.destory();
        newLocationReceiver.onNewLocation("获取地址失败", false);
        gpsLoading = false;
      } else {
        // Builds the stored form that loadLocationDetail later splits at the first comma, e.g.
        // 31.2 and 121.5 become "31.2,121.5".
        StringBuilder gps = new StringBuilder();
        gps.append(location.getLatitude());
        gps.append(",");
        gps.append(location.getLongitude());
        tougaoDraft.setLoc(gps.toString());

        loadLocationDetail(gps.toString());
        gpsLoading = false;
      }

    }
  };

  /**
   * Handles the login screen's result for a caller: a login continues into submission through
   * menuAction, a refused login shows a notice, and any other code is ignored.
   */
  public static void onBindSnsActivityResult(Context context, int resultCode,
      IMenuAction menuAction) {
    if (resultCode == VipLoginActivity.RESULT_CODE_LOGIN) {
      menuAction.gotoTougao(null);
    } else if (resultCode == VipLoginActivity.RESULT_CODE_UNLOGIN) {
      Notice.notice(context, "必须登录才允许进入投稿");
    }
  }

  NewLocationReceiver newLocationReceiver = new NewLocationReceiver() {

    @Override
    public void onNewLocation(String info, boolean success) {
      // Packs the text and the flag into a Message so that callers on the geocoding thread never
      // touch views; locationHandler applies them instead.
      Message message = new Message();
      Bundle bundle = new Bundle();
      bundle.putString(INFO, info);
      bundle.putBoolean(SUCCESS, success);
      message.setData(bundle);
      locationHandler.sendMessage(message);
    }
  };

  public interface NewLocationReceiver {
    public void onNewLocation(String info, boolean success);
  }

  /**
   * A Handler built without a Looper binds to the thread that creates it; as a field initializer
   * it is created with the activity, so handleMessage runs on the main thread.
   */
  Handler locationHandler = new Handler() {

    @Override
    public void handleMessage(Message inputMessage) {
      Bundle bundle = inputMessage.getData();
      if (bundle != null) {
        String locationMsg = bundle.getString(INFO);
        postGeo.setText(locationMsg);
        boolean success = bundle.getBoolean(SUCCESS);
        // The flag picks the icon: the active one for a found or pending location, the plain one
        // for failure or no location.
        if (success)
          geoImageView.setImageResource(R.drawable.geoflag_active);
        else
          geoImageView.setImageResource(R.drawable.geoflag);
      }
    }
  };

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.post_new_v4);

    // The views, the parser and the image fetcher are all set up before the draft is loaded,
    // because reloadData uses every one of them.
    initSlidingMenu();

    geocoder = new Geocoder(this, Locale.CHINA);

    FIXPX = DensityUtil.dp2px(this, 60);

    zhiyueApplication = (ZhiyueApplication) getApplication();
    zhiyueModel = zhiyueApplication.getZhiyueModel();
    user = zhiyueModel.getUser();
    metaParser = new MetaParser(new JsonParser());

    geoImageView = (ImageView) findViewById(R.id.geoflag);
    postGeo = (TextView) findViewById(R.id.post_geo);

    MAX_WIDTH = zhiyueModel.getMaxWidthPixels();
    // Keeps a 4:3 ratio by dividing before multiplying, e.g. 720 gives 180 times 3, so 540.
    MAX_HEIGHT = (MAX_WIDTH / 4) * 3;

    selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

    pictureDialogController = new PictureDialogController(this,
        zhiyueApplication.getSystemManager(), TAKE_PICTURE_FLAG,
        PEEK_PICTURE_FLAG);
    pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);


    // 初始化标题和内容
    adminAddImage = findViewById(R.id.btn_add_img);
    textInput = (EditText) findViewById(R.id.post_content);
    imageList = (LinearLayout) findViewById(R.id.post_img_holder);
    titleInput = (EditText) findViewById(R.id.post_title);

    View draftView = findViewById(R.id.btn_draft);
    badgeRefreshable = initBadgeRefresher(draftView);
    zhiyueApplication.addBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
    draftView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        DraftActivityFactory.start(TougaoActivity.this);
      }
    });

    imageFetcher = zhiyueApplication.createScopedImageFetcher();

    // 恢复被回收前保存的状态
    if (savedInstanceState != null) {
      loadFromSaved(savedInstanceState);
    }
    // 从启动参数读取草稿
    else {
      loadFromIntent();
    }

    // loadFromIntent takes the list from the draft, which may hold none, so an empty list is put
    // in place to keep later size, add and remove calls working.
    if (null == selectedImageInfos) {
      selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
    }

    reloadData();

    // The picker receives the limit of 20 together with the current paths.
    View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (selectedImageInfos.size() > 20) {
          notice("图片不能大于20张");
        } else {
          pictureDialogBuilder.show(true, 20, toImageArrayList());
        }
      }
    };

    adminAddImage.setOnClickListener(chooseImageOnClickListener);

    View geoField = findViewById(R.id.geo_field);

    myLocation = new UserLocationDetector();
    // Tapping the geo field toggles: with no stored location a request starts, otherwise the
    // location is dropped from the draft.
    geoField.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        if (StringUtils.isBlank(tougaoDraft.getLoc())) {
          loadGps();
        } else {
          unloadGps();
        }
      }
    });

    // A draft without a location starts a request as soon as the screen opens.
    if (StringUtils.isBlank(tougaoDraft.getLoc())) {
      loadGps();
    }
  }

  /**
   * Shows the number of failed drafts from DraftManager as a badge on the parent of the draft
   * button, shifted by 1.5 times banner_btn_size, e.g. 40px gives 60px. The returned refresher is
   * registered in onCreate and removed again in onDestroy.
   */
  private BadgeRefreshable initBadgeRefresher(View target) {
    int count = zhiyueApplication.getDraftManager().getFailed();
    BadgeView badge =
        ViewUtils.makeBadge(getBaseContext(), (View) target.getParent(),
            ViewUtils.badgeNumberBuilder(count));
    badge.setBadgePosition(2);
    int offset = (int) (getResources().getDimensionPixelSize(R.dimen.banner_btn_size) * 1.50f);
    badge.setBadgeMargin(offset, 0);

    if (count > 0) {
      badge.show();
    } else {
      badge.hide();
    }

    return new BadgeRefresher(badge);
  }

  /**
   * Collects only the paths of the current images, in display order, for the picture dialog.
   */
  private ArrayList<String> toImageArrayList() {
    ArrayList<String> images = new ArrayList<String>(0);
    for (ImageDraftImpl imageDraft : selectedImageInfos) {
      images.add(imageDraft.getPath());
    }
    return images;
  }

  /**
   * Stops the detector, restores the field's default label and clears the stored location, so the
   * next tap on the geo field starts a new request.
   */
  private void unloadGps() {
    myLocation.destory();
    newLocationReceiver.onNewLocation(getResources().getText(R.string.admin_post_field_map)
        .toString(), false);
    tougaoDraft.setLoc(null);
    gpsLoading = false;
  }

  private void loadGps() {
    if (!gpsLoading) {
      // The request is posted to the view's queue, so it runs on the main thread after the current
      // pass, while the pending text and the flag are set at once.
      postGeo.post(new Runnable() {
        public void run() {
          myLocation.getLocation(TougaoActivity.this, locationResult);
        }
      });
      newLocationReceiver.onNewLocation("获取地址中...", true);
      gpsLoading = true;
    }
  }

  /**
   * Applies the loaded draft to the views. Blank text or title leaves the input as it is, and
   * images with a blank path get no thumbnail.
   */
  private void reloadData() {
    String text = null;
    String title = null;
    if (tougaoDraft != null) {
      text = tougaoDraft.getPostText();
      title = tougaoDraft.getTitle();

      if (selectedImageInfos != null) {
        // Walks the images from last to first because reloadImage inserts each thumbnail at
        // position 0; inserting in reverse leaves the views in the same order as
        // selectedImageInfos.
        for (int i = selectedImageInfos.size() - 1; i >= 0; i--) {
          ImageDraftImpl imageDraft = selectedImageInfos.get(i);
          LocalImgInfo selectedImageInfo =
              new LocalImgInfo(imageDraft.getPath(), imageDraft.getRotate());
          if (StringUtils.isNotBlank(imageDraft.getPath()))
            reloadImage(selectedImageInfo, imageDraft.isLocal());
        }
      }
    }

    if (StringUtils.isNotBlank(text)) textInput.setText(text);
    if (StringUtils.isNotBlank(title)) titleInput.setText(title);
    // A stored location is geocoded again from its coordinates instead of asking the detector for
    // a new fix.
    if (!StringUtils.isBlank(tougaoDraft.getLoc())) {
      newLocationReceiver.onNewLocation("获取地址中...", true);
      postGeo.post(new Runnable() {
        public void run() {
          loadLocationDetail(tougaoDraft.getLoc());
        }
      });
    }
  }

  @Override
  protected void onDestroy() {
    // Releases the detector if a request is still running, and drops the badge refresher so the
    // application stops updating this screen after it is destroyed.
    if (null != myLocation) {
      myLocation.destory();
    }

    zhiyueApplication.removeBadgeUpdateRefreshable(badgeRefreshable, BadgeRequestFactory.Type.draft);
    super.onDestroy();
  }

  /**
   * Old images are always inserted at position 0 of imageList, which is why reloadData walks its
   * list backwards.
   */
  private void reloadImage(LocalImgInfo selectedImageInfo, boolean isLocal) {
    if (selectedImageInfo != null) {
      onGotImageSuccess(selectedImageInfo, true, isLocal);
    } else {
      notice("选择图片失败");
    }
  }

  /**
   * Turns "latitude,longitude" text into a place name. Blank input or no network reports the
   * failure text at once, which also includes the coordinates.
   */
  private void loadLocationDetail(final String gpsInfo) {
    final String errorMsg = "获取地址失败,经纬度：" + gpsInfo;
    if (StringUtils.isBlank(gpsInfo) || !zhiyueApplication.getSystemManager().netWorkable()) {
      newLocationReceiver.onNewLocation(errorMsg, false);
    } else {
      int index = gpsInfo.indexOf(",");
      // Without a comma nothing is reported, so the field keeps its previous text.
      if (index != -1) {
        try {
          final double latitude = Double.parseDouble(gpsInfo.substring(0, index));
          final double longitude = Double.parseDouble(gpsInfo.substring(index + 1));
          // The lookup goes over the network, so it runs off the main thread.
          new Thread(new Runnable() {
            public void run() {
              try {
                List<Address> listAddress = geocoder.getFromLocation(latitude, longitude, 1);
                if (listAddress != null && !listAddress.isEmpty()) {
                  Address address = listAddress.get(0);
                  // Shows the second address line of the first match; an empty result or an
                  // IOException reports the failure text instead.
                  String location = address.getAddressLine(1);
                  newLocationReceiver.onNewLocation(location, true);
                } else {
                  newLocationReceiver.onNewLocation(errorMsg, false);
                }
              } catch (IOException e) {
                newLocationReceiver.onNewLocation(errorMsg, false);
              }
            }
          }).start();
        } catch (Exception e) {
          newLocationReceiver.onNewLocation(errorMsg, false);
        }
      }
    }
  }

  /**
   * A missing or unparsable entry leaves the field as it was: tougaoDraft stays unset and
   * selectedImageInfos keeps the empty list from onCreate.
   */
  private void loadFromSaved(Bundle savedInstanceState) {
    String articleDraftJson = savedInstanceState.getString(BUNDLE_ARTICLE_DRAFT);
    if (StringUtils.isNotBlank(articleDraftJson))
      try {
        tougaoDraft = metaParser.toTougaoDraft(articleDraftJson);
      } catch (DataParserException e) {

      }

    String selectedImageJson = savedInstanceState.getString(BUNDLE_SELECTED_IMAGE_INFO);
    if (StringUtils.isNotBlank(selectedImageJson))
      try {
        selectedImageInfos = metaParser.toLocalImgInfos(selectedImageJson);
      } catch (DataParserException e) {

      }
  }

  /**
   * The intent carries the draft as JSON; any parse failure falls back to a fresh draft stamped
   * with the current time.
   */
  private void loadFromIntent() {
    Intent intent = getIntent();
    String json = PublishActivityFactory.getJson(intent);
    try {
      tougaoDraft = metaParser.toTougaoDraft(json);
      selectedImageInfos = tougaoDraft.getImages();
    } catch (DataParserException e) {
      // A draft that cannot be read opens as a new one.
      tougaoDraft = new TougaoDraft(System.currentTimeMillis(), "", UploadStat.UN_PROCESS);
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // The images are cleared before the returned list is added, so the result of this request
    // replaces the old list.
    if (requestCode == PEEK_PICTURE_FLAG
        && resultCode == Activity.RESULT_OK) {
      clearImages();
    }
    List<LocalImgInfo> selectedInputedImageInfos =
        pictureDialogController.onActivityResult(requestCode, resultCode, data);
    if (selectedInputedImageInfos != null) {
      for (LocalImgInfo selectedImageInfo : selectedInputedImageInfos) {
        if (selectedImageInfo != null) {
          // An image joins the list only if its thumbnail was added. The view goes in first at
          // index size() of the old list, so view and list entry end up with the same index.
          if (onGotImageSuccess(selectedImageInfo, false, true)) {
            selectedImageInfos.add(new ImageDraftImpl(selectedImageInfo, true, FIXPX, FIXPX));
          }
        } else {
          notice("选择图片失败");
        }
      }
    }
  }

  /**
   * Removes the first child once per listed image, which drops exactly the thumbnails at the front
   * of imageList, then empties the list.
   */
  private void clearImages() {
    for (int i = 0; i < selectedImageInfos.size(); i++)
      imageList.removeViewAt(0);
    selectedImageInfos.clear();
  }

  /**
   * Item 0 deletes the image whose LocalImgInfo is the view's tag, located by path, and removes
   * both the list entry and the view at that index; item 1 only dismisses the dialog.
   */
  private void showDeleteImageDialog(final View view) {
    CharSequence[] items =
        new CharSequence[] {getString(R.string.btn_delete), getString(R.string.btn_cancel)};
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setTitle("删除图片?");
    builder.setItems(items, new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int item) {
        switch (item) {
          case 0:
            LocalImgInfo localImgInfo = (LocalImgInfo) view.getTag();
            int index = findPos(localImgInfo);
            if (index != -1) {
              selectedImageInfos.remove(index);
              imageList.removeViewAt(index);
              deleteImageDialog.dismiss();
            }
            break;
          case 1:
            deleteImageDialog.dismiss();
            break;
          default:
            break;
        }
      }
    });
    deleteImageDialog = builder.create();
    deleteImageDialog.show();
    deleteImageDialog.setCanceledOnTouchOutside(true);
  }

  /**
   * Builds a square thumbnail for one image and adds it to imageList. It returns false only when a
   * local file cannot be decoded; in that case any list entry with the same path is removed and no
   * view is added.
   */
  protected boolean onGotImageSuccess(final LocalImgInfo imageInfo, boolean oldInsert,
      boolean isLocal) {
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FIXPX, FIXPX);
    params.setMargins(8, 0, 8, 0);

    final ImageView imageShow = new ImageView(getApplicationContext());
    imageShow.setLayoutParams(params);
    imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
    imageShow.setTag(imageInfo);

    if (isLocal) {
      Bitmap postBitmap =
          ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
      if (postBitmap == null) {
        notice("图片原始数据失效");
        int pos = findPos(imageInfo);
        if (pos != -1) selectedImageInfos.remove(pos);
        return false;
      }
      // rotateBitmap may return the same bitmap; the source is recycled only when a new one came
      // back, so the shown bitmap is never a recycled one.
      Bitmap bitmap = ImageResizer.rotateBitmap(postBitmap, imageInfo.getRotate());
      if (bitmap != null) {
        if (bitmap != postBitmap) {
          postBitmap.recycle();
          postBitmap = bitmap;
        }
      } else {
        notice("图片旋转失败,使用未旋转图片");
      }

      imageShow.setImageBitmap(postBitmap);
    } else {
      // Remote images load asynchronously through the fetcher, so this method returns true before
      // the result is known, and the callback removes the thumbnail again on failure.
      imageFetcher.loadImage(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT, imageShow,
          new ImageWorker.ImageQuery.Callback() {
            @Override
            public void handle(ImageWorker.ImageQuery query, Bitmap bmp) {
              if (bmp == null) {
                // A remote image that fails to load is removed from the draft with its thumbnail.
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
    // New images are appended after the existing ones, while reloaded ones go to the front.
    if (!oldInsert) {
      imageList.addView(imageShow, selectedImageInfos.size());
    } else {
      imageList.addView(imageShow, 0);
    }
    return true;
  }

  /**
   * Returns the index of the first image with an equal path, or -1 when there is none; among
   * duplicate paths the first one is always found.
   */
  private int findPos(LocalImgInfo localImgInfo) {
    int index = -1;
    for (int i = 0; i < selectedImageInfos.size(); i++) {
      if (localImgInfo.getPath().equals(selectedImageInfos.get(i).getPath())) {
        index = i;
        break;
      }
    }
    return index;
  }

  @Override
  public void btnActionHeaderLeft(View v) {
    finish();
  }

  private boolean textNotEmpty(EditText inputer) {
    return inputer != null && inputer.getText() != null
        && StringUtils.isNotBlank(inputer.getText().toString());
  }

  @Override
  public void finish() {
    // Any non-blank title or text or any image prompts for a draft instead of closing; closing the
    // sliding menu first keeps it from covering the dialog.
    if (textNotEmpty(textInput) || textNotEmpty(titleInput) || !selectedImageInfos.isEmpty()) {
      initSaveDraftDialog();
      if (menu.isMenuShowing()) menu.toggle();
      saveDraftDialog.show();
    } else {
      super.finish();
    }
  }

  /**
   * Both buttons close the screen through super.finish so that the prompt in finish does not open
   * again. Save closes only when deliver accepts the text, while delete closes without saving.
   */
  private void initSaveDraftDialog() {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(this)
            .setTitle(R.string.btn_save_draft)
            .setPositiveButton(R.string.btn_save, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                if (null != deliver(true)) {
                  TougaoActivity.super.finish();
                  saveDraftDialog.dismiss();
                }
              }
            }).setNegativeButton(R.string.btn_delete, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialogInterface, int i) {
                TougaoActivity.super.finish();
                saveDraftDialog.dismiss();
              }
            });
    saveDraftDialog = builder.create();
    saveDraftDialog.setCanceledOnTouchOutside(true);
  }

  @Override
  public void btnActionHeaderRight0(View v) {
    // deliver(false) validates the text and copies the inputs into the draft without saving it,
    // and null means validation failed and a notice was shown.
    Draft draft = deliver(false);
    if (draft == null) {
      return;
    }

    if (!VenderLoader.checkBlocked(user, this)) {
      user = zhiyueModel.getUser();
    }

    // The upload service receives the draft, and super.finish closes the screen without the save
    // prompt.
    DraftUploadService.start(this, draft, false);
    super.finish();
  }

  /**
   * Checks in a fixed order and shows only the first failure: empty body, empty title, body over
   * 10000 characters, then title over 50. For example, with both empty only the body notice
   * appears.
   */
  private boolean checkText() {
    boolean isOk = false;
    if (StringUtils.isBlank(textInput.getText().toString())) {
      notice("内容为空");
    } else if (StringUtils.isBlank((titleInput.getText().toString()))) {
      notice("标题为空");
    } else if (textInput.getText().toString().length() > 10000) {
      notice("内容长度不能大于1万字");
    } else if (titleInput.getText().toString().length() > 50) {
      notice("标题长度不能大于50字");
    } else {
      isOk = true;
    }
    return isOk;
  }

  /**
   * Copies the inputs and the image list into tougaoDraft and returns it; with no draft loaded it
   * returns null.
   */
  private Draft updateDraft() {
    String text = textInput.getText().toString();
    String title = titleInput.getText().toString();
    if (tougaoDraft != null) {
      tougaoDraft.setImages(selectedImageInfos);
      tougaoDraft.setPostText(text);
      tougaoDraft.setTitle(title);
    }
    return tougaoDraft;
  }

  /**
   * Returns null on a validation failure. With onlySave the draft is added to DraftManager at
   * once, and flush then runs on a background AsyncTask.
   */
  protected Draft deliver(final boolean onlySave) {
    if (!checkText()) {
      return null;
    } else {
      Draft draft = updateDraft();

      final DraftManager draftManager = zhiyueApplication.getDraftManager();
      if (onlySave == true) {
        draftManager.addDraft(draft);

        notice("草稿已保存");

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

  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    // The draft is updated from the views first, so the saved JSON holds the current text and
    // images.
    updateDraft();
    try {
      String draftJson = JsonWriter.writeValue(tougaoDraft);
      String imagesJson = JsonWriter.writeValue(selectedImageInfos);
      outState.putString(BUNDLE_ARTICLE_DRAFT, draftJson);
      outState.putString(BUNDLE_SELECTED_IMAGE_INFO, imagesJson);
    } catch (JsonFormaterException e) {

    }
    super.onSaveInstanceState(outState);
  }
}
