/*
 * Presents coupons as a searchable single-choice list. Each row shows the coupon image, the name
 * with the search text highlighted, the discount and the validity dates, plus a radio button bound
 * to the coupon's check flag. A non-blank search text makes getCount and getItem a filtered view
 * of the backing list, matched by coupon name. Tapping a row selects that coupon and clears every
 * other flag, and getCheckItems reads the selection back. The adapter also receives
 * DelStoreMenuTask results, refreshing the host activity and showing a toast.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evdezo.btalk.R;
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

public class SelectCouponAdapter extends ArrayAdapter<Coupon> implements DelStoreMenuTask.IDelStoreMenu {

    private ArrayList<String> alpabetList = new ArrayList<>();
    private Map<Integer, String> indexMap = new HashMap<>();
    private String mSections = "";

    private String searchText = "";
    /**
     * The same list is passed to the superclass, so the check flags set here are shared with it.
     */
    private ArrayList<Coupon> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public SelectCouponAdapter(Context context, ArrayList<Coupon> items) {
        super(context, R.layout.adapter_select_coupon, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        // The noimage drawable is the loader's fallback image.
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    /**
     * Counts coupons whose name contains the search text as a case-sensitive substring; blank text
     * means no filter.
     */
    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int result = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getCoupon_nm().contains(searchText)) {
                    result += 1;
                }
            }
            return result;
        }
    }

    /**
     * Returns the position-th name match; with names A, B and AB and search text A, position 1
     * gives AB.
     */
    @Override
    public Coupon getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // position counts only the coupons whose name contains the search text
            int result = 0;
            for (int i = 0; i < items.size(); ++i) {
                if (items.get(i).getCoupon_nm().contains(searchText)) {
                    if (position == result) {
                        return items.get(i);
                    }
                    result += 1;
                }
            }
            // Reached only when position is at or past the number of matches; the unfiltered item
            // at that index is returned.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_select_coupon, parent, false);
        }

        SimpleDraweeView iv_coupon_img = (SimpleDraweeView) v.findViewById(R.id.iv_coupon_img);

        // The stored path becomes a URL by turning backslashes into slashes and prefixing a slash
        // before formatting it into base_url, so img\c.png becomes /img/c.png.
        if (getItem(position).getCoupon_img() != null) {
            iv_coupon_img.setImageURI(getContext().getString(R.string.base_url, "/" + getItem(position).getCoupon_img().replace("\\", "/")));
        } else {
            // A null path clears the view, so a recycled row does not keep another coupon's image.
            iv_coupon_img.setImageURI((String) null);
        }

        TextView tv_coupon_nm = (TextView) v.findViewById(R.id.tv_coupon_nm);
        TextView tv_discount = (TextView) v.findViewById(R.id.tv_discount);
        TextView tv_start_time = (TextView) v.findViewById(R.id.tv_start_time);
        TextView tv_end_time = (TextView) v.findViewById(R.id.tv_end_time);
        RadioButton radioButton = (RadioButton) v.findViewById(R.id.radiobutton);

        tv_coupon_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getCoupon_nm()));
        // Start and end times are shown as dates without a time of day.
        tv_start_time.setText(DateUtil.longToFormat(getItem(position).getStart_time(), "yyyy.MM.dd"));
        tv_end_time.setText(DateUtil.longToFormat(getItem(position).getEnd_time(), "yyyy.MM.dd"));

        // discount_gb selects the unit: 1 shows a won amount and 2 a percentage formatted with
        // grouping separators.
        if (getItem(position).getDiscount_gb() == 1) {
            tv_discount.setText(getItem(position).getDiscount() + "원 할인");
        } else if (getItem(position).getDiscount_gb() == 2) {
            tv_discount.setText(String.format("%,d", getItem(position).getDiscount()) + "% 할인");
        }

        radioButton.setChecked(getItem(position).isCheck());

        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // single selection: checking one coupon unchecks all others
                boolean isCheck = !getItem(position).isCheck();
                // Tapping an already checked coupon does nothing, so it stays selected; otherwise
                // all flags are cleared first, leaving exactly one coupon checked after the tap.
                if (isCheck) {
                    for (int i = 0; i < items.size(); ++i) {
                        items.get(i).setCheck(false);
                    }
                    getItem(position).setCheck(isCheck);
                    notifyDataSetChanged();
                }
            }
        });

        return v;
    }

    /**
     * A status of "0" counts as success: the host, which must be a MenuSettingActivity, reloads
     * and a success toast shows; a null result or any other status shows the failure toast.
     */
    @Override
    public void onDelStoreMenu(RequestResult requestResult) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ((MenuSettingActivity)getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Redraws so that getCount and getItem recompute the filtered view.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Reads the whole backing list, whatever the current search filter.
     */
    public ArrayList<Coupon> getCheckItems() {
        ArrayList<Coupon> result = new ArrayList<>();

        for (int i = 0; i < items.size(); ++i) {
            if (items.get(i).isCheck()) {
                result.add(items.get(i));
            }
        }
        return result;
    }

    /**
     * Unlike a row tap, this sets every coupon in the backing list, filtered or not, so checking
     * all leaves several coupons selected.
     */
    public void checkAll(boolean isCheck) {
        for (int i = 0; i < items.size(); ++i) {
            items.get(i).setCheck(isCheck);
        }
        notifyDataSetChanged();
    }
}
