/*
 * Shows images given as server-relative paths, loading each through ImageLoader at a URL built
 * from the base_url resource. Tapping one opens PhotoDetailsActivity with every path and the
 * tapped index. Two helpers scale a drawable resource to the display width, keeping its aspect
 * ratio.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;
import java.util.List;

/**
 * 이미지 불러오기관련
 */
public class ImageAdapter extends ArrayAdapter<String> {
    private ImageLoader imageLoader;
    private List<String> items = new ArrayList<>();

    public ImageAdapter(Context context, List<String> objects) {
        super(context, R.layout.adapter_image, objects);
        items = objects;
        // The loader is asked to downscale, with a required size of 200.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setResize (true);
        imageLoader.setREQUIRED_SIZE (200);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_image, parent, false);
        }
        ImageView iv_image = (ImageView) convertView.findViewById(R.id.image);

        // base_url is a format string filled with "/" plus the item path.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url,"/"+getItem(position)), iv_image);

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collects every path in adapter order, so the detail screen can page through all
                // images starting at position.
                String[] imagesPath = new String[getCount()];

                for(int i=0;i<getCount();i++){
                    imagesPath[i] = getItem(i);
                }

                Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
                intent.putExtra("position", position);
                intent.putExtra("imagePaths", imagesPath);

                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Image resize
     * @param resID : Image resource id
     * @return : Drawble resize img
     */
    public Drawable ResizeImage(int resID){
        // The context must be an Activity. Scale ratio = display width / image width, and the
        // height is multiplied by the same ratio. Example: a 1080-wide display and a 540×300 image
        // give ratio 2.0 and a new height of 600.
        double barWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth();

        BitmapDrawable getBitmapdrawable = (BitmapDrawable)getContext().getResources().getDrawable(resID);
        double imageHeight = getBitmapdrawable.getBitmap().getHeight();
        double imageWidth = getBitmapdrawable.getBitmap().getWidth();

        double ratio = barWidth / imageWidth;
        int newImageHeight = (int) (imageHeight * ratio);
        // The resource is decoded again for scaling; the drawable above only supplied the
        // dimensions.
        Bitmap bMap = BitmapFactory.decodeResource(getContext().getResources(), resID);

        //이미지 리사이징 실행
        BitmapDrawable bMapScaled = new BitmapDrawable(getContext().getResources(), getResizedBitmap(bMap, newImageHeight, (int)barWidth));

        return bMapScaled;
    }
    /**
    * 이미지 리사이징
    * @param bm 이미지 비트맵 원본
    * @param newHeight 변경할 이미지 높이
    * @param newWidth 변경할 이미지 너비
    * @return 리사이즈 처리된 이미지 비트맵
    */
    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {

        // x and y scale separately, so the aspect ratio holds only if the caller passes
        // proportional sizes. Example: a 100×50 bitmap resized to 200 wide and 100 high gives
        // scales 2.0 and 2.0. Passing false to createBitmap turns off filtering during the scale.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth = ((float) newWidth) / width;
        float scaleHeight = ((float) newHeight) / height;

        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();

        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        Bitmap resizedBitmap = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, false);

        return resizedBitmap;
    }
}
