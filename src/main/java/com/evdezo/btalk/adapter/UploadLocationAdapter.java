/*
 * Lists locations picked for upload. Each row shows a square thumbnail bitmap taken from the
 * Location item, the location's address, and a delete button that removes the entry from the list
 * shared with the caller. ResizeImage and getResizedBitmap scale a drawable resource to the
 * display width while keeping its aspect ratio, and getItems returns the live list so the caller
 * sees every deletion.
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
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;

public class UploadLocationAdapter extends ArrayAdapter<Location> {

	private ArrayList<Location> items = new ArrayList<>();
	private int columnWidth = 0;

	public UploadLocationAdapter(Context context, ArrayList<Location> items) {
		// The layout id given to super matters only to ArrayAdapter's own getView; this class
		// inflates adapter_upload_location instead.
		super(context, R.layout.adapter_image, items);
		this.items = items;
		// Same eight-way split as the file list; e.g. (1080 - 60) / 8 = 127px at 3x density.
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
			v = vi.inflate(R.layout.adapter_upload_location, parent, false);
		}

		TextView tvAddress = (TextView) v.findViewById(R.id.tv_address);
		final ImageView image = (ImageView) v.findViewById(R.id.image);
		AppCompatButton btnDelete = (AppCompatButton) v.findViewById(R.id.btn_delete);

		// Square thumbnail of columnWidth per side, set on every bind so recycled rows match.
		image.setLayoutParams(new LinearLayout.LayoutParams(columnWidth, columnWidth));

		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes by the bound position; the full refresh afterwards rebinds the remaining
				// rows with their new indexes.
				items.remove(position);
				UploadLocationAdapter.this.notifyDataSetChanged();
			}
		});

		// The thumbnail comes ready-made from the model; no loading or scaling happens here.
		image.setImageBitmap(getItem(position).getBitmap());
		tvAddress.setText(getItem(position).getAddress());

		return v;
	}

	public Drawable ResizeImage( int nimg ){

		double dwscale = 1 ; 
		double dhscale = 1 ; 
		// 배율적용, 필요 시 사용한다.

		double displayWidth = ((Activity)getContext()).getWindowManager().getDefaultDisplay().getWidth() ;
		// The height is scaled by the same rate as the width; e.g. a 540x300 bitmap on a 1080px
		// display becomes 1080x600.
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
		// Factors are new size over old per axis, applied by the matrix in createBitmap without
		// filtering.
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
	 * The live backing list, so the caller reads the locations left after any deletions.
	 */
	public ArrayList<Location> getItems(){
		return this.items;
	}
}
