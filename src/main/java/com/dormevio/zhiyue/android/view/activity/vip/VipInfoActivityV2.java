/*
 * Shows the account details screen: avatar, name and, for VIP users, an expiry date, with actions
 * to rename the user and to replace the avatar. A rename goes through VipInfoRenameActivity and
 * comes back under REQUEST_CODE_CHANGE_NAME. An avatar change chains three steps: a camera or
 * gallery picture through PictureDialogController (codes 6 and 7), a 60x60 crop through ImageCrop
 * (code 8), and an upload by ChangeAvatarTask whose callback updates the image view. Every
 * successful change calls application.onUserChanged, which VipCenterActivity checks when it
 * resumes.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.ayncio.ChangeAvatarTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 帐号信息
 *
 */
public class VipInfoActivityV2 extends FrameActivity implements FrameActivity.FrameHeader1btn {

    /**
     * Request codes for the picture, crop and rename results; all four are distinct and handled in
     * onActivityResult.
     */
    private static final int PEEK_PICTURE_FLAG = 7;
    private static final int TAKE_PICTURE_FLAG = 6;
    private static final int REQUEST_CODE_CHANGE_AVATAR = 8;
    private static final int REQUEST_CODE_CHANGE_NAME = 1;
    ZhiyueApplication application;
    ZhiyueModel zhiyueModel;
    ImageView avatarImageView;
    TextView userNameView;
    PictureDialogBuilder pictureDialogBuilder;
    PictureDialogController pictureDialogController;

    public static void start(Context context) {
        context.startActivity(new Intent(context, VipInfoActivityV2.class));
    }

    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vip_info_v2);
        super.initSlidingMenu();
        application = (ZhiyueApplication) getApplicationContext();
        zhiyueModel = application.getZhiyueModel();

        // Wires all the click handlers as well, and assumes getUser() returns a non-null user,
        // since nothing here checks for one.
        loadAvatarAndName();
    }

    private void loadAvatarAndName() {
        User user = zhiyueModel.getUser();
        if (user.isVip()) {
            // The expiry is the creation time plus the expire seconds, formatted by DateUtils; for
            // example 1000 plus 86400 passes 87400 to dateFormat1.
            String vipExpiered = DateUtils.dateFormat1(user.getCreateTime() + user.getExpireSeconds());
            TextView expired = (TextView) findViewById(R.id.profile_info_expire_date);
            expired.setText(vipExpiered);
        } else {
            // Non-VIP users get neither the advanced section nor its header.
            findViewById(R.id.profile_advanced).setVisibility(View.GONE);
            findViewById(R.id.profile_advanced_header).setVisibility(View.GONE);
        }
        avatarImageView = (ImageView) findViewById(R.id.profile_info_avatar);
        ZhiyueScopedImageFetcher zhiyueScopedImageFetcher = application.createScopedImageFetcher();
        userNameView = (TextView) findViewById(R.id.profile_info_username);
        zhiyueScopedImageFetcher.loadImage(user.getAvatar(), avatarImageView.getWidth(),
                avatarImageView.getHeight(), avatarImageView);
        userNameView.setText(user.getName());
        ImageView changeName = (ImageView) findViewById(R.id.profile_change_username);

        // The rename screen receives the name held in the model, not the text of the view; the
        // same listener serves the icon and the name.
        View.OnClickListener changeNameOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VipInfoRenameActivity.start(VipInfoActivityV2.this, zhiyueModel.getUser().getName(),
                        REQUEST_CODE_CHANGE_NAME);
            }
        };

        changeName.setOnClickListener(changeNameOnClickListener);
        userNameView.setOnClickListener(changeNameOnClickListener);

        // The controller is given the camera and gallery request codes, which onActivityResult
        // hands back to it.
        pictureDialogController = new PictureDialogController(this, application.getSystemManager(),
                TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
        pictureDialogBuilder = new PictureDialogBuilder(this, pictureDialogController);

        ImageView changeAvatar = (ImageView) findViewById(R.id.profile_change_avatar);
        View.OnClickListener changeAvatarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picture source dialog; the chosen picture returns under
                // TAKE_PICTURE_FLAG or PEEK_PICTURE_FLAG.
                pictureDialogBuilder.show(false, 1, new ArrayList<String>(0));
            }
        };
        avatarImageView.setOnClickListener(changeAvatarOnClickListener);
        changeAvatar.setOnClickListener(changeAvatarOnClickListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_CHANGE_NAME) {
            // A rename counts only with OK_RESULT and an intent; the new name updates the view and
            // the model, then flags a user change.
            if (resultCode == VipInfoRenameActivity.OK_RESULT && data != null) {
                String username = data.getStringExtra(VipInfoRenameActivity.NAME);
                userNameView.setText(username);
                zhiyueModel.getUser().setName(username);
                application.onUserChanged();
            }
        } else if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
            // Results other than RESULT_OK are ignored silently; each non-null picture starts a
            // 60x60 crop under REQUEST_CODE_CHANGE_AVATAR, so a list of several starts several
            // crops, and each null entry shows a notice.
            if (resultCode == Activity.RESULT_OK) {
                List<LocalImgInfo> selectedInputedImageInfos = pictureDialogController.onActivityResult(requestCode, resultCode, data);
                if (selectedInputedImageInfos != null) {
                    for (LocalImgInfo selectedImageInfo : selectedInputedImageInfos) {
                        if (selectedImageInfo != null) {
                            ImageCrop.cropImageUri(this, Uri.fromFile(new File(selectedImageInfo.getPath())), 60, 60,
                                    REQUEST_CODE_CHANGE_AVATAR);
                        } else {
                            notice("选择图片失败");
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_CHANGE_AVATAR) {
            // The cropped bitmap comes back in the "data" extra of an OK result; anything else
            // falls through to the crop failure notice.
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                if (extras != null && extras.getParcelable("data") != null) {
                    Bitmap bitmap = extras.getParcelable("data");
                    // Uploads the cropped bitmap, passing the application's image directory.
                    ChangeAvatarTask changeAvatarTask = new ChangeAvatarTask(zhiyueModel,
                            bitmap, application.getSystemManager().getAppImageDir());
                    changeAvatarTask.setCallback(new ChangeAvatarTask.ChangeAvatarCallback() {
                        @Override
                        public void handle(Bitmap bitmap,
                                           String errorMessage, Exception exception) {
                            // The exception is checked first and a non-blank error message second;
                            // only when neither is present does the avatar view change.
                            if (exception != null) {
                                notice("上传图片失败：" + exception.getMessage());
                            } else if (StringUtils.isNotBlank(errorMessage)) {
                                notice("上传图片失败：" + errorMessage);
                            } else {
                                // show the cropped avatar in the image view
                                avatarImageView.setImageBitmap(bitmap);
                                application.onUserChanged();
                                notice("上传图片成功");
                            }
                        }
                    });
                    changeAvatarTask.execute();
                    // Returning here skips the crop failure notice below once the upload has been
                    // started.
                    return;
                }
            }
            notice("截取图片失败");
        }
    }
}
