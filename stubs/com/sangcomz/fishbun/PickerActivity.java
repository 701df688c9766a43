// Replacement for FishBun's album screen (the image picker, not served): a grid of the device's images to check, up to the picker count, returning their paths.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

/**
 * Shows every image MediaStore lists in one grid, newest first, with no album step; FishBun's own
 * startAlbum opens a list of albums first and the photo grid only after one is chosen.
 */
public class PickerActivity extends Activity {
    static final String COUNT = "count", SPAN = "span", COLOR = "color", STATUS_COLOR = "status_color",
            LIMIT_TEXT = "limit_text", NOTHING_TEXT = "nothing_text";

    private final ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> picked;
    private int count;
    private TextView tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Intent in = getIntent();
        count = in.getIntExtra(COUNT, 10);
        ArrayList<String> paths = in.getStringArrayListExtra(Define.INTENT_PATH);
        picked = paths == null ? new ArrayList<String>() : new ArrayList<>(paths);

        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (c != null) {
            while (c.moveToNext()) images.add(c.getString(0));
            c.close();
        }
        for (String p : picked) if (!images.contains(p)) images.add(0, p);

        int span = Math.max(1, in.getIntExtra(SPAN, 3));
        final int size = getResources().getDisplayMetrics().widthPixels / span;
        Define.PHOTO_PICKER_SIZE = size;
        int color = in.getIntExtra(COLOR, Color.DKGRAY);
        if (Build.VERSION.SDK_INT >= 21) getWindow().setStatusBarColor(in.getIntExtra(STATUS_COLOR, color));

        LinearLayout bar = new LinearLayout(this);
        bar.setBackgroundColor(color);
        bar.setGravity(Gravity.CENTER_VERTICAL);
        tv_title = new TextView(this);
        tv_title.setTextColor(Color.WHITE);
        tv_title.setPadding(size / 8, 0, 0, 0);
        bar.addView(tv_title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        Button btn_done = new Button(this);
        btn_done.setText("완료");
        bar.addView(btn_done);

        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 0, images) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(getContext());
                    cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
                    ImageView iv = new ImageView(getContext());
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(iv, new FrameLayout.LayoutParams(size, size));
                    CheckBox cb = new CheckBox(getContext());
                    cb.setClickable(false);
                    cb.setFocusable(false);
                    cell.addView(cb, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
                }
                Glide.with(getContext()).load(getItem(position)).override(size, size).centerCrop()
                        .into((ImageView) cell.getChildAt(0));
                ((CheckBox) cell.getChildAt(1)).setChecked(picked.contains(getItem(position)));
                return cell;
            }
        };
        GridView grid = new GridView(this);
        grid.setNumColumns(span);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String path = images.get(position);
                if (picked.contains(path)) {
                    picked.remove(path);
                } else if (picked.size() >= count) {
                    Toast.makeText(PickerActivity.this, in.getStringExtra(LIMIT_TEXT), Toast.LENGTH_SHORT).show();
                } else {
                    picked.add(path);
                }
                adapter.notifyDataSetChanged();
                showCount();
            }
        });
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (picked.isEmpty()) {
                    Toast.makeText(PickerActivity.this, in.getStringExtra(NOTHING_TEXT), Toast.LENGTH_SHORT).show();
                    return;
                }
                setResult(RESULT_OK, new Intent().putStringArrayListExtra(Define.INTENT_PATH, picked));
                finish();
            }
        });

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(bar);
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
        showCount();
    }

    private void showCount() {
        tv_title.setText("사진 선택 (" + picked.size() + "/" + count + ")");
    }
}
