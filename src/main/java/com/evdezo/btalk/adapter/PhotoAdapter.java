package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.model.Photo;

import java.util.List;

/**
 * Always reports 51 rows, independent of the list passed in. The bundled drawables repeat in a
 * cycle of three.
 */
public class PhotoAdapter extends ArrayAdapter<Photo> {

	public PhotoAdapter(Context context, List<Photo> objects) {
		super(context, R.layout.adapter_photo, objects);
	}

	@Override
	public int getCount() {
		return 51;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_photo, parent, false);
		}

		ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
		
		
		// position % 3 picks the drawable. For example, positions 0, 3 and 6 show the first one,
		// and position 50 (50 % 3 = 2) shows the third.
		int index = position % 3;
		if(index == 0) {
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing1));
		} else if(index == 1) {
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing2));
		} else if(index == 2) {
			photo.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing3));
		}
		
		// Opens the photo details screen without any extras.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
				getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}

}
