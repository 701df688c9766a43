package com.evdezo.btalk.myUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.utils.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {
    /**
     * Shrinks an image so its longer side is at most UPLOAD_IMAGE_MAX_SIZE and returns the path of
     * the JPEG written. A small enough image, or one that cannot be decoded, gives its own path.
     */
    public static String decodeFile(File file) {
        try {
            int max = StaticValues.UPLOAD_IMAGE_MAX_SIZE;
            if (longerSide(file.getPath()) <= max) return file.getPath();
            Bitmap bm = decode(file.getPath(), max);
            if (bm == null) return file.getPath();
            float ratio = Math.min(1f, (float) max / Math.max(bm.getWidth(), bm.getHeight()));
            bm = Bitmap.createScaledBitmap(bm, Math.max(1, Math.round(bm.getWidth() * ratio)), Math.max(1, Math.round(bm.getHeight() * ratio)), true);
            String path = storeImage(bm);
            return path.equals("") ? file.getPath() : path;
        } catch (Exception | OutOfMemoryError e) {
            LogUtil.e("ImageUtil", "decodeFile " + e);
            return file.getPath();
        }
    }

    /**
     * Decodes the image at path, turned upright as its EXIF orientation says.
     */
    public static Bitmap storeImageOriginalRotation(String path) throws IOException {
        Bitmap bm = decode(path, StaticValues.UPLOAD_IMAGE_MAX_SIZE * 2);
        if (bm == null) throw new IOException("cannot decode " + path);
        int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        int degree = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degree == 0) return bm;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }

    /**
     * Writes the bitmap to a new JPEG file and returns its path, "" on failure.
     */
    public static String storeImage(Bitmap bitmap) {
        return storeImage(bitmap, false);
    }

    /**
     * png true writes a lossless PNG (video thumbnails, map snapshots).
     */
    public static String storeImage(Bitmap bitmap, boolean png) {
        if (bitmap == null) return "";
        try {
            File base = MainApplication.cropFile != null ? MainApplication.cropFile.getParentFile() : Environment.getExternalStorageDirectory();
            File dir = new File(base, "Evdezo/Images");
            dir.mkdirs();
            File file = File.createTempFile("IMG_", png ? ".png" : ".jpg", dir);
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
            return file.getPath();
        } catch (IOException e) {
            LogUtil.e("ImageUtil", "storeImage " + e);
            return "";
        }
    }

    /**
     * Opens the camera, which writes the photo to MainApplication.cropFile; the result comes back
     * under GO_TAKE_PICTURE.
     */
    public static void takePicture(Context context) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(MainApplication.cropFile));
        ((Activity) context).startActivityForResult(intent, StaticValues.GO_TAKE_PICTURE);
    }

    /**
     * Adds one width x height image per server path to layout, loaded by imageLoader.
     */
    public static void addImageInList(Context context, ImageLoader imageLoader, LinearLayout layout, String[] paths, int width, int height) {
        for (String path : paths) {
            if (path.trim().equals("")) continue;
            ImageView imageView = new ImageView(context);
            imageView.setLayoutParams(new LinearLayout.LayoutParams(width, height));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            layout.addView(imageView);
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + path.trim()), imageView);
        }
    }

    private static int longerSide(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return Math.max(options.outWidth, options.outHeight);
    }

    /**
     * Decodes with the largest power-of-two subsampling that keeps the longer side at least max.
     */
    private static Bitmap decode(String path, int max) {
        int longer = longerSide(path), sample = 1;
        if (longer <= 0) return null;
        while (longer / (sample * 2) >= max) sample *= 2;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }
}
