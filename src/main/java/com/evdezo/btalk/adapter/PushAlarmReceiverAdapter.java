/*
 * Backs a list of alarm receivers. Each row shows a user's photo, highlighted nickname and phone,
 * and an unconfirmed badge, with buttons to call or open a chat. Tapping a row opens the profile,
 * and a long press offers deletion. A non-blank search text narrows the visible rows; getCount and
 * getItem both re-scan the full list on each call with the same nickname-or-phone test, so their
 * filtered positions line up. Section letters for fast scrolling are built once in the
 * constructor, and deletion goes through DelFriendTask, which reports back to onDelFriend.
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
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushAlarmReceiverAdapter extends ArrayAdapter<User> implements SectionIndexer, DelFriendTask.IDelFriendListener {

    /**
     * Distinct initial strings, in the order their runs start in items; only the first character
     * of each feeds mSections.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the items index where each new run of initials begins to that initial; filled by
     * initChosung.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * One character per section, read by getSections and getPositionForSection.
     */
    private String mSections = "";

    /**
     * Blank after trimming means no filtering; changed through setSearchText.
     */
    private String searchText = "";
    /**
     * The full, unfiltered list from the constructor; rows are resolved against it, and
     * onDelFriend removes from it directly.
     */
    private ArrayList<User> items = new ArrayList<>();

    private ImageLoader imageLoader;

    public PushAlarmReceiverAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_location_user, items);

        // Keeps the caller's list object itself, so removals made here are visible to whoever
        // passed it in.
        this.items = items;

        // Sections depend on items, so this must follow the assignment above; it runs only here,
        // so later removals do not rebuild the sections.
        initChosung();

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    /**
     * Walks items in order and starts a new section whenever a nickname's initial differs from the
     * previous non-empty one, so a list sorted by nickname yields one section per initial. An
     * initial that reappears after another run is appended again. Empty nicknames are skipped, and
     * a null nickname would throw. For initials A, A, B the results are alpabetList [A, B],
     * indexMap {0: A, 2: B} and mSections "AB".
     */
    private void initChosung() {
        alpabetList.clear();
        indexMap.clear();

        String chosung = "";
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).getNickname().equals("")) {
                String curStr = IndexUtil.getChoSung(items.get(i).getNickname());
                // An empty chosung marks the first non-empty nickname, which always opens a
                // section; curStr must be non-empty, since its first character is read below.
                if (chosung.equals("") || !curStr.equals(chosung)) {
                    alpabetList.add(curStr);
                    indexMap.put(i, curStr);
                    chosung = curStr;
                }
            }
        }

        StringBuilder indexBuilder = new StringBuilder();
        for (int i = 0; i < alpabetList.size(); i++)
            indexBuilder.append(alpabetList.get(i).charAt(0));

        mSections = indexBuilder.toString();
    }

    @Override
    public int getCount() {
        // Unfiltered when the search text is blank; otherwise counts users whose nickname or phone
        // matches, the same test getItem applies.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int resultCnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    resultCnt++;
                }
            }
            return resultCnt;
        }
    }

    @Override
    public User getItem(int position) {
        // Maps a visible position to a user by counting matches in order until the position-th
        // one, so each call is linear in items. For example, if only items 0 and 2 match,
        // getItem(1) passes item 0 (count becomes 1), skips item 1, and returns item 2.
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int resultCnt = 0;
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getNickname(), searchText) || StringMatcher.match(items.get(i).getPhone(), searchText)) {
                    if (position == resultCnt) {
                        return items.get(i);
                    }
                    resultCnt++;
                }
            }
            // Reached only when position is not below the match count; falls back to
            // ArrayAdapter's own lookup at the raw position.
            return super.getItem(position);
        }
    }

    public ArrayList<User> getItems() {
        // Returns the same list object the adapter reads, so edits to it change the rows.
        return items;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Reuses convertView when given and rebinds every field and listener, since a recycled
        // view still carries the previous row's state.
        View view = convertView;
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                    Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_location_user, parent, false);
        }

        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);
        // A null image path sets the placeholder directly instead of calling the loader.
        if (getItem(position).getProfile_img() == null) {
            iv_profile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        } else {
            // The URL is the base_url string resource formatted with a slash plus the stored image
            // path.
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()), iv_profile);
        }

        TextView tv_user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView tv_phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView tv_unconfirmed = (TextView) view.findViewById(R.id.tv_unconfirmed);
        AppCompatButton btn_call = (AppCompatButton) view.findViewById(R.id.btn_call);
        AppCompatButton btn_chatting = (AppCompatButton) view.findViewById(R.id.btn_chatting);

        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, getItem(position).getNickname(), getItem(position).getNickname_chosung()));

        tv_phone.setText(SearchUtil.searchHighlight(searchText, PhoneNumberUtils.formatNumber(getItem(position).getPhone())));
        // The unconfirmed badge shows while the receiver has not received the alarm ("N"), as
        // ReceiverFragment counts them.
        if ("N".equals(getItem(position).getReceive_fl())) {
            tv_unconfirmed.setVisibility(View.VISIBLE);
        } else {
            tv_unconfirmed.setVisibility(View.GONE);
        }
        // Listeners capture position and call getItem when clicked, so they resolve against the
        // filter in force at click time.
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri telUri = Uri.parse("tel:" + getItem(position).getPhone());
                // ACTION_CALL places the call directly instead of opening the dialer, and Android
                // requires the call-phone permission for it.
                Intent callIntent = new Intent(Intent.ACTION_CALL, telUri);
                getContext().startActivity(callIntent);
            }
        });
        btn_chatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ChattingActivity receives the room looked up for this friend and the current
                // user's chatting location, plus a one-element friend list.
                ArrayList<User> users = new ArrayList<>();
                users.add(getItem(position));
                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("item", MainApplication.getChattingRoom(getItem(position).getFriend_id(), MainApplication.mUser.getChattinglocation_id()));
                intent.putExtra("friendList", users);
                getContext().startActivity(intent);
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ProfileDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                getContext().startActivity(intent);
            }
        });                                                 
        
        // Offers a single delete choice titled with the nickname; returning true consumes the long
        // press, so the row's tap listener does not also fire.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                final String[] items = {getContext().getString(R.string.delete)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setTitle(getItem(position).getNickname());
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int index) {
                        // This adapter is the listener, so the result arrives in onDelFriend.
                        new DelFriendTask(getContext(), MainApplication.mUser.getId(), getItem(position).getFriend_id(), PushAlarmReceiverAdapter.this).execute();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
                return true;
            }
        });


        return view;
    }

    /**
     * Returns the first index in the unfiltered items whose nickname starts with the section's
     * character. Section 0 is the numeric section, matched against digits 0 to 9; any other
     * section is matched against that character of mSections. If nothing matches, it steps down
     * one section and scans again, and returns 0 if even section 0 finds nothing.
     */
    public int getPositionForSection(int section) {
        int position = 0;
        while (section >= 0) {
            for (int i = 0; i < items.size(); i++) {
                if (section == 0) {
                    // For numeric section
                    for (int j = 0; j <= 9; j++) {
                        if (!items.get(i).getNickname().equals("")) {
                            if (StringMatcher.match(String.valueOf(items.get(i).getNickname().charAt(0)), String.valueOf(j))) {
                                position = i;
                                return position;
                            }
                        }
                    }
                } else {
                    if (!items.get(i).getNickname().equals("")) {
                        if (StringMatcher.match(String.valueOf(items.get(i).getNickname().charAt(0)), String.valueOf(mSections.charAt(section)))) {
                            position = i;
                            return position;
                        }
                    }
                }
            }
            // Falls back to the nearest earlier section that has a matching item.
            section--;
        }
        return position;
    }

    public int getSectionForPosition(int position) {
        // Reports section 0 for every position.
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Splits mSections into one-character strings, one per section.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // Makes the list re-query getCount and getView, which apply the new filter.
        notifyDataSetChanged();
    }

    @Override
    public void onDelFriend(RequestResult result, long friend_id) {
        if(result != null){
            if("0".equals(result.get_STATUS())){
                for(int i = 0; i < items.size(); i++){
                    if(items.get(i).getFriend_id() == friend_id){
                        items.remove(i);
                        break;
                    }
                }
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_success_msg));
            }else{
                ToastUtil.show(getContext(), getContext().getString(R.string.del_friend_fail_msg));
            }
        }
        notifyDataSetChanged();
    }
}
