/*
 * Splits a flat emoticon list into fixed-size pages, each page being a GridView that shows one
 * slice through EmoticonAdapter. A pick is routed back through onEmoticonSelected to the
 * OnEmoticonListener given at construction, so the hosting screen only sees the chosen Emoticon.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.EmoticonAdapter;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

public class EmoticonPagerAdapter extends PagerAdapter {

    private Context context;

    private ArrayList<Emoticon> emoticonList = new ArrayList<Emoticon>();
    private OnEmoticonListener onEmoticonListener;

    public EmoticonPagerAdapter(Context context, ArrayList<Emoticon> emoticonList, OnEmoticonListener onEmoticonListener) {
        this.context = context;
        this.emoticonList = emoticonList;
        this.onEmoticonListener = onEmoticonListener;
    }

    @Override
    public void destroyItem(View pager, int position, Object view) {
        ((ViewPager) pager).removeView((View) view);
    }

    @Override
    public void finishUpdate(View arg0) {
    }

    @Override
    public int getCount() {
        // Integer division rounded up. 50 emoticons give 3 pages holding 24, 24 and 2, 48 give
        // exactly 2, and an empty list still gives one empty page.
        return Math.max(1, (emoticonList.size() + StaticValues.EMOTICON_COUNT_PER_PAGE - 1) / StaticValues.EMOTICON_COUNT_PER_PAGE);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.pager_emoticon, null);
        GridView gridview = (GridView) view.findViewById(R.id.gridview);
        ArrayList<Emoticon> items = new ArrayList<>();

        // Page n covers indices n*24 up to but excluding (n+1)*24, clipped to the list size. With
        // 50 emoticons, page 2 takes only indices 48 and 49; the single page of an empty list
        // takes none.
        int startIdx = position * StaticValues.EMOTICON_COUNT_PER_PAGE;
        int endIdx = startIdx + StaticValues.EMOTICON_COUNT_PER_PAGE;
        for (int i = startIdx; i < emoticonList.size() && i < endIdx; i++) {
            items.add(emoticonList.get(i));
        }

        // The grid adapter receives this pager adapter rather than the listener;
        // onEmoticonSelected below is the forwarding point.
        gridview.setAdapter(new EmoticonAdapter(context, items, this));

        ((ViewPager) container).addView(view, 0);

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return (view == object);
    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        return null;
    }

    @Override
    public void startUpdate(View arg0) {
    }

    /**
     * With a null listener, a pick does nothing.
     */
    public void onEmoticonSelected(Emoticon emoticon) {
        if (onEmoticonListener != null)
            onEmoticonListener.onEmoticonSelected(emoticon);
    }

    /**
     * Callback that receives each emoticon chosen on any page.
     */
    public interface OnEmoticonListener {
        void onEmoticonSelected(Emoticon emoticon);
    }

}
