/*
 * Shows photos in a grid, loading each from base_url formatted with the photo's real path. One
 * ImageLoader with a default drawable serves every cell. A tap collects the real paths of every
 * photo in the adapter, in order, and starts PhotoDetailsActivity with that array and the tapped
 * index.
 */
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
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Photo;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.List;

/**
 * The group's photos in a grid; a tap opens the photo viewer at that photo.
 */
public class PhotoAdapter extends ArrayAdapter<Photo> {
	private ImageLoader imageLoader;

	public PhotoAdapter(Context context, List<Photo> objects) {
		super(context, R.layout.adapter_photo, objects);
		imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
		imageLoader.setDefaultDrawable(R.drawable.noimage);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.adapter_photo, parent, false);
		}

		ImageView photo = (ImageView) convertView.findViewById(R.id.photo);
		
		
		// The URL is base_url with a slash plus the real path as its format argument.
		imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getReal_path()), photo);

		// Opens the photo details screen on every photo of the album, at this one.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: with 3 photos and the second one tapped, imagePaths has 3 entries and
				// position is 1.
				String[] imagePaths = new String[getCount()];
				for (int i = 0; i < getCount(); i++) imagePaths[i] = getItem(i).getReal_path();
				Intent intent = new Intent(getContext(), PhotoDetailsActivity.class);
				// The extras use the keys "position" and "imagePaths".
				intent.putExtra("position", position);
				intent.putExtra("imagePaths", imagePaths);
				getContext().startActivity(intent);
			}
		});
		
		return convertView;
	}

}
