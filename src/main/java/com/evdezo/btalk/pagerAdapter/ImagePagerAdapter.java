/*
 * Pages through a list of File items as images, loading each real path straight into a
 * SimpleDraweeView. An optional caption shows the item's etc text, highlighted for the current
 * keyword. Tapping any page opens PhotoDetailsActivity with every item's path and caption plus the
 * tapped position, so the detail screen can show the whole set starting at that image. As in
 * BannerPagerAdapter, each page's key is its inflated view, kept in viewArray by position.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.content.Intent;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PhotoDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;

public class ImagePagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<File> items = new ArrayList<File>();
    private ImageLoader imageLoader;

    /**
     * Caption switch; the two-argument constructor leaves it false, so captions stay hidden.
     */
    private boolean isShowEtc = false;

    private View[] viewArray = null;

    private String keyword;

    public ImagePagerAdapter(Context context, ArrayList<File> items) {
        this.context = context;

        this.items = items;

        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setImageWidth(ScreenUtil.getScreenWidth(context));
        this.imageLoader.setDefaultDrawable(R.drawable.noimage);
        this.imageLoader.setRequiredSize(true);
        this.imageLoader.setREQUIRED_SIZE(500);
        this.imageLoader.setSquare(true);

        viewArray = new View[items.size()];
    }

    public ImagePagerAdapter(Context context, ArrayList<File> items, boolean isShowEtc) {
        this.context = context;

        this.items = items;
        this.isShowEtc = isShowEtc;

        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setImageWidth(ScreenUtil.getScreenWidth(context));
        this.imageLoader.setDefaultDrawable(R.drawable.noimage);
        this.imageLoader.setRequiredSize(true);
        this.imageLoader.setREQUIRED_SIZE(500);
        this.imageLoader.setSquare(true);

        viewArray = new View[items.size()];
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
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.pager_image, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        TextView tv_etc = (TextView) view.findViewById(R.id.tv_etc);

        // A caption shows only when this flag is set and the item's etc text is non-empty. The
        // check below hides it again for null or empty text even when the flag is on.
        if (isShowEtc) {
            tv_etc.setVisibility(View.VISIBLE);
        } else {
            tv_etc.setVisibility(View.GONE);
        }

        image.setImageURI(items.get(position).getReal_path());

        if (items.get(position).getEtc() != null && !items.get(position).getEtc().equals(""))
            tv_etc.setText(SearchUtil.searchHighlight(keyword, items.get(position).getEtc()));
        else
            tv_etc.setVisibility(View.GONE);

        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, PhotoDetailsActivity.class);
                String[] imagePaths = new String[items.size()];
                String[] imageTexts = new String[items.size()];

                for (int i = 0; i < items.size(); i++) {
                    imagePaths[i] = items.get(i).getReal_path();
                    imageTexts[i] = items.get(i).getEtc();
                }

                // The two arrays are parallel, with index i describing items.get(i). A caption
                // entry is null where the item has no etc text.
                intent.putExtra("imagePaths", imagePaths);
                intent.putExtra("imageTexts", imageTexts);
                // Sends the tapped page's index so the detail screen starts at that image.
                intent.putExtra("position", position);
                context.startActivity(intent);
            }
        });

        ((ViewPager) container).addView(view, 0);

        // Uses the array sized once in the constructor; the list must not grow after construction.
        viewArray[position] = view;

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
     * Null for pages not yet instantiated; a destroyed page's view stays in its slot.
     */
    public View getView(int _index) {
        return viewArray[_index];
    }

    public String getKeyword() {
        return keyword;
    }

    /**
     * The keyword is read only when a page is instantiated, so pages already built keep their old
     * highlighting until they are recreated.
     */
    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
