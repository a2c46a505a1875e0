/*
 * Starts image-picking activities from a host Activity: a dialog offers the gallery or the camera,
 * and a separate call opens the CropImage activity. Each launcher casts the stored Context to
 * Activity and calls startActivityForResult with one of three request codes, so the Context given
 * to the constructor must be an Activity, and results arrive in its onActivityResult. The aspect
 * fields are read only when startCropImage builds its intent, so the setters must run before that
 * call to take effect.
 */
package com.zalvovia.pay.photo.model;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;

/**
 * 跳转至相册或拍照
 */
public class PictureUtil {
    /**
     * These request codes tell the three launches apart when the results come back in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_GALLERY = 0x1;
    public static final int REQUEST_CODE_TAKE_PICTURE = 0x2;
    public static final int REQUEST_CODE_CROP_IMAGE = 0x3;
    private Context context;

    /**
     * The default 1:1 ratio is sent to the crop activity as the aspectX and aspectY extras.
     */
    private int ASPECT_X = 1;
    private int ASPECT_Y = 1;

    public PictureUtil(Context context) {
        this.context = context;
    }

    /**
     * 选择相册或拍照
     */
    public void showImageClickDailog(final String currentPath) {
        // The positive button opens the gallery, and the negative button starts the camera with
        // the given target path.
        new AlertDialog.Builder(context).setTitle("选取图片").setPositiveButton("本地", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openGallery();
            }
        }).setNegativeButton("拍照", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                takePicture(currentPath);
            }
        }).create().show();
    }

    /**
     * 拍照
     *
     * @param currentPath
     */
    public void takePicture(String currentPath) {
        final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        try {
            Uri mImageCaptureUri;
            String state = Environment.getExternalStorageState();
            // With external storage mounted, the camera writes to the file at currentPath;
            // otherwise the fixed content URI is used as the output target.
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                mImageCaptureUri = Uri.fromFile(new File(currentPath));
            } else {
                // no external storage: fall back to a content provider uri
                mImageCaptureUri = Uri.parse("content://eu.janmuller.android.simplecropimage.example/");
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
            intent.putExtra("return-data", true);
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            // Only a missing camera handler is caught here; it is logged and the call returns
            // without starting anything.
            Log.d("tag", "cannot take picture", e);
        }
    }

    /**
     * 相册
     */
    public void openGallery() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        photoPickerIntent.setType("image/*");
        ((Activity) context).startActivityForResult(photoPickerIntent, REQUEST_CODE_GALLERY);
    }

    /**
     * start cut activity
     *
     * @param currentPath
     */

    public void startCropImage(String currentPath) {
        Intent intent = new Intent(context, CropImage.class);
        intent.putExtra("image-path", currentPath);
        intent.putExtra("scale", true);

        intent.putExtra("aspectX", ASPECT_X);
        intent.putExtra("aspectY", ASPECT_Y);

        // The output size is fixed at 912 by 912 whatever aspect values were set.
        intent.putExtra("outputX", 912);
        intent.putExtra("outputY", 912);
        ((Activity) context).startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    public int getASPECT_X() {
        return ASPECT_X;
    }

    /**
     * @param ASPECT_X 宽
     */
    public void setASPECT_X(int ASPECT_X) {
        this.ASPECT_X = ASPECT_X;
    }

    public int getASPECT_Y() {
        return ASPECT_Y;
    }

    /**
     * @param ASPECT_Y 高
     */
    public void setASPECT_Y(int ASPECT_Y) {
        this.ASPECT_Y = ASPECT_Y;
    }
}
