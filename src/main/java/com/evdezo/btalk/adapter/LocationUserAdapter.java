/*
 * Lists users, optionally with their distance. Each row lets the viewer call the user, open a
 * chat, view the profile, or delete the friend with a long press. The search filter is a plain
 * substring match on nickname or phone, and getCount and getItem rescan the list for it on every
 * call. A deletion runs DelFriendTask with this adapter as listener; onDelFriend then removes the
 * friend from items and redraws. The section index is built once from nickname initials.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.ProfileDetailsActivity;
import com.evdezo.btalk.asyncTask.DelFriendTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 현재위치를 기반으로 한 사용자 목록
 */
public class LocationUserAdapter extends ArrayAdapter<User> implements SectionIndexer, DelFriendTask.IDelFriendListener {
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the position where a new nickname initial begins to that initial; used only for
     * fast-scroll sections here.
     */
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";
    /**
     * The list passed in; getItems returns it, and onDelFriend removes entries from it.
     */
    private ArrayList<User> items = new ArrayList<>();
    private ImageLoader imageLoader;

    public LocationUserAdapter(Context context, ArrayList<User> objects) {
        super(context, R.layout.adapter_location_user, objects);
        this.items = objects;
        initChosung();
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        // Placeholder image used when loading a profile image.
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * Users with null or empty nicknames are skipped without resetting beforeInitial, so a run of
     * one initial continues across them. Example: initials A, (none), A, B at positions 0–3 give
     * indexMap {0:A, 3:B}.
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String beforeInitial = "";

        for (int i = 0; i < items.size(); i++) {
            if(items.get(i).getNickname()==null || items.get(i).getNickname().equals(""))
                continue;

            String firstLetter = IndexUtil.getChoSung(items.get(i).getNickname());

            if (beforeInitial.equals("")  || !firstLetter.equals(beforeInitial)) {
                alpabetList.add(firstLetter);
                indexMap.put(i, firstLetter);

                beforeInitial = firstLetter;
            }
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++) {
            sb.append(alpabetList.get(i).charAt(0));
        }

        mSections = sb.toString();

    }

    @Override
    public int getCount() {
        if (this.searchText.trim().equals("")) {
            return items.size();
        } else {
            int count = 0;
            for (int i = 0; i < items.size(); i++) {
                // Case-sensitive contains on nickname or phone; a null nickname only rules out the
                // nickname test.
                if ((items.get(i).getNickname() != null && items.get(i).getNickname().contains(this.searchText)) || items.get(i).getPhone().contains(this.searchText)
                         ) {
                    count++;
                }
            }
            return count;
        }
    }

    @Override
    public User getItem(int position) {
        if (this.searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int count = 0;
            // Returns the position-th matching user. Example: if the matches are users 2 and 5,
            // position 1 returns items[5].
            for (int i = 0; i < items.size(); i++) {
                if ((items.get(i).getNickname() != null && items.get(i).getNickname().contains(this.searchText)) || items.get(i).getPhone().contains(this.searchText)
                        ) {
                    if (position == count) {
                        return items.get(i);
                    }
                    count++;
                }
            }
            return super.getItem(position);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_location_user, parent, false);
        }
        ImageView iv_profile = (ImageView) convertView.findViewById(R.id.iv_profile);

