/*
 * Each bind builds the file's server URL once, from the base_url format string and the record's
 * real path. The thumbnail load and the tap handler share that URL, so the shown thumbnail and the
 * downloaded file come from the same address. The original file name serves both as the label and
 * as the name handed to the download.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Photo;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.List;

/**
 * The group's files: a thumbnail for images, the file type's icon otherwise, and the name; a tap
 * downloads the file and opens it.
 */
public class FileStorageDetailsAdapter extends ArrayAdapter<Photo> {

    private ImageLoader imageLoader;

    public FileStorageDetailsAdapter(Context context, List<Photo> items) {
        super(context, R.layout.adapter_file_storage_details, items);
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    //View를 만들어주는 메소드
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_file_storage_details, parent, false);
        }

        ImageView iv_file_img = (ImageView) convertView.findViewById(R.id.photo);
        TextView tv_file_nm = (TextView) convertView.findViewById(R.id.tv_file_name);

        // Both values are final so the click listener can capture the ones bound to this row.
        final Photo file = getItem(position);
        final String url = getContext().getString(R.string.base_url, "/" + file.getReal_path());
        // Only a file_type of exactly "image" loads a thumbnail. Every other file shows the icon
        // chosen by its extension.
        if ("image".equals(file.getFile_type())) imageLoader.DisplayImage(url, iv_file_img);
        else iv_file_img.setImageDrawable(FileUtil.getFileExtensionDrawable(getContext(), file.getFile_extension()));
        tv_file_nm.setText(file.getOriginal_file_nm());


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap starts a new DownloadFileTask, so repeated taps start separate
                // downloads.
                new DownloadFileTask(getContext(), url, file.getOriginal_file_nm()).execute();
            }
        });

        return convertView;
    }



}
