package com.evdezo.btalk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.PhotoDetailsFragment;

/**
 * Shows the images of "imagePaths" one at a time, from "position"; a swipe moves between them.
 * The title tells "n/count", and "imageTexts" (optional, parallel to the paths) the caption.
 */
public class PhotoDetailsActivity extends AppCompatActivity {
    private PhotoDetailsFragment fragment;
    private TextView tv_text;
    private String[] imageTexts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_details);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        tv_text = (TextView) findViewById(R.id.tv_text);

        Intent intent = getIntent();
        int position = intent.getIntExtra("position", 0);
        String[] imagePaths = intent.getStringArrayExtra("imagePaths");
        imageTexts = intent.getStringArrayExtra("imageTexts");

        fragment = PhotoDetailsFragment.newInstance(position, getResources().getDisplayMetrics().widthPixels, imagePaths);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
    }

    /** Called by the fragment whenever a page is bound: the title and caption follow the current page. */
    public void onChangedPage(int position, int count) {
        getSupportActionBar().setTitle((position + 1) + "/" + count);
        String text = imageTexts != null && position < imageTexts.length ? imageTexts[position] : null;
        tv_text.setText(text);
        tv_text.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (fragment != null && fragment.getView() != null && fragment.onGalleryTouchEvent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
