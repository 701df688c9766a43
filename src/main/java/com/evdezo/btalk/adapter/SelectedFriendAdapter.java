/*
 * Lists selected friends with nickname, formatted phone number and profile picture, each with a
 * delete button. A delete hands the user to the hosting SelectFriendActivity first. It then
 * removes the user from the shared list, refreshes, and dismisses the owning dialog once the list
 * is empty. The context must be a SelectFriendActivity for that cast to work.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.SelectFriendActivity;
import com.evdezo.btalk.dialog.SelectedFriendDialog;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;
import java.util.List;

public class SelectedFriendAdapter extends ArrayAdapter<User> {
    /**
     * This list is also held by the caller and passed to the superclass, so removals here change
     * the caller's list too.
     */
    private List<User> items = new ArrayList<>();
    private SelectedFriendDialog selectedMemberDialog;

    private ImageLoader imageLoader;

    public SelectedFriendAdapter(Context mContext, List<User> items
            , SelectedFriendDialog selectedMemberDialog) {
        super(mContext, R.layout.adapter_selected_friend, items);
        this.items = items;
        this.selectedMemberDialog = selectedMemberDialog;

        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        // no_profile is the loader's default picture for every row of this list.
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.adapter_selected_friend, parent, false);
        }

        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        ImageView iv_profile = (ImageView) convertView.findViewById(R.id.iv_profile);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
        TextView tv_receive = (TextView) convertView.findViewById(R.id.tv_receive);
        AppCompatButton btn_delete = (AppCompatButton) convertView.findViewById(R.id.btn_delete);

        tv_user_nm.setText(getItem(position).getNickname());
        // PhoneNumberUtils.formatNumber only formats the number for display; the stored phone
        // value stays as it was.
        tv_phone.setText(PhoneNumberUtils.formatNumber(getItem(position).getPhone()));

        String url = getItem(position).getProfile_img();
        // 프로필 이미지 세팅
        imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + url), iv_profile);
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((SelectFriendActivity) getContext()).deleteSeletedMember(getItem(position));
                // Removal by index must follow the call that passes getItem(position) to the
                // activity; in the reverse order, the activity would receive the next user.
                items.remove(position);
                notifyDataSetChanged();
                // The dialog closes when the last friend is removed, so no empty list stays on
                // screen; without a dialog reference nothing is dismissed.
                if (items.size() == 0) {
                    if (selectedMemberDialog != null) {
                        selectedMemberDialog.dismiss();
                    }
                }
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        return convertView;
    }
}
