/*
 * Shows one or two member-list tabs for a Writing. getCount returns 1 when writing_type is 3 and 2
 * for every other value. getPageTitle uses the same test to label page 0 with a grantor count or a
 * receiver count. Each getItem call builds a new MemberFragment from the position and the item,
 * with no caching.
 */
package com.evdezo.btalk.pagerAdapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.MemberFragment;
import com.evdezo.btalk.model.Writing;

public class ReceiverReferenceMemberPagerAdapter extends FragmentPagerAdapter {
	private Context mContext;
	/**
	 * Default empty Writing, so the count and title methods have an object to read when the
	 * two-argument constructor is used.
	 */
	private Writing item = new Writing();

	public ReceiverReferenceMemberPagerAdapter(FragmentManager fm, Context mContext) {
		super(fm);
		this.mContext = mContext;
	}
	
	public ReceiverReferenceMemberPagerAdapter(FragmentManager fm, Context mContext, Writing item) {
		super(fm);
		this.mContext = mContext;
		this.item = item;
	}
	
	@Override
	public Fragment getItem(int position) {
        return MemberFragment.newInstance(position, item); 
    }
	
	@Override
	public int getCount() {
		// Only writing_type 3 gives a single grantor tab. Type 1 and every other value give both
		// tabs.
		if(item.getWriting_type() == 1){
			//receiver, referencer
			return 2;
		}else if(item.getWriting_type() == 3){
			//receiver
			return 1;
		}else{ // 그 외는 모두 receiver, referencer
			return 2;
		}
	}
	
	@Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                // For type 3, page 0 is the only page and shows grantor_cnt. Case 1 is only
                // reached when getCount returns 2.
                if (item.getWriting_type() == 3) return mContext.getString(R.string.grantor) + " " + item.getGrantor_cnt();
                return mContext.getString(R.string.receiver) + " " + item.getReceiver_cnt();
            case 1:
                return mContext.getString(R.string.referencer) + " " + item.getReferencer_cnt();
        }
        return "";
    }
}