        // A user with no profile image gets the placeholder set directly; otherwise the image is
        // loaded from base_url plus the path.
        if(getItem(position).getProfile_img()==null){
            iv_profile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        }else {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);
        }

        TextView tv_user_nm = (TextView) convertView.findViewById(R.id.tv_user_nm);
        TextView tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);

        TextView tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);

        AppCompatButton btn_call = (AppCompatButton) convertView.findViewById(R.id.btn_call);
        AppCompatButton btn_chatting = (AppCompatButton) convertView.findViewById(R.id.btn_chatting);

        // The signed-in user's own row, matched by id against MainApplication.mUser, hides call,
        // chat and distance.
        if(MainApplication.mUser.getId() == getItem(position).getId()){
            btn_call.setVisibility(View.GONE);
            btn_chatting.setVisibility(View.GONE);
            tv_distance.setVisibility(View.GONE);
        }else{
            btn_call.setVisibility(View.VISIBLE);
            btn_chatting.setVisibility(View.VISIBLE);

            // Distance is shown only when strictly between 0 and 10000 in getDistance's units.
            // Example: 2500 is formatted by CustomUtil.distanceToText; 0 or 12000 hides the field.
            if(getItem(position).getDistance()>0 && getItem(position).getDistance()<10000) {
                tv_distance.setText(CustomUtil.distanceToText(getItem(position).getDistance()));
                tv_distance.setVisibility(View.VISIBLE);
            }else{
                tv_distance.setVisibility(View.GONE);
            }
        }

        // A null nickname sets empty text, so a recycled row never keeps another user's name.
        if(getItem(position).getNickname()!=null)
            tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), getItem(position).getNickname_chosung()));
        else
            tv_user_nm.setText("");
        // The phone number is formatted before highlighting, so the highlight works on the
        // formatted text.
        tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));

        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_CALL places the call directly rather than opening the dialer, which
                // Android allows only with the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getItem(position).getPhone()));
                getContext().startActivity(intent);
            }
        });

        btn_chatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a minimal user for the chat screen, with the row's id used as both id and
                // friend_id.
                User friend_user = new User();
                friend_user.setId(getItem(position).getId());
                friend_user.setPhone(getItem(position).getPhone());
                friend_user.setNickname(getItem(position).getNickname());
                friend_user.setFriend_id(getItem(position).getId());
                friend_user.setFriend_fl(getItem(position).getFriend_fl());

                ArrayList<User> users = new ArrayList<>();
                users.add(friend_user);

                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("friendList", users);
                intent.putExtra("room_type", 1);

                // For a friend (flag "Y") the room is looked up with location id 0 and marked
                // friend_room_fl; for anyone else, with the signed-in user's chatting location id.
                if("Y".equals(friend_user.getFriend_fl())){
                    intent.putExtra("item", MainApplication.getChattingRoom(friend_user.getFriend_id(), 0L));
                    intent.putExtra("friend_room_fl", "Y");
                }else {
                    intent.putExtra("item", MainApplication.getChattingRoom(friend_user.getFriend_id(), MainApplication.mUser.getChattinglocation_id()));
                }

                getContext().startActivity(intent);
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });

        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A one-entry menu whose only choice is delete.
                String[] list = new String[1];
                list[0] = getContext().getString(R.string.delete);

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getItem(position).getNickname());
                builder.setItems(list, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int pos) {
                        // The request uses the friend id of the row bound at this position; the
                        // result arrives in onDelFriend.
                        DelFriendTask delFriendTask = new DelFriendTask(getContext(), MainApplication.mUser.getId(), getItem(position).getFriend_id(), LocationUserAdapter.this);
                        delFriendTask.execute();
                    }
                });
                builder.create().show();
                return true;
            }
        });

        return convertView;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Walks back from the requested section and returns the first row whose nickname starts
        // with that section's letter. Section 0 looks for a leading digit 0–9. If nothing matches,
        // 0 is returned.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0, count = getCount(); j < count; j++) {
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        if (getItem(j).getNickname() != null && !getItem(j).getNickname().equals("") && StringMatcher.match(String.valueOf(getItem(j).getNickname().charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (getItem(j).getNickname() != null && !getItem(j).getNickname().equals("") && StringMatcher.match(String.valueOf(getItem(j).getNickname().charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++) {
            sections[i] = String.valueOf(mSections.charAt(i));
        }
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onDelFriend(RequestResult requestResult, long friend_id) {
        // A null result shows no toast. Status "0" counts as success and removes only the first
        // user with that friend id; section data is not rebuilt. The list redraws in every case.
        if(requestResult!=null) {
            if ("0".equals(requestResult.get_STATUS())) {
                for(int i=0;i<items.size();i++){
                    if(items.get(i).getFriend_id() == friend_id){
                        items.remove(i);
                        break;
                    }
                }

                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_success_msg));
            } else {
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_fail_msg));
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Returns the live list, so changes by the caller show up in this adapter.
     */
    public ArrayList<User> getItems(){
        return items;
    }
}
