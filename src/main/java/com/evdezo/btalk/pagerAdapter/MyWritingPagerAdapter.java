/*
 * Turns a list of Menu entries into pages, one per entry, each titled with the entry's name.
 */
package com.evdezo.btalk.pagerAdapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.btalk.fragment.PlaceholderFragment;
import com.evdezo.btalk.fragment.WritingFragment;
import com.evdezo.btalk.model.Menu;

import java.util.ArrayList;

public class MyWritingPagerAdapter extends FragmentPagerAdapter {

    private ArrayList<Menu> menuList = new ArrayList<Menu>();

    public MyWritingPagerAdapter(FragmentManager fm, ArrayList<Menu> menuList) {
        super(fm);
        this.menuList = menuList;
    }

    @Override
    public Fragment getItem(int position) {
        // Menu ids 0 and 1 both open a WritingFragment for that menu with false; any other id gets
        // a placeholder numbered position + 1. A new fragment is created on each call and nothing
        // is cached.
        Menu m = menuList.get(position);
        if (m.getMenuId() == 0) {
            return WritingFragment.newInstance(m, false);
        } else if (m.getMenuId() == 1) {
            return WritingFragment.newInstance(m, false);
        }
        return PlaceholderFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return menuList.get(position).getName();
    }

}
