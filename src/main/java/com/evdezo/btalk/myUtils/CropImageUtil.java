/*
 * Image picking runs in steps. showPhotoOneDialog starts the gallery or the camera, the host's
 * onActivityResult is forwarded to activityResult, crop starts a crop screen or falls back to the
 * whole image, and deliver stores the image and calls the listener. MainApplication.cropFile is
 * shared state: the camera writes into it, the crop screen writes into it, and the CROP_FROM_IMAGE
 * branch reads from it. The context must be an Activity because each start method casts it.
 */
package com.evdezo.btalk.myUtils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.utils.LogUtil;

/**
 * Picks a photo from the gallery or the camera, crops it where the phone has a crop screen, and
 * hands the stored file and its bitmap to the listener. The host forwards onActivityResult.
 */
public class CropImageUtil {
    /**
     * activityResult ignores any other request code, so these must not clash with the host's own
     * codes.
     */
    private static final int PICK_FROM_ALBUM = 66, PICK_FROM_CAMERA = 67, CROP_FROM_IMAGE = 68;

    /**
     * Called with "" and a null bitmap when storing fails.
     */
    public interface ICropImageListener {
        void onCropImage(String filePath, Bitmap bitmap);
    }

    private Context context;
    private ICropImageListener listener;

    /**
     * context must be an Activity; the start methods cast it.
     */
    public CropImageUtil(Context context, ICropImageListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void showPhotoOneDialog() {
        String[] menus = {context.getString(R.string.image), context.getString(R.string.take_picture)};
        new AlertDialog.Builder(context).setItems(menus, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Index 0 is the first menu entry, the gallery; index 1 is the camera.
                if (which == 0) openGallery();
                else takePicture();
            }
        }).show();
    }

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        ((Activity) context).startActivityForResult(intent, PICK_FROM_ALBUM);
    }

    public void takePicture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // The camera writes the full photo into cropFile, which the PICK_FROM_CAMERA branch then
        // crops.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MainApplication.cropFile));
        ((Activity) context).startActivityForResult(intent, PICK_FROM_CAMERA);
    }

    /**
     * type is unused (callers pass 0).
     */
    public void activityResult(int type, int requestCode, int resultCode, Intent data) {
        // Cancelled results return here, and the listener is not called.
        if (resultCode != Activity.RESULT_OK) return;
        // A gallery result without a Uri matches no branch and is dropped without calling the
        // listener.
        if (requestCode == PICK_FROM_ALBUM && data != null && data.getData() != null) {
            crop(data.getData());
        } else if (requestCode == PICK_FROM_CAMERA) {
            crop(Uri.fromFile(MainApplication.cropFile));
        } else if (requestCode == CROP_FROM_IMAGE) {
            // The crop screen wrote its output into cropFile.
            deliver(MainApplication.cropFile.getPath());
        }
    }

    private void crop(Uri uri) {
        // Phones with no screen for this action take the fallback below.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        // Output goes to cropFile; for a camera photo that is also the input file.
        intent.putExtra("output", Uri.fromFile(MainApplication.cropFile));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        // resolveActivity checks for a crop screen before starting one; the catch still guards the
        // start itself.
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            try {
                ((Activity) context).startActivityForResult(intent, CROP_FROM_IMAGE);
                return;
            } catch (ActivityNotFoundException e) {
                LogUtil.e("CropImageUtil", "crop " + e);
            }
        }
        // No crop screen on this phone: the whole image is taken.
        try {
            // For a camera file Uri this is cropFile's path; a content Uri without a _data column
            // gives null.
            deliver(FileUtil.getPath(context, uri));
        } catch (Exception e) {
            // deliver runs with a null path, so the listener is still called.
            deliver(null);
        }
    }

    /**
     * The image is copied to a file of its own, so the next pick cannot overwrite it.
     */
    private void deliver(String path) {
        // Stays null if the first step throws.
        Bitmap bitmap = null;
        // Stays "" if either step throws.
        String saved = "";
        try {
            bitmap = ImageUtil.storeImageOriginalRotation(path);
            saved = ImageUtil.storeImage(bitmap);
        } catch (Exception e) {
            LogUtil.e("CropImageUtil", "deliver " + e);
        }
        // Reached on every path, even after an exception: a failed first step gives "" and null,
        // and a failed store gives "" with the bitmap.
        listener.onCropImage(saved, bitmap);
    }
}
