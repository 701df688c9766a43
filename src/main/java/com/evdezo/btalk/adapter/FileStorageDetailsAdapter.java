package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Photo;

import java.util.List;

/**
 * Rows show sample files, not the Photo list passed in. That list is handed to the superclass and
 * never read here.
 */
public class FileStorageDetailsAdapter extends ArrayAdapter<Photo> {

    public FileStorageDetailsAdapter(Context context, List<Photo> items) {
        super(context, R.layout.adapter_file_storage_details, items);
    }

    @Override
    public int getCount() {
        // Always 51 rows, however many items were given.
        return 51;
    }

    //View를 만들어주는 메소드
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_file_storage_details, parent, false);
        }

        // Position modulo 3 picks the sample. 0 is an image, 1 is hwp, 2 is xlsx. For example,
        // position 7 shows the hwp file.
        ImageView iv_file_img = (ImageView) convertView.findViewById(R.id.photo);
        TextView tv_file_nm = (TextView) convertView.findViewById(R.id.tv_file_name);

        // 파일타입 테스트
        if(position%3 == 0){
            iv_file_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ex_writing1));
            tv_file_nm.setText("Lake.png");
        }else if(position%3 == 1){
            iv_file_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_hwp));
            tv_file_nm.setText("입사지원 한글파일.hwp");
        }else if(position%3 == 2){
            iv_file_img.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_file_excel));
            tv_file_nm.setText("재무제표.xlsx");
        }


        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }



}
