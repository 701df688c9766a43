/*
 * Backs the main screen's four tabs with fragments, mapping positions 0 to 3 to location users,
 * friends, chatting rooms and show-more. getItem builds each fragment lazily. instantiateItem then
 * overwrites the cache with whatever fragment the FragmentManager returns, so getCurrentFragment
 * yields the instance actually attached, even after the manager restored fragments without calling
 * getItem.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.ChattingRoomFragment;
import com.evdezo.btalk.fragment.FriendFragment;
import com.evdezo.btalk.fragment.LocationUserFragment;
import com.evdezo.btalk.fragment.PlaceholderFragment;
import com.evdezo.btalk.fragment.ShowMoreFragment;

public class MainPagerAdapter extends FragmentPagerAdapter {

    private Context context;
    /**
     * Indexed by page position, so only positions 0 to 3 are valid for getCurrentFragment.
     */
    private Fragment[] fragments = new Fragment[4];
    private int[] imageResId = {
            R.drawable.menu1_off,
            R.drawable.menu2_off,
            R.drawable.menu3_off,
            R.drawable.menu4_off
    };

    public MainPagerAdapter(FragmentManager fragmentManager, Context context) {
        super(fragmentManager);

        this.context = context;
    }


    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (fragments[position] == null) {
                fragments[position] = LocationUserFragment.newInstance();
            }
            return fragments[position];
        } else if (position == 1) {
            if (fragments[position] == null) {
                fragments[position] = FriendFragment.newInstance();
            }
            return fragments[position];
        } else if (position == 2) {
            if (fragments[position] == null) {
                fragments[position] = ChattingRoomFragment.newInstance();
            }
            return fragments[position];
        }

        else if (position == 3) {
            if (fragments[position] == null) {
                fragments[position] = ShowMoreFragment.newInstance();
            }
            return fragments[position];
        }

        // Unreachable while getCount returns 4.
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // FragmentPagerAdapter may reuse a fragment already held by the FragmentManager instead of
        // calling getItem. Recording the result here keeps the cache pointing at that fragment.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments[position] = fragment;
        return fragment;
    }

    public Fragment getCurrentFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Every tab gets an empty title.
        return "";
    }
}
