/*
 * Shows coupons with image, store, name, discount, validity dates and a status label, filtered by
 * a search text. When the search text is not blank, getCount and getItem both walk the full list
 * and keep only coupons whose name contains the text, so position n maps to the n-th match.
 * setSearchText refreshes the list so both are run again. Tapping a row opens
 * CouponDetailsActivity with that coupon. The delete callback expects the adapter's context to be
 * a MenuSettingActivity, which it refreshes on success.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.CouponDetailsActivity;
import com.evdezo.btalk.activity.MenuSettingActivity;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CouponAdapter extends ArrayAdapter<Coupon> implements DelStoreMenuTask.IDelStoreMenu {

    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private ArrayList<String> alpabetList = new ArrayList<String>();
    private ImageLoader imageLoader;
    /**
     * Empty or whitespace-only text shows every coupon; matching uses the untrimmed text with
     * case-sensitive String.contains.
     */
    private String searchText = "";
    /**
     * The same list object passed to ArrayAdapter; filtering reads it directly.
     */
    private ArrayList<Coupon> items = new ArrayList<Coupon>();

    public CouponAdapter(Context context, ArrayList<Coupon> items) {
        super(context,R.layout.adapter_coupon, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    @Override
    public int getCount() {
        if( searchText.trim().equals("")){
            return items.size();
        }else{
            // Counts the matches, e.g. names "Tea", "Iced Tea" and "Cake" with search "Tea" give
            // 2.
            int count = 0;
            for( int i=0; i<items.size(); i++ ){
                if( items.get(i).getCoupon_nm().contains(searchText)) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public Coupon getItem(int position) {
        if( searchText.trim().equals("")){
            return items.get(position);
        }else{
            // count is the index of the current coupon among the matches; with the example above,
            // position 1 returns "Iced Tea".
            int count = 0;
            for( int i=0; i<items.size(); i++ ){
                if( items.get(i).getCoupon_nm().contains(searchText)) {
                    if( position == count ){
                        return items.get(i);
                    }
                    count++;
                }
            }
        }
        // Reached only when no match has the requested position, and then uses ArrayAdapter's
        // unfiltered lookup.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if( convertView == null ){
            LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_coupon, parent, false);
        }
        SimpleDraweeView ivCouponImg = (SimpleDraweeView) convertView.findViewById(R.id.iv_coupon_img);
        // Backslashes in the stored path become forward slashes before it goes into the base_url
        // resource; a null path clears the image so a recycled row does not keep another coupon's
        // picture.
        if( getItem(position).getCoupon_img() != null ) {
            ivCouponImg.setImageURI(getContext().getString(R.string.base_url, "/" + getItem(position).getCoupon_img().replace("\\", "/")));
        } else {
            ivCouponImg.setImageURI((String) null);
        }
        TextView tvStoreNm = (TextView) convertView.findViewById(R.id.tv_store_nm);
        TextView tvCouponNm = (TextView) convertView.findViewById(R.id.tv_coupon_nm);
        TextView tvDiscount = (TextView) convertView.findViewById(R.id.tv_discount);
        TextView tvStartTime = (TextView) convertView.findViewById(R.id.tv_start_time);
        TextView tvEndTime = (TextView) convertView.findViewById(R.id.tv_end_time);
        TextView tvCouponSt = (TextView) convertView.findViewById(R.id.tv_coupon_st);

        tvStoreNm.setText(getItem(position).getStore_nm());
        // The coupon name is shown with the current search text highlighted through SearchUtil.
        tvCouponNm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getCoupon_nm()));
        tvStartTime.setText(DateUtil.longToFormat(getItem(position).getStart_time(), "yyyy.MM.dd"));
        tvEndTime.setText(DateUtil.longToFormat(getItem(position).getEnd_time(), "yyyy.MM.dd"));

        // Discount type 1 appends the number unformatted; type 2 formats it with grouping
        // separators (1500 becomes "1,500") before the percent suffix.
        if( getItem(position).getDiscount_gb() == 1 ){
            tvDiscount.setText(getItem(position).getDiscount() + "원 할인");
        }else if( getItem(position).getDiscount_gb() == 2 ){
            tvDiscount.setText(String.format("%,d", getItem(position).getDiscount()) + "% 할인");
        }

        // Status "U" shows the status label; any other value, including null, hides it.
        if( "U".equals(getItem(position).getCoupon_st())) {
            tvCouponSt.setVisibility(View.VISIBLE);
        }else{
            tvCouponSt.setVisibility(View.GONE);
        }

        // The listener is re-registered on every bind, and getItem(position) is resolved at click
        // time, so it follows the filter in force then.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), CouponDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });
        return convertView;
    }

    @Override
    public void onDelStoreMenu(RequestResult result) {
        if( result != null && "0".equals(result.get_STATUS())){
            // The cast requires the adapter to have been built with a MenuSettingActivity as
            // context; a null result shows the failure toast.
            MenuSettingActivity activity = (MenuSettingActivity) getContext();
            activity.refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        }else{
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // Notifying makes the list query getCount and getItem again under the new filter.
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
