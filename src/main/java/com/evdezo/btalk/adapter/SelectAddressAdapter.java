/*
 * Lists address search results, each row showing the way and jibun addresses plus an optional
 * detail building line, and reports a tapped address to the ISelectedAddress listener. The search
 * text only highlights matches, so every address stays in the list. Callers fill and empty the
 * list with addItems and clearItems, which edit the same list passed to the constructor and then
 * refresh the view.
 */
package com.evdezo.btalk.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.dialog.SelectAddressDialog;
import com.evdezo.btalk.model.Address;
import com.evdezo.btalk.myUtils.SearchUtil;

import java.util.ArrayList;

public class SelectAddressAdapter extends ArrayAdapter<Address> {

    private Context context;
    /**
     * Receives the address of each tapped row.
     */
    private ISelectedAddress iSelectedAddressListener;

    private LayoutInflater inflater;

    /**
     * Same object as the list given to the constructor and to ArrayAdapter.
     */
    private ArrayList<Address> addressList = new ArrayList<>();
    private String searchText = "";

    /**
     * Loaded once from the way_name_dialog_list array resource.
     */
    private String[] way_name_dialog_array = null;
    private SelectAddressDialog selectAddressDialog;

    public SelectAddressAdapter(Context con, ISelectedAddress iSelectedAddressListener, ArrayList<Address> list) {
        super(con, R.layout.adapter_address, list);

        this.context = con;
        this.iSelectedAddressListener = iSelectedAddressListener;
        this.addressList = list;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        way_name_dialog_array = con.getResources().getStringArray(R.array.way_name_dialog_list);

    }


    @Override
    public Address getItem(int position) {
        // Reads addressList directly by position, with no filtering.
        return addressList.get(position);
    }

    @Override
    public int getCount() {
        return addressList.size();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // Caches the row's views in the tag on first inflation, so recycled rows skip
        // findViewById.
        if (view == null) {

            viewHolder = new ViewHolder();
            view = inflater.inflate(R.layout.adapter_address, null);
            viewHolder.root = (LinearLayout) view.findViewById(R.id.root);
            viewHolder.tv_address_way = (TextView) view.findViewById(R.id.tv_address_way);
            viewHolder.tv_address = (TextView) view.findViewById(R.id.tv_address);
            viewHolder.tv_detail_building = (TextView)view.findViewById(R.id.tv_detail_building);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // With search text both addresses are highlighted, passing the same string as the text and
        // the third argument of searchHighlight.
        if (!searchText.trim().equals("")) {
            viewHolder.tv_address.setText(SearchUtil.searchHighlight(searchText,
                    getItem(position).getJibun_address(), getItem(position).getJibun_address()));
            viewHolder.tv_address_way.setText(SearchUtil.searchHighlight(searchText,
                    getItem(position).getWay_address(), getItem(position).getWay_address()));
        } else {
            viewHolder.tv_address_way.setText(getItem(position).getWay_address());
            viewHolder.tv_address.setText(getItem(position).getJibun_address());
        }

        // A blank detail building hides the line. getDetailBuilding must not return null, since
        // trim is called on it.
        if(getItem(position).getDetailBuilding().trim().equals("")){
            viewHolder.tv_detail_building.setVisibility(View.GONE);
        }else{
            viewHolder.tv_detail_building.setVisibility(View.VISIBLE);
            viewHolder.tv_detail_building.setText("참고사항(상세건물명) : " + getItem(position).getDetailBuilding());
        }

        // Replaced on every bind, so the recycled root always reports this row's address.
        viewHolder.root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                iSelectedAddressListener.onSelectedAddress(getItem(position));

                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setItems(way_name_dialog_array, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                       iSelectedAddressListener.onSelectedAddress(getItem(position));
                    }
                });
            }
        });

        return view;
    }

    private class ViewHolder {
        /**
         * Holds the row's views so getView can rebind them without looking them up again.
         */
        LinearLayout root;
        TextView tv_address, tv_address_way, tv_detail_building;
    }

    public void addItems(ArrayList<Address> addressList) {
        // Appends to the held list, which is the caller's list from the constructor, then redraws.
        this.addressList.addAll(addressList);
        notifyDataSetChanged();
    }

    public void clearItems() {
        // Empties the caller's list too, since it is the same object.
        addressList.clear();
        notifyDataSetChanged();
    }

    public void setSearchText(String searchText) {
        // Only changes highlighting; getCount and getItem ignore it.
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Implemented by the host to receive the address chosen in a row.
     */
    public interface ISelectedAddress {
        void onSelectedAddress(Address item);
    }

    private void shareText(String title, String shareText, String optionTitle) {
        Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        // 메일 제목
        sharingIntent.putExtra(Intent.EXTRA_SUBJECT, title);
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);

        context.startActivity(Intent.createChooser(sharingIntent, optionTitle));
    }

}
