/*
 * Supplies the two sign-up pages to a ViewPager: clause agreement, then info input. Each fragment
 * is created once on first request and cached in fragments, so getCurrentFragment can hand it to
 * the host. Page titles come from string resources.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.ClauseFragment;
import com.evdezo.btalk.fragment.InfoInputFragment;
import com.evdezo.btalk.fragment.PlaceholderFragment;

public class JoinPagerAdapter extends FragmentPagerAdapter {
    private Context context;
    private Fragment[] fragments = new Fragment[2];

    public JoinPagerAdapter(FragmentManager fm, Context context) {
        super(fm);

        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            if (fragments[position] == null) {
                fragments[position] = ClauseFragment.newInstance();
            }
            return fragments[position];

        } else if (position == 1) {
            if (fragments[position] == null) {
                fragments[position] = InfoInputFragment.newInstance();
            }
            return fragments[position];

        } else {
            // Never reached while getCount returns 2, since the pager only requests positions 0
            // and 1.
            return PlaceholderFragment.newInstance(position + 1);
        }
    }

    /**
     * Returns null until getItem has built that page in this adapter; the index must be 0 or 1.
     */
    public Fragment getCurrentFragment(int position) {
        return fragments[position];
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return context.getString(R.string.clause_agree);
            case 1:
                return context.getString(R.string.info_input);
        }
        return "";
    }

}
