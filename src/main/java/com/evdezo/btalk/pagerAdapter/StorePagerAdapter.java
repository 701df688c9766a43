/*
 * Backs a two-tab pager in which each page is a StoreFragment built with type 1 or 2 and the isMy
 * and isAdmin flags. Each fragment is cached by position. instantiateItem keeps the cache matched
 * to the fragments the FragmentManager restores. refresh forwards to each cached page and skips
 * slots that are still empty.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdezo.btalk.fragment.StoreFragment;
import com.evdezo.btalk.widget.MainFragment;

public class StorePagerAdapter extends FragmentPagerAdapter {
	private Fragment fragments[] = new Fragment[2];
	private Context context;
	private boolean isMy;
	private boolean isAdmin;

	public StorePagerAdapter(FragmentManager fm, Context context, boolean isMy, boolean isAdmin) {
		super(fm);
		this.context = context;
		this.isMy = isMy;
		this.isAdmin = isAdmin;
	}
	
	@Override
	public Fragment getItem(int position) {
		if(position == 0){
			if(fragments[position] == null){
				fragments[position] = StoreFragment.newInstance(1, isMy, isAdmin);
			}
			return fragments[position];
		}else if(position == 1){
			if(fragments[position] == null){
				fragments[position] = StoreFragment.newInstance(2, isMy, isAdmin);
			}
			return fragments[position];
		}
		// Positions other than 0 or 1 yield null.
		return null;
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment) super.instantiateItem(container, position);
		fragments[position] = fragment;
		return fragment;
	}
	
	/**
	 * Returns null until that page has been built or attached. Positions outside 0 to 1 throw
	 * ArrayIndexOutOfBoundsException.
	 */
	public Fragment getCurrentFragment(int position){
		return fragments[position];
	}
	
	public void refresh(){
		// Each cast requires the cached fragment to be a MainFragment.
		if(fragments[0] != null)
			((MainFragment)(fragments[0])).refresh();
		if(fragments[1] != null)
			((MainFragment)(fragments[1])).refresh();
	}
	
	@Override
	public int getCount() {
		return 2;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "상점";
            case 1:
                return "시설";
        }
        return "";
    }
}
