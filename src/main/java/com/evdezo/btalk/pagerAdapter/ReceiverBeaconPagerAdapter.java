/*
 * Supplies the three tabs of a pager for one PushAlarm: receiver, beacon and location. Each tab's
 * fragment is built once from the current item and kept in an array so that refreshBeacon and
 * refreshLocation can reach it later. instantiateItem overwrites that array with whatever fragment
 * the FragmentManager actually attaches. Tab titles append counts read from the item.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.BeaconFragment;
import com.evdezo.btalk.fragment.LocationFragment;
import com.evdezo.btalk.fragment.PlaceholderFragment;
import com.evdezo.btalk.fragment.ReceiverFragment;
import com.evdezo.btalk.model.PushAlarm;

public class ReceiverBeaconPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;
	/**
	 * Indexed by page position; filled by getItem on first build and by instantiateItem on every
	 * attach.
	 */
	private Fragment fragments[] = new Fragment[3];
	/**
	 * Default empty item, so getPageTitle has an object to read when the two-argument constructor
	 * is used.
	 */
	private PushAlarm item = new PushAlarm();

	public ReceiverBeaconPagerAdapter(FragmentManager fm, Context mContext) {
		super(fm);
		this.mContext = mContext;
	}
	
	public ReceiverBeaconPagerAdapter(FragmentManager fm, Context mContext, PushAlarm item) {
		super(fm);
		this.mContext = mContext;
		this.item = item;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Pages 0 to 2 each build their fragment only while their slot is null. Any other position
		// gets a fresh, uncached placeholder numbered position + 1, so position 3 gives 4.
		// getCount keeps the pager to positions 0 to 2.
		if(position == 0){
			if(fragments[position] == null){
				fragments[position] = ReceiverFragment.newInstance(item);
			}
			return fragments[position];
		}else if(position == 1){
			if(fragments[position] == null){
				fragments[position] = BeaconFragment.newInstance(item);
			}
			return fragments[position];
		}else if(position == 2){
			if(fragments[position] == null){
				fragments[position] = LocationFragment.newInstance(item);
			}
			return fragments[position];
		}else{
			//default.
	        return PlaceholderFragment.newInstance(position + 1); 
		}
    }
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// The base class may hand back a fragment the FragmentManager already holds, for example
		// after a configuration change, instead of calling getItem. Storing it keeps the array
		// pointing at the fragment on screen.
		Object obj = super.instantiateItem(container, position);
		fragments[position] = (Fragment) obj;
		return obj;
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        // Each title is the resource string, a space and a count; a member_cnt of 5 gives
        // "<receiver> 5".
        switch (position) {
            case 0:
                return mContext.getString(R.string.receiver) + " " + item.getMember_cnt();
            case 1:
            	return mContext.getString(R.string.beacon) + " " + item.getBeacon_cnt();
            case 2:
                return mContext.getString(R.string.location) + " " + item.getLocation_cnt();
        }
        return "";
    }
	
	/**
	 * Requires page 1 to have been instantiated first, or fragments[1] is null and this throws
	 * NullPointerException.
	 */
	public void refreshBeacon(){
		((BeaconFragment)(fragments[1])).refresh();
	}
	
	/**
	 * Like refreshBeacon, this needs page 2 to have been instantiated first.
	 */
	public void refreshLocation(){
		((LocationFragment)(fragments[2])).refresh();
	}
	
	public PushAlarm getItem() {
		return item;
	}

	public void setItem(PushAlarm item) {
		this.item = item;
		// The pager re-reads titles after this. Fragments already cached keep the item they were
		// created with.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return 3;
	}
}
