/*
 * Lists a store's coupons for its settings screen. A search string can narrow the list to coupons
 * whose name contains it. While a search is set, getCount and getItem both rescan the backing list
 * on every call, so filtered position n maps to the n-th matching coupon in list order. Each row
 * shows the image, the highlighted name, the validity dates and the discount, and a tap opens the
 * coupon editor. Deletion results arrive in onDelStoreMenu, which asks the hosting screen to
 * reload, so the context must be a MenuSettingActivity.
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
import com.evdezo.btalk.activity.AddCouponActivity;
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

public class CouponSettingAdapter extends ArrayAdapter<Coupon> implements DelStoreMenuTask.IDelStoreMenu{
    private ArrayList<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";
    private String searchText = "";
    /**
     * This is the same list object handed to the base adapter, so the caller's later changes to it
     * show up here once notifyDataSetChanged runs.
     */
    private ArrayList<Coupon> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public CouponSettingAdapter(Context context, ArrayList<Coupon> items) {
        super(context, R.layout.adapter_coupon_setting, items);
        this.items = items;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    @Override
    public int getCount() {

        // A blank or whitespace-only search counts as no filter. Otherwise matching is a
        // case-sensitive substring test on the coupon name.
        if(searchText.trim().equals("")){
            return items.size();
        }else{
            int count = 0;
            // Example: for coupons "Lunch", "Dinner" and "Lunch set" with the search "Lunch", the
            // count is 2.
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).getCoupon_nm().contains(searchText)){
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public Coupon getItem(int position) {

        if(searchText.trim().equals("")){
            return this.items.get(position);
        }else{

            // Matches are numbered in list order, and the one whose number equals position is
            // returned. With the example above, position 1 yields "Lunch set".
            int count = 0;
            for(int i = 0; i < items.size(); i++){
                if(items.get(i).getCoupon_nm().contains(searchText)){

                    if(position == count){
                        return this.items.get(i);
                    }
                    count++;
                }
            }
        }
        // This is reached only while filtering, when no match has that number. It returns the base
        // adapter's item at the raw position.
        return super.getItem(position);
    }

    //View를 만들어주는 메소드
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_coupon_setting, parent, false);
        }

        SimpleDraweeView iv_coupon_img = (SimpleDraweeView) convertView.findViewById(R.id.iv_coupon_img);
        // A null image path clears the view. Otherwise the relative path, prefixed with a slash,
        // is slotted into the base_url format string.
        if(getItem(position).getCoupon_img() != null){
            iv_coupon_img.setImageURI(getContext().getString(R.string.base_url, "/" + getItem(position).getCoupon_img()));
        }else{
            iv_coupon_img.setImageURI((String) null);
        }

        TextView tv_coupon_nm = (TextView) convertView.findViewById(R.id.tv_coupon_nm);
        TextView tv_discount = (TextView) convertView.findViewById(R.id.tv_discount);
        TextView tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
        TextView tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);

        tv_coupon_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getCoupon_nm()));
        // Start and end times are stored as longs and shown as year.month.day.
        tv_start_time.setText(DateUtil.longToFormat(getItem(position).getStart_time(), "yyyy.MM.dd"));
        tv_end_time.setText(DateUtil.longToFormat(getItem(position).getEnd_time(), "yyyy.MM.dd"));

        // Type 1 shows the amount with a won label, and type 2 shows it with a percent label using
        // grouping separators. Any other value keeps whatever text the recycled view already had.
        if(getItem(position).getDiscount_gb() == 1){
            tv_discount.setText(getItem(position).getDiscount() + "원 할인");
        }else if(getItem(position).getDiscount_gb() == 2){
            tv_discount.setText(String.format("%,d", getItem(position).getDiscount()) + "% 할인");
        }

        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The whole coupon goes in the "item" extra, which requires Coupon to be
                // Serializable or Parcelable.
                Intent intent = new Intent(getContext(), AddCouponActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        return convertView;
    }

    @Override
    public void onDelStoreMenu(RequestResult result) {

        // A null result and any status other than "0" take the failure toast. On success the cast
        // to MenuSettingActivity throws if the adapter lives in another screen.
        if(result != null && "0".equals(result.get_STATUS())){
            ((MenuSettingActivity)getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        }else{
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }


    public String getSearchText() {
        return searchText;
    }

    /**
     * The new text changes what getCount and getItem return, so notifyDataSetChanged must follow
     * to rebuild the rows against the new positions.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
