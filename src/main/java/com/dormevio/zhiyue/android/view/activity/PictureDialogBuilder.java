/*
 * Shows a two-item chooser dialog, camera first and album second. It forwards the chosen item to a
 * PictureDialogController and then dismisses the dialog. The max and existImages values are only
 * passed on for the album choice.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.dormevio.zhiyue.android.R;

import java.util.ArrayList;

public class PictureDialogBuilder {

    /**
     * Replaced on each show call; the click listener dismisses through this field, so it always
     * refers to the most recently created dialog.
     */
    private AlertDialog selectPictureDialog;
    final Activity activity;
    final PictureDialogController pictureDialogController;

    public PictureDialogBuilder(Activity activity,
                                PictureDialogController pictureDialogController) {
        this.activity = activity;
        this.pictureDialogController = pictureDialogController;
    }

    /**
     * max and existImages are used only for the album choice; customPictureSelect picks between
     * the app's own album and the system picker.
     */
    public void show(final boolean customPictureSelect, final int max, final ArrayList<String> existImages) {
        final CharSequence[] items = {"拍照", "从相册中选"};
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.btn_select_pic);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,
                                int item) {
                // Index 0 is the camera item and 1 the album item; any other index does nothing
                // and leaves the dialog open.
                switch (item) {
                    case 0: {
                        pictureDialogController
                                .startCameraActivity();
                        selectPictureDialog
                                .dismiss();
                        break;
                    }
                    case 1: {
                        pictureDialogController
                                .startPhotoAlbumActivity(customPictureSelect, max, existImages);
                        selectPictureDialog
                                .dismiss();
                        break;
                    }
                    default:
                        break;
                }

            }

        });
        selectPictureDialog = builder.create();
        // Tapping outside closes the dialog without calling the controller.
        selectPictureDialog.setCanceledOnTouchOutside(true);
        selectPictureDialog.show();
    }
}
