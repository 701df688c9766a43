/*
 * Shows emoticon images, one per cell. A tapped emoticon goes to the EmoticonPagerAdapter given at
 * construction, which owns what happens next.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.pagerAdapter.EmoticonPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class EmoticonAdapter extends ArrayAdapter<Emoticon> {

    private List<Emoticon> items = new ArrayList<>();
    private EmoticonPagerAdapter emoticonPagerAdapter;

    public EmoticonAdapter(Context context, List<Emoticon> items, EmoticonPagerAdapter emoticonPagerAdapter) {
        super(context, R.layout.adapter_image, items);

        this.items = items;
        this.emoticonPagerAdapter = emoticonPagerAdapter;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_emoticon, viewGroup, false);
        }

        ImageView iv_image = (ImageView) view.findViewById(R.id.image);
        // getDrawableId is a resource id resolved through this context's resources, so it must
        // name a drawable in the app.
        iv_image.setImageDrawable(getContext().getResources().getDrawable(getItem(position).getDrawableId()));

        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The item is looked up again at click time from the captured position rather than
                // held from bind time.
                emoticonPagerAdapter.onEmoticonSelected(getItem(position));
            }
        });

        return view;
    }

}
