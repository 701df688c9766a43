/*
 * Shows store menus as a checkable list that can be narrowed by a name filter. setSearchText
 * stores the filter and refreshes. getCount and getItem then rescan items with the same contains
 * test, so a filtered position maps to the n-th matching menu. getView binds that menu's picture,
 * highlighted name, price and points, and a row tap flips its check flag. getCheckItems and
 * checkAll always work on the whole list, whatever the filter.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

public class SelectMenuAdapter extends ArrayAdapter<StoreMenu> {
    /**
     * This is the caller's own list, and check flags live on its StoreMenu objects, so toggling
     * here changes the caller's menus too.
     */
    private ArrayList<StoreMenu> items = new ArrayList<>();
    private String searchText = "";
    private ImageLoader imageLoader;

    public SelectMenuAdapter(Context mContext, ArrayList<StoreMenu> items) {
        super(mContext, R.layout.adapter_select_menu, items);
        this.items = items;

        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);
    }

    @Override
    public int getCount() {
        // A filter of only spaces counts as no filter, but a real filter is matched untrimmed, so
        // " ab" needs that leading space in the name.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int ret = 0;
            // Example: for Latte, Mocha and Iced Latte with filter "Latte", the count is 2.
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getMenu_nm().contains(searchText)) {
                    ret++;
                }
            }
            return ret;
        }
    }

    @Override
    public StoreMenu getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // cnt numbers the matches seen so far; in the example above, position 1 skips Latte
            // (cnt 0), passes Mocha, and returns Iced Latte when cnt is 1.
            int cnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getMenu_nm().contains(searchText)) {
                    if (position == cnt) {
                        return items.get(i);
                    }
                    cnt++;
                }
            }
        }

        // This is reached only when no match sits at that position; it then returns the item at
        // the same index of the full list.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_select_menu, parent, false);
        }

        ImageView iv_menu_img = (ImageView) convertView.findViewById(R.id.iv_menu_img);
        String menu_img = getItem(position).getMenu_img();
        // The image path is put into the base_url string resource after a slash, and the loader
        // was given noimage as its default.
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + menu_img), iv_menu_img);

        TextView tv_menu_nm = (TextView) convertView.findViewById(R.id.tv_menu_nm);
        final TextView tv_menu_price = (TextView) convertView.findViewById(R.id.tv_menu_price);
        final TextView tv_menu_point = (TextView) convertView.findViewById(R.id.tv_menu_point);

        tv_menu_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getMenu_nm()));
        // The %,d flag groups digits, so 12000 shows as 12,000원 in a locale that groups with
        // commas.
        tv_menu_price.setText(String.format("%,d원", getItem(position).getMenu_price()));

        CheckBox checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
        // Only items with positive points get a point label; a recycled row loses an old one.
        if (getItem(position).getMenu_point() > 0) {
            tv_menu_point.setText(" [P]" + String.format("%,d P", getItem(position).getMenu_point()));
        } else {
            tv_menu_point.setText("");
        }
        checkbox.setChecked(getItem(position).isCheck());
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is the filtered position, so getItem resolves the same menu that the
                // row shows.
                getItem(position).setCheck(!getItem(position).isCheck());
                notifyDataSetChanged();
            }
        });


        return convertView;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Scans every menu, not just the filtered ones, and returns a new list, so the caller can
     * change that list without touching items.
     */
    public ArrayList<StoreMenu> getCheckItems() {
        ArrayList<StoreMenu> items = new ArrayList<>();
        for (int i = 0; i < this.items.size(); i++) {
            if (this.items.get(i).isCheck()) {
                items.add(this.items.get(i));
            }
        }

        return items;
    }

    /**
     * Checks or unchecks every menu, ignoring the search filter.
     */
    public void checkAll(boolean isCheck) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).setCheck(isCheck);
        }
        notifyDataSetChanged();
    }
}
