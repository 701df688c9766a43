/*
 * Shows the users blocked in a chatting room, each with a profile image, a nickname highlighted by
 * the search text, and a formatted phone number. The search filters by substring on nickname or
 * raw phone number, and visible positions are mapped back to the backing list by rescanning it on
 * every call. Each row's delete button asks for confirmation and then runs a DelBlockUserTask with
 * this adapter as its callback. When onDelBlockUser reports success and the host is a
 * BlockUserActivity, it marks that activity as changed and refreshes it.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.BlockUserActivity;
import com.evdezo.btalk.asyncTask.DelBlockUserTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class BlockUserAdapter extends ArrayAdapter<User> implements DelBlockUserTask.IDelBlockUser {

    private ArrayList<User> items = new ArrayList<>();
    private ChattingRoom item = new ChattingRoom();
    private String searchText = "";
    private ImageLoader imageLoader;

    public BlockUserAdapter(Context context, ArrayList<User> items, ChattingRoom item) {
        super(context, R.layout.adapter_block_user, items);
        this.items = items;
        this.item = item;

        // A single loader serves every row of this adapter, and no_profile is set as its default
        // drawable.
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int idx = 0;

            for (int i = 0; i < items.size(); i++) {
                // The phone test runs on the stored phone string, not the formatted one shown on
                // screen, and both tests are case-sensitive; a user matching in both fields is
                // counted once.
                if (items.get(i).getNickname().contains(searchText) || items.get(i).getPhone().contains(searchText))
                    idx++;
            }

            return idx;
        }
    }

    @Override
    public User getItem(int position) {
        if (searchText.trim().equals(""))
            return items.get(position);
        else {
            // Applies the same test as getCount, so visible position n maps to the n-th matching
            // user in the backing list.
            int idx = 0;
            for (int i = 0; i < items.size(); i++) {

                if (items.get(i).getNickname().contains(searchText) || items.get(i).getPhone().contains(searchText)) {

                    if (position == idx) {
                        return items.get(i);
                    }

                    idx++;
                }
            }

            // Reached only when position is not below the number of matches; it falls back to
            // ArrayAdapter's lookup on the unfiltered list.
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = mInflater.inflate(R.layout.adapter_block_user, parent, false);
        }

        ImageView profileImg = (ImageView) convertView.findViewById(R.id.iv_profile);

        // The base_url string resource is formatted with "/" followed by the user's stored image
        // path to build the full image URL.
        String url = getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img());
        imageLoader.DisplayImage(url, profileImg);

        TextView nicknameText = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView phoneText = (TextView) convertView.findViewById(R.id.tv_phone);
        Button btnDel = (Button) convertView.findViewById(R.id.btn_del);


        nicknameText.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname()));
        // Formatting affects only the display; filtering still works on the raw phone value.
        phoneText.setText(PhoneNumberUtils.formatNumber(getItem(position).getPhone()));

        //btn_del 삭제 버튼

        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setMessage("차단상대를 삭제 하시겠습니까?");
                builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The task receives the user and this adapter as its IDelBlockUser
                        // callback; the result is handled in onDelBlockUser.
                        DelBlockUserTask delBlockUserTask = new DelBlockUserTask(getContext(), getItem(position), BlockUserAdapter.this);
                        delBlockUserTask.execute();
                    }
                });
                builder.setNegativeButton("취소", null);
                builder.show();
            }
        });

        return convertView;
    }

    /**
     * Returns the backing list itself, unfiltered, so changes made through it affect this adapter.
     */
    public ArrayList<User> getItems() {
        return items;
    }

    @Override
    public void onDelBlockUser(RequestResult result) {

        // Status "0" means success; the instanceof check lets the success toast appear even when
        // the host is not a BlockUserActivity, and in that case no refresh happens.
        if (result != null && "0".equals(result.get_STATUS())) {
            if (getContext() instanceof BlockUserActivity) {
                ((BlockUserActivity) getContext()).setChange(true);
                ((BlockUserActivity) getContext()).refresh();
            }
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        // Notifying makes the list query getCount and getItem again, this time under the new
        // filter.
        this.searchText = searchText;
        this.notifyDataSetChanged();
    }
}
