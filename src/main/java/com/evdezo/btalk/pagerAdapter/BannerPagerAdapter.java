/*
 * Feeds a ViewPager with one banner page per Banner item. Each page inflates pager_banner, loads
 * the banner image from the configured base URL into a SimpleDraweeView, and opens the banner's
 * link through IntentUtil on tap. Each page's key is its inflated view, added to and removed from
 * the pager directly, and every created view is also kept in viewArray by position for getView.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Banner;
import com.evdezo.btalk.myUtils.IntentUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;

public class BannerPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<Banner> items = new ArrayList<Banner>();
    private ImageLoader imageLoader;

    /**
     * Sized once from the list in the constructor, and instantiateItem writes to it by position.
     * The list must not grow after construction, or a new position falls outside the array.
     */
    private View[] viewArray = null;

    private String keyword;

    public BannerPagerAdapter(Context context, ArrayList<Banner> items) {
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
        view = LayoutInflater.from(context).inflate(R.layout.pager_banner, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.image);
        // The stored path may use backslashes. They become slashes and a leading slash is added
        // before the path fills the base_url format, so "banner\a.jpg" becomes "/banner/a.jpg".
        String baseUrl = context.getString(R.string.base_url, ("/" + items.get(position).getBanner_img().replace("\\", "/")));
        image.setImageURI(baseUrl);

        // 배너 클릭 이벤트
        image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 링크 이동
                IntentUtil.goLInk(context, items.get(position).getBanner_link());
            }
        });

        ((ViewPager) container).addView(view, 0);

        viewArray[position] = view;

        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as the
        // key.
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
     * Returns null for a page never instantiated. destroyItem does not clear the slot, so it can
     * also return a view already removed from the pager.
     */
    public View getView(int _index) {
        return viewArray[_index];
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

}
