/*
 * Starts either a camera capture or a picture pick, each under a request code supplied by the
 * caller, and turns the result into a list of LocalImgInfo. A capture writes to a fixed temp file
 * in the app gallery dir. On success that file is moved to a UUID name, a media scan broadcast is
 * sent, and its rotation is read from EXIF. A pick returns either a path list under the "image"
 * extra or a content URI, which is queried for file path and orientation. The owning activity must
 * pass its onActivityResult arguments to onActivityResult here to get the list.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.sub.img.album.AlbumActivity;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class PictureDialogController {

    /**
     * onActivityResult tests the camera code first, so if both codes were 5, every result with
     * request code 5 would be handled as a camera result; they must differ from each other and
     * from the activity's other request codes.
     */
    final int TAKE_PICTURE_FLAG;
    final int PEEK_PICTURE_FLAG;
    private final String IMAGE_TYPE = "image/*";

    private Activity activity;
    private SystemManagers systemManagers;

    public PictureDialogController(Activity activity,
                                   SystemManagers systemManagers, int TAKE_PICTURE_FLAG,
                                   int PEEK_PICTURE_FLAG) {
        this.activity = activity;
        this.systemManagers = systemManagers;
        this.TAKE_PICTURE_FLAG = TAKE_PICTURE_FLAG;
        this.PEEK_PICTURE_FLAG = PEEK_PICTURE_FLAG;

    }

    protected List<LocalImgInfo> onPeekPictueSuccess(Intent data) {
        return (onSelectPicture(PEEK_PICTURE_FLAG, data));

    }

    protected List<LocalImgInfo> onCameraSuccess(Intent data) {
        return onSelectPicture(TAKE_PICTURE_FLAG, data);

    }

    /**
     * Returns null for a non-OK result or an unknown request code; otherwise it returns a list
     * that may hold a single null entry when no file path could be found.
     */
    public List<LocalImgInfo> onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != Activity.RESULT_OK)
            return null;

        if (requestCode == TAKE_PICTURE_FLAG) {
            return onCameraSuccess(data);
        } else if (requestCode == PEEK_PICTURE_FLAG) {
            return onPeekPictueSuccess(data);
        }
        return null;
    }

    protected void startPhotoAlbumActivity(boolean customPictureSelect, int max, ArrayList<String> existImages) {
        if (!customPictureSelect) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType(IMAGE_TYPE);
            ZhiyueEventTrace.selectPicture(activity);
            activity.startActivityForResult(intent, PEEK_PICTURE_FLAG);
        } else {
            AlbumActivity.startForResult(activity, max, existImages, PEEK_PICTURE_FLAG);
        }
    }

    private String getCameraFileName() {
        // A fresh UUID per photo keeps saved photos from overwriting each other or the fixed temp
        // name.
        return systemManagers.getAppGalleryDir() + File.separator
                + UUID.randomUUID().toString() + ".jpg";
    }

    /**
     * return temp file name of camera
     */
    public String getCameraTempFileName() {
        // The same name is reused for every capture: startCameraActivity deletes it first, and
        // renameCameraFile moves it away after a capture.
        return systemManagers.getAppGalleryDir() + File.separator
                + "cutt.camera.temp.jpg";
    }

    private File getCameraTempFile() {
        return new File(getCameraTempFileName());
    }

    /**
     * Moves the given file to a new unique name in the gallery dir;
     * returns the new path, or null if the file is missing or cannot be renamed.
     */
    private String renameCameraFile(String filename) {
        File tempFile = new File(filename);
        if (tempFile.exists()) {
            String cameraFileName = getCameraFileName();
            File dstFile = new File(cameraFileName);
            if (tempFile.renameTo(dstFile))
                return cameraFileName;
        }
        return null;
    }

    protected void startCameraActivity() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File tempFile = getCameraTempFile();
        Uri fileUri = Uri.fromFile(tempFile);
        // Deleting first means the exists check in renameCameraFile only succeeds if the camera
        // wrote a new file.
        tempFile.delete();

        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        // output image orientation
        intent.putExtra("orientation", 0);

        ZhiyueEventTrace.takePicture(activity);
        activity.startActivityForResult(intent, TAKE_PICTURE_FLAG);
    }

    protected List<LocalImgInfo> onSelectPicture(int selectType, Intent data) {
        return getImageInfo(selectType, data);
    }

    private List<LocalImgInfo> getImageInfo(int type, Intent data) {
        List<LocalImgInfo> result = new ArrayList<LocalImgInfo>(0);
        String path = null;
        Uri uri;
        if (data != null) {
            if (type == PEEK_PICTURE_FLAG) {
                // A path list under "image" takes precedence over a URI; each entry gets rotation
                // 0 and no query is made.
                ArrayList<String> paths = data.getStringArrayListExtra("image");
                if (paths != null) {
                    for (String pickedPath : paths) {
                        result.add(new LocalImgInfo(pickedPath, 0));
                    }
                    return result;
                }
                uri = data.getData();
                if (uri != null) {
                    // Only the first row of the query is used, giving the file path and the
                    // orientation column.
                    String[] proj = {MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                    Cursor cursor = activity.getContentResolver().query(uri, proj,
                            null, null, null);
                    if (cursor == null) {
                        return null;
                    }
                    // An empty cursor gives nothing, as a missing one does; the cursor is closed
                    // on every path.
                    try {
                        if (!cursor.moveToFirst())
                            return null;
                        int dataColumn = cursor.getColumnIndexOrThrow(proj[0]);
                        int orientationColumn = cursor.getColumnIndexOrThrow(proj[1]);
                        LocalImgInfo imageInfoLocal = new LocalImgInfo(cursor.getString(dataColumn), cursor.getInt(orientationColumn));
                        result.add(imageInfoLocal);
                    } finally {
                        cursor.close();
                    }

                    return result;
                }
            } else {
                uri = data.getData();
                if (uri != null) {
                    if (type == PEEK_PICTURE_FLAG) {
                        String[] proj = {MediaStore.Files.FileColumns.DATA, MediaStore.Images.ImageColumns.ORIENTATION};
                        Cursor cursor = activity.getContentResolver().query(uri, proj,
                                null, null, null);
                        if (cursor == null) {
                            return null;
                        }
                        cursor.moveToFirst();
                        int dataColumn = cursor.getColumnIndexOrThrow(proj[0]);
                        int orientationColumn = cursor.getColumnIndexOrThrow(proj[1]);
                        LocalImgInfo imageInfoLocal = new LocalImgInfo(cursor.getString(dataColumn), cursor.getInt(orientationColumn));
                        cursor.close();
                        result.add(imageInfoLocal);

                        return result;
                    } else if (type == TAKE_PICTURE_FLAG) {
                        // For a camera result carrying a URI, the file at the URI path is moved to
                        // a UUID name, and the original path is kept if the move fails; a URI with
                        // no path falls back to the temp file.
                        path = uri.getPath();
                        if (path != null) {
                            String newPath = renameCameraFile(path);
                            if (newPath != null)
                                path = newPath;
                        } else {
                            path = renameCameraFile(getCameraTempFileName());
                        }
                    }
                }
            }
        } else if (type == TAKE_PICTURE_FLAG) {
            // With no intent data, the photo is looked for at the temp file that was passed as
            // EXTRA_OUTPUT.
            path = renameCameraFile(getCameraTempFileName());
        }
        // The scan is sent only for a non-blank camera path, so the new photo shows up in the
        // media store.
        if (type == TAKE_PICTURE_FLAG && StringUtils.isNotBlank(path)) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));// 通知系统文件有更新
        }
        // A pick whose intent has neither a path list nor a URI also reaches here with a null
        // path; in that case, and when a camera file is missing, the list holds one null element
        // rather than being empty.
        result.add(path != null ? (new LocalImgInfo(path, getImageRotation(path))) : null);
        return result;
    }

    /**
     * Maps the EXIF orientation to clockwise degrees: ROTATE_90 gives 90, ROTATE_180 gives 180 and
     * ROTATE_270 gives 270. A missing tag, the flip values or a read failure give 0; a read
     * failure is also traced with the path.
     */
    private int getImageRotation(String path) {
        int rotate = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
                default:
                    rotate = 0;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
            ZhiyueEventTrace.foundCommonReadIOException("rotate " + path);
        }
        return rotate;
    }

}
