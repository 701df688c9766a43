/*
 * Lists file paths chosen for upload. Each row shows an icon picked by the file extension, the
 * file name and its size in bytes, and has a delete button that removes the path from the list
 * shared with the caller. The icon side is fixed once in the constructor. ResizeImage and
 * getResizedBitmap scale a drawable resource to the display width while keeping its aspect ratio,
 * and getItems hands back the live list so the caller reads the final selection.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.utils.ScreenUtil;

import java.io.File;
import java.util.ArrayList;

public class UploadFileAdapter extends ArrayAdapter<String> {

	private ArrayList<String> items = new ArrayList<>();
	private int columnWidth = 0;

	public UploadFileAdapter(Context context, ArrayList<String> items) {
		// The layout id given to super is used only by ArrayAdapter's own getView, which is
		// overridden here to inflate adapter_upload_file.
		super(context, R.layout.adapter_image, items);
		this.items = items;
		// Screen width minus five 4dp gaps, split eight ways with integer division; e.g. 1080px at
		// 3x density gives (1080 - 60) / 8 = 127px.
		columnWidth = (ScreenUtil.getScreenWidth(context) - (ScreenUtil.getDpToPix(context, 4.0)*5)) / 8;
	}

	@Override
	public int getCount() {
		return super.getCount();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View v = convertView;
		if (v == null) {
			LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			v = vi.inflate(R.layout.adapter_upload_file, parent, false);
		}

		TextView tvFileNm = (TextView) v.findViewById(R.id.tv_file_nm);
		TextView tvFileSize = (TextView) v.findViewById(R.id.tv_file_size);
		final ImageView image = (ImageView) v.findViewById(R.id.image);
		final AppCompatButton btnDelete = (AppCompatButton) v.findViewById(R.id.btn_delete);

		// Forces a square icon cell of columnWidth on each side.
		image.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the position captured at bind time; notifyDataSetChanged rebinds
				// every row, so the listeners pick up the shifted positions.
				items.remove(position);
				UploadFileAdapter.this.notifyDataSetChanged();
			}
		});

		// Text after the last dot, e.g. "/sdcard/a.pdf" gives "pdf"; with no dot lastIndexOf
		// returns -1, so the whole path is used.
		String ext = getItem(position).substring(getItem(position).lastIndexOf(".")+1);
		image.setImageDrawable(FileUtil.getFileExtensionDrawable(getContext(), ext));
		File file = new File(getItem(position));
		// A constructor never yields null, so this branch always runs; File.length returns 0 when
		// the path does not exist.
		if(file != null){
			tvFileNm.setText(file.getName());
			tvFileSize.setText(String.valueOf(file.length()));
		}

		return v;
	}
    /** 
     * 화면(UI 요소)의 크기 값에따라 리소스 Bitmap 크기를 조절(적절)하여 설정한다.
     * nimg : 리소스 아이디
     * Drawable 로 반환해준다
     */ 
    public Drawable ResizeImage( int nimg ){ 

        double dwscale = 1 ; 
        double dhscale = 1 ; 
        // 배율적용, 필요 시 사용한다.

		double displayWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth() ;
		// rate scales the bitmap's width up to the display width; e.g. a 540x300 bitmap on a
		// 1080px display gives rate 2 and a 1080x600 target.
		double rate = displayWidth / ((BitmapDrawable)getContext().getResources().getDrawable (nimg)).getBitmap().getWidth () ; 

		int dnewWidth = (int) (displayWidth * dwscale ); 
		int dnewHeight = (int) ((((BitmapDrawable)getContext().getResources().getDrawable (nimg)).getBitmap().getHeight () * rate) * dhscale ); 

        Bitmap resizedB = BitmapFactory.decodeResource(getContext().getResources(), nimg);  
        resizedB = getResizedBitmap(resizedB, dnewHeight, dnewWidth ); 

        return new BitmapDrawable(getContext().getResources (),resizedB); 
    } 

    public Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) { 
        int width = bm.getWidth(); 
        int height = bm.getHeight(); 
        // Separate x and y factors; createBitmap applies them through the matrix, and filter false
        // skips bilinear smoothing.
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

    /**
     * Returns the live list, not a copy, so removals made by the delete buttons are visible to the
     * caller.
     */
    public ArrayList<String> getItems(){
		return this.items;
	}
}
