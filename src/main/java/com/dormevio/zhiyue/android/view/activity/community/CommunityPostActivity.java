/*
 * Screen for writing a community post. One PostDraft object is shared by the image list, header,
 * vendor and text controllers built in initController, and each of them reads or writes it. The
 * order of steps in onCreate matters: fixPx and the image fetcher must exist, and the draft must
 * be loaded, before the controllers take the draft and initImages lays out thumbnails. The draft
 * is saved as JSON under the "draft" key when the activity is recreated. Otherwise it comes from
 * the launching intent or starts empty. Posting, or leaving with content, hands the draft to
 * CommuityUtil.deliver.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.draft.PostDraft;
import com.dormevio.zhiyue.android.model.meta.draft.UploadStat;
import com.dormevio.zhiyue.android.service.draft.DraftUploadService;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.community.model.linsener.CommuityUtil;
import com.dormevio.zhiyue.android.view.activity.factory.PostNewActivityBaseFactory;
import com.dormevio.zhiyue.android.view.activity.sub.ImgListController;
import com.dormevio.zhiyue.android.view.activity.sub.VendorController;
import com.dormevio.zhiyue.android.view.activity.utils.dialog.CuttAlertDialog;
import com.dormevio.zhiyue.android.view.activity.utils.dialog.positive.ComunityPostPst;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class CommunityPostActivity extends FrameActivityBase {

    private static final String TAG = "CommunityPostActivity";

    private PostDraft postDraft;
    private ImgListController imgListController;
    private ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Side length in pixels of each thumbnail, set from 60 dp in initFinalData.
     */
    private int fixPx;

    /**
     * The save-draft choice of the exit dialog: delivers the draft with true, then closes through
     * superFinish, so the prompt does not appear again.
     */
    private final CuttAlertDialog.PositiveListener positiveListener = new CuttAlertDialog.PositiveListener() {
        @Override
        public void onClick() {
            CommuityUtil.deliver(true, getActivity(), postDraft, (ZhiyueApplication) getApplication());
            superFinish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.community_post);
        initFinalData();
        initPostDraft(savedInstanceState);
        initController();
        initImages();
        ((TextView) findViewById(R.id.header_title)).setText(R.string.post_new);
        ZhiyueEventTrace.goPost(this);
    }

    /**
     * If serialization fails, the error is only logged and no draft is stored in the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            String json = JsonWriter.writeValue(postDraft);
            outState.putString("draft", json);
        } catch (JsonFormaterException e) {
            Log.e(TAG, e);
        }
        super.onSaveInstanceState(outState);
    }

    private final CuttAlertDialog.NegativeListener negativeListener = new CuttAlertDialog.NegativeListener() {
        @Override
        public void onClick() {
            superFinish();
        }
    };


    /**
     * An empty draft is refused with a notice. Otherwise the draft is delivered with false, and
     * DraftUploadService starts only when VenderLoader.checkBlocked returns false. superFinish
     * then closes the screen without the save prompt from finish().
     */
    private final View.OnClickListener postListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (PostDraft.isEmpty(postDraft)) {
                notice("不允许发布空内容");
            } else {

                CommuityUtil.deliver(false, getActivity(), postDraft, (ZhiyueApplication) getApplication());
                if (!VenderLoader.checkBlocked(((ZhiyueApplication) getApplication()).getZhiyueModel().getUser(), getActivity())) {
                    DraftUploadService.start(getActivity(), postDraft, false);
                }

                superFinish();
            }
        }
    };

    /**
     * Any result other than RESULT_OK leaves the images alone. On RESULT_OK, the draft's images
     * and their views are cleared first. Then each non-null entry that imgListController returns
     * is drawn as a local image at its position i.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        clearImages();
        List<LocalImgInfo> list = imgListController.onActivityResult(requestCode, resultCode, intent);
        if (list == null) {
            return;
        }

        /**
         * 将图片路径关联到bean上
         */
        for (int i = 0; i < list.size(); i++) {
            LocalImgInfo imgInfo = list.get(i);
            if (imgInfo != null) {
                setOneImgView(imgInfo, false, i, true);
            }
        }
    }

    /**
     * Saves the draft's targets to the user settings when the screen is destroyed.
     */
    @Override
    protected void onDestroy() {
        if (postDraft != null) {
            ZhiyueApplication application = (ZhiyueApplication) getApplication();
            application.getUserSettings().setPostTargets(postDraft.getTargets());
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The sliding menu is locked while the screen is paused and unlocked again in onResume.
        menu.setSlidingEnabled(false);
    }

    public void onResume() {
        super.onResume();
        menu.setSlidingEnabled(true);
    }

    /**
     * Intercepts every close. An empty draft closes at once. Otherwise any open sliding menu is
     * toggled shut, and a dialog asks whether to save the draft; cancelling closes without saving.
     */
    @Override
    public void finish() {

        if (PostDraft.isEmpty(postDraft)) {
            superFinish();
        } else {

            if (menu.isMenuShowing()) {
                menu.toggle();
            }

            new CuttAlertDialog(this, positiveListener, negativeListener, getString(R.string.btn_save_draft),
                    getString(R.string.btn_save), getString(R.string.btn_cancel)).show();

        }
    }

    /**
     * Calls the real Activity.finish, skipping the save prompt. Both dialog listeners and
     * postListener use it.
     */
    private void superFinish() {
        super.finish();
    }

    /**
     * Does nothing when the draft has no images. Otherwise it removes every thumbnail view and
     * gives the draft a new empty list.
     */
    private void clearImages() {
        if (postDraft.getImages() == null || postDraft.getImages().size() == 0) {
            return;
        }

        imgListController.removeAll();//清空视图
        postDraft.setImages(new ArrayList<ImageDraftImpl>(0));
    }

    /**
     * 对草稿中的图片进行处理
     */
    private void initImages() {
        if (postDraft.getImages() == null || postDraft.getImages().size() == 0) {
            return;
        }

        int index = 0;
        // The loop walks a copy, so any change to the draft's list while thumbnails are added
        // cannot disturb it. Saved images get rotation 0 and keep their saved order, with
        // oldInsert set to true.
        List<ImageDraftImpl> list = new ArrayList<ImageDraftImpl>(postDraft.getImages());
        for (ImageDraftImpl imageDraft : list) {
            setOneImgView(new LocalImgInfo(imageDraft.getPath(), 0), true, index, imageDraft.isLocal());
            index++;
        }
    }

    /**
     * Local images are decoded at once, sampled toward a FIX_HEIGHT square. Remote images load
     * later through imageFetcher, and a null result removes the entry by path after its view was
     * already added.
     */
    protected void setOneImgView(final LocalImgInfo imageInfo, boolean oldInsert, int imgIndex, boolean isLocal) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(fixPx, fixPx);
        params.setMargins(8, 0, 8, 0);

        final ImageView ivHolder = new ImageView(getApplicationContext());
        ivHolder.setLayoutParams(params);
        ivHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
        ivHolder.setTag(imageInfo);
        if (isLocal) {
            Bitmap img = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), CommuityUtil.FIX_HEIGHT, CommuityUtil.FIX_HEIGHT);
            // A file that no longer decodes is removed by path, and the method returns before
            // addView, so no thumbnail appears for it.
            if (img == null) {
                notice("图片原始数据失效");
                imgListController.removeByPath(imageInfo.getPath());
                return;
            }

            Bitmap rotateImg = ImageResizer.rotateBitmap(img, imageInfo.getRotate());
            if (rotateImg == null) {
                notice("图片旋转失败,使用未旋转图片");
            } else {
                // rotateBitmap may hand back the same bitmap. The original is recycled only when a
                // different one was returned; otherwise the bitmap on screen would be recycled.
                if (rotateImg != img) {
                    img.recycle();
                    img = rotateImg;
                }
            }

            ivHolder.setImageBitmap(img);
        } else {

            imageFetcher.loadImage(imageInfo.getPath(), CommuityUtil.FIX_HEIGHT, CommuityUtil.FIX_HEIGHT, ivHolder, new ImageWorker.ImageQuery.Callback() {
                @Override
                public void handle(ImageWorker.ImageQuery imageQuery, Bitmap img) {
                    if (img == null) {
                        imgListController.removeByPath(imageInfo.getPath());
                    } else {
                        ivHolder.setTag(imageInfo);
                    }
                }
            });
        }

        imgListController.addView(ivHolder, oldInsert, imgIndex);
        // Tapping a thumbnail asks for confirmation; ComunityPostPst then gets the tagged
        // LocalImgInfo, the draft and the controller.
        ivHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CuttAlertDialog(getThisContext(), new ComunityPostPst((LocalImgInfo) v.getTag(), postDraft, imgListController), null, getString(R.string.alert_dialog_del_img),
                        getString(R.string.btn_delete), getString(R.string.btn_cancel)).show();
            }
        });
    }

    private void initFinalData() {
        fixPx = DensityUtil.dp2px(this, 60);
        imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
        initSlidingMenu();
    }

    /**
     * State saved in the bundle wins over the intent. If that JSON fails to parse, the intent is
     * used instead. Blank targets are then set to the empty string.
     */
    private void initPostDraft(Bundle savedInstanceState) {

        if (savedInstanceState == null) {
            initDraftByIntent();
        } else {
            String json = savedInstanceState.getString("draft");
            try {
                postDraft = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), json, PostDraft.class);
            } catch (DataParserException e) {
                initDraftByIntent();
            }
        }

        if (StringUtils.isBlank(postDraft.getTargets())) {
            postDraft.setTargets("");
        }
    }

    private void initDraftByIntent() {

        Intent intent = getIntent();
        // A missing, blank or unreadable draft string gives a new draft.
        if (intent != null && intent.getExtras() != null) {
            String jsonDraft = PostNewActivityBaseFactory.getDraft(intent);
            if (StringUtils.isNotBlank(jsonDraft)) {

                try {
                    postDraft = JsonParser.getValue(JsonObjectMapper.getObjectMapper(), jsonDraft, PostDraft.class);
                } catch (DataParserException e) {
                    postDraft = new PostDraft(System.currentTimeMillis(),
                            "", "", new ArrayList<ImageDraftImpl>(), UploadStat.UN_PROCESS);
                    Log.e(TAG, e);
                }
            } else {
                postDraft = new PostDraft(System.currentTimeMillis(),
                        "", "", new ArrayList<ImageDraftImpl>(), UploadStat.UN_PROCESS);
            }
        } else {
            postDraft = new PostDraft(System.currentTimeMillis(),
                    "", "", new ArrayList<ImageDraftImpl>(), UploadStat.UN_PROCESS);
        }
    }

    /**
     * Each controller gets the same postDraft instance, so edits made in any of them land in one
     * draft. The header binds the cancel, draft and post buttons, with postListener on post.
     */
    private void initController() {
        imgListController = new ImgListController(this, (ImageView) findViewById(R.id.btn_add_img), ((ZhiyueApplication) getApplication()).getSystemManager(), CommuityUtil.PEEK_PICTURE_FLAG, CommuityUtil.TAKE_PICTURE_FLAG, (LinearLayout) findViewById(R.id.post_img_holder), postDraft);
        CommunityHeaderController headerController = new CommunityHeaderController(this,
                (Button) findViewById(R.id.btn_canel), (Button) findViewById(R.id.btn_draft), (Button) findViewById(R.id.btn_post), postListener);
        headerController.bindListener();
        VendorController vendorController = new VendorController(this, postDraft);
        vendorController.initImgByUserVendors();

        CommunityTextController textController = new CommunityTextController((EditText) findViewById(R.id.edit_share_comment), postDraft);
        textController.bindListener();
    }

}
