/*
 * Shows the members of a chat room, each with a profile image, nickname, formatted phone number
 * and a marker for members whose exist flag is "N". The room passed to the constructor, compared
 * against the signed-in user in MainApplication.mUser, decides whether a row gets a chat button.
 * Row taps open the member's profile. The chat button starts ChattingActivity for that member, and
 * it casts the context to ChattingActivity, so this adapter must be hosted by that activity.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

import java.util.ArrayList;

public class ChattingMemberAdapter extends ArrayAdapter<User> {

    private ArrayList<User> items = new ArrayList<User>();
    /**
     * This is the room whose members are listed. If it is null, the chat button stays hidden on
     * every row.
     */
    private ChattingRoom item = new ChattingRoom();

    private ImageLoader imageLoader;

    public ChattingMemberAdapter(Context context, ArrayList<User> items, ChattingRoom item){
        super(context, R.layout.adapter_chatting_member, items);
        this.items = items;
        this.item = item;

        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }


    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null){
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_chatting_member,parent, false);
        }

        ImageView profile = (ImageView) view.findViewById(R.id.iv_profile);
        // The image URL comes from the base_url string resource, formatted with "/" followed by
        // the member's profile image path.
        imageLoader.DisplayImage(this.getContext().getString(R.string.base_url,"/" + this.getItem(position).getProfile_img()), profile);

        TextView user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tel = (TextView) view.findViewById(R.id.tv_phone);
        TextView exist = (TextView) view.findViewById(R.id.tv_exist_you_fl);
        Button btnChatting = (Button) view.findViewById(R.id.btn_chatting);


        user_nm.setText(this.getItem(position).getNickname());
        tel.setText(PhoneNumberUtils.formatNumber(this.getItem(position).getPhone()));

        // Only an exact "N" shows the marker. Null or any other value hides it, which also resets
        // rows that are recycled.
        if ("N".equals(this.getItem(position).getExist_you_fl())) {
            exist.setVisibility(View.VISIBLE);
        } else {
            exist.setVisibility(View.GONE);
        }

        //item.getUser_id  // 방을 만든 사람
        if (this.item != null && this.item.getRoom_type() == 4
                && this.item.getUser_id() == MainApplication.mUser.getId()
                && MainApplication.mUser.getId() != this.getItem(position).getUser_id()) {
            // The button appears only in rooms of type 4 opened by their creator. It is not shown
            // on the creator's own row.
            btnChatting.setVisibility(View.VISIBLE);
            // Starts a new chat screen that carries both the room and the chosen member. The
            // result comes back under the GO_CHATTING_MEMBER request code.
            btnChatting.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ChattingActivity.class);
                    intent.putExtra("item", item);
                    intent.putExtra("userItem", getItem(position));
                    ((ChattingActivity) getContext()).startActivityForResult(intent, StaticValues.GO_CHATTING_MEMBER);

                    // The current screen closes only if it was itself opened with a user item.
                    // Otherwise it stays beneath the new one.
                    if (getContext() != null && ((ChattingActivity) getContext()).getUserItem() != null) {
                        ((ChattingActivity) getContext()).finish();
                    }
                }
            });
        } else {
            btnChatting.setVisibility(View.GONE);
        }


        // Every row, including the signed-in user's own row, opens profile details for that
        // member.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        return view;
    }


    /**
     * Returns the same list passed to the constructor, not a copy, so changes made to it reach the
     * adapter's data.
     */
    public ArrayList<User> getItems() {
        return items;
    }


}
