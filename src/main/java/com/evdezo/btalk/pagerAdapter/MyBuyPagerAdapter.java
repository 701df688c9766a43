/*
 * Provides two purchase-history pages, store menus then coupons. Each fragment is cached and
 * re-recorded in instantiateItem, as MainPagerAdapter does. refresh lets the host reload both
 * lists in one call.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdezo.btalk.fragment.MyBuyCouponFragment;
import com.evdezo.btalk.fragment.MyBuyStoreMenuFragment;
import com.evdezo.btalk.widget.MainFragment;

public class MyBuyPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Fragment[] fragments = new Fragment[2];

    public MyBuyPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (fragments[position] == null) {
                fragments[position] = MyBuyStoreMenuFragment.newInstance();
            }
            return fragments[position];
        } else if (position == 1) {
            if (fragments[position] == null) {
                fragments[position] = MyBuyCouponFragment.newInstance();
            }
            return fragments[position];
        }
        // Positions other than 0 and 1 yield null; getCount keeps the pager from asking for them.
        return null;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Keeps the cache on the attached instance, so refresh reaches the fragment on screen.
        fragments[position] = fragment;
        return fragment;
    }

    public Fragment getCurrentFragment(int position) {
        return fragments[position];
    }

    /**
     * Refreshes only pages created so far. Both fragment classes must extend MainFragment, or the
     * cast throws ClassCastException.
     */
    public void refresh(){
        if (fragments[0]!=null)
            ((MainFragment)fragments[0]).refresh();
        if (fragments[1]!=null)
            ((MainFragment)fragments[1]).refresh();
    }

    @Override
    public int getCount() {
        // Show 2 total pages.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // Titles here are fixed text rather than string resources, unlike
                // JoinPagerAdapter.
                return "상품";
            case 1:
                return "쿠폰";
        }
        return "";
    }
}
