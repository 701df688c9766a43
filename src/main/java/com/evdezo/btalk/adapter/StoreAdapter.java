/*
 * Lists stores, held as User records, each with a picture, highlighted name, optional distance,
 * message, and buttons for details, calling and chat. setSearchText narrows the list: getCount and
 * getItem then rescan items with StringMatcher on nickname or phone, so a filtered position maps
 * to the n-th matching user. Both constructors build a section string from the nicknames once,
 * through initChosung, and getSections and getPositionForSection read that string for the
 * SectionIndexer. Display text comes from CustomUtil.getCustomUser, while the id, picture path and
 * distance come from the User itself.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.ChattingActivity;
import com.evdezo.btalk.activity.UserDetailsActivity;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.CustomUser;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.IntentUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.myUtils.TextUtil;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreAdapter extends ArrayAdapter<User> implements SectionIndexer {
    /**
     * Holds one entry per run of equal IndexUtil.getChoSung values, in list order.
     */
    private List<String> alpabetList = new ArrayList<>();
    /**
     * Maps the index in items where each alpabetList entry begins.
     */
    private Map<Integer, String> indexMap = new HashMap<>();
    /**
     * Holds the first character of each alpabetList entry; these characters are the section
     * labels.
     */
    private String mSections = "";

    private String searchText = "";
    private List<User> items = new ArrayList<>();
    /**
     * Sent to the details screen with each launch from a row.
     */
    private String keyword = "";
    private ImageLoader imageLoader;

    public StoreAdapter(Context mContext, ArrayList<User> items) {
        super(mContext, R.layout.adapter_store_main, items);
        this.items = items;
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        initChosung();
    }

    public StoreAdapter(Context mContext, ArrayList<User> items, String keyword) {
        super(mContext, R.layout.adapter_store_main, items);
        this.items = items;
        this.keyword = keyword;
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        initChosung();
    }

    /**
     * Walks items in order and starts a new section whenever IndexUtil.getChoSung gives a value
     * different from the previous recorded nickname's. Only neighbours are compared, so the values
     * A, A, B, A give alpabetList [A, B, A], indexMap {0: A, 2: B, 3: A} and mSections "ABA".
     * Users with an empty nickname are skipped. This runs only from the constructors, so later
     * changes to items keep the old sections.
     */
    private void initChosung() {
        this.alpabetList.clear();
        this.indexMap.clear();
        String compareStr = "";

        for (int i = 0; i < items.size(); i++) {
            CustomUser cUser = CustomUtil.getCustomUser(items.get(i));
            if (cUser.nickname.equals("")) {
                continue;
            }
            String chosung = IndexUtil.getChoSung(cUser.nickname);
            if (compareStr.equals("") || !chosung.equals(compareStr)) {
                compareStr = chosung;
                alpabetList.add(chosung);
                indexMap.put(i, chosung);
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
        // A blank filter shows everyone; otherwise the filter is passed untrimmed to
        // StringMatcher.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {
            int ret = 0;
            for (int i = 0; i < items.size(); i++) {
                CustomUser cUser = CustomUtil.getCustomUser(items.get(i));
                // A user counts once even when both the nickname and the phone match.
                if (StringMatcher.match(cUser.nickname, searchText)
                        || StringMatcher.match(cUser.phone, searchText)) {
                    ret++;
                }
            }
            return ret;
        }
    }

    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            // retPosition counts the matches; for example, if users 0 and 2 match, position 1
            // returns items.get(2).
            int retPosition = 0;
            for (int i = 0; i < items.size(); i++) {
                CustomUser cUser = CustomUtil.getCustomUser(items.get(i));
                if (StringMatcher.match(cUser.nickname, searchText)
                        || StringMatcher.match(cUser.phone, searchText)) {
                    if (position == retPosition) {
                        return items.get(i);
                    }
                    retPosition++;
                }
            }
        }

        // This is reached only when no match sits at this position; it then returns the item at
        // the same index of the unfiltered list.
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View vi;
        // Recycled rows are reused as they are, so every field below is set again on each bind.
        if (convertView == null) {
            LayoutInflater vi2 = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = vi2.inflate(R.layout.adapter_store_main, parent, false);
        } else {
            vi = convertView;
        }

        // 각각의 아이템들 할당하고,
        SimpleDraweeView ivMain = (SimpleDraweeView) vi.findViewById(R.id.iv_main);
        ImageView iv_favorite = (ImageView) vi.findViewById(R.id.iv_favorite);
        TextView tv_user_nm = (TextView) vi.findViewById(R.id.tv_user_nm);
        final TextView tv_msg = (TextView) vi.findViewById(R.id.tv_msg);
        TextView tv_distance = (TextView) vi.findViewById(R.id.tv_distance);
        Button btn_smarthome = (Button) vi.findViewById(R.id.btn_smarthome);
        Button btn_call = (Button) vi.findViewById(R.id.btn_call);
        Button btn_chatting = (Button) vi.findViewById(R.id.btn_chatting);

        // 기본적으로 거리는 숨긴다.
        tv_distance.setVisibility(View.GONE);

        // 이름, 이미지 세팅
        final CustomUser cUser = CustomUtil.getCustomUser(getItem(position));
        // The highlight uses the filter, the nickname, and IndexUtil.getChoSungList of that
        // nickname.
        tv_user_nm.setText(SearchUtil.searchHighlight(searchText, cUser.nickname, IndexUtil.getChoSungList(cUser.nickname)));
        // Fresco's SimpleDraweeView loads from the base_url string resource, with the profile path
        // inserted after a slash.
        ivMain.setImageURI(getContext().getString(R.string.base_url, "/" + getItem(position).getProfile_img()));

        Log.e("aa", "Store 거리 : " + CustomUtil.distanceToText(getItem(position).getStore_distance()));

        // 거리 세팅
        if (getItem(position).getStore_distance() > 0 && getItem(position).getStore_distance() < 10000) {
            // 거리 표시
            tv_distance.setText(CustomUtil.distanceToText(getItem(position).getStore_distance()));
            tv_distance.setVisibility(View.VISIBLE);
        } else {
            // This branch covers 0, negative values and anything from 10000 up, so the limits are
            // strict: 9999 shows and 10000 hides.
            tv_distance.setVisibility(View.GONE);
        }

        // msg 없으면 "-"
        if (cUser.msg != null && !cUser.msg.equals("")) {
            tv_msg.setText(cUser.msg);
            // Ellipsizing is posted to the view's queue so it runs after this bind, once the view
            // has been laid out with a width.
            tv_msg.post(new Runnable() {
                @Override
                public void run() {
                    TextUtil.ellipsizeTextView(tv_msg);
                }
            });

        } else {
            tv_msg.setText("-");
        }
        btn_smarthome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the id is copied into a fresh User, so the details screen receives the id
                // and the keyword, not the rest of this record.
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                User item = new User();
                item.setId(getItem(position).getId());
                intent.putExtra("item", item);
                intent.putExtra("keyword", keyword);
                getContext().startActivity(intent);
            }
        });
        btn_call.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // cUser was captured at bind time, so the number dialled is the one that row was
                // bound with.
                IntentUtil.goCall(getContext(), cUser.phone);
            }
        });
        btn_chatting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 나에게는 메시지를 보낼 수 없다.
                if (getItem(position).getId() == MainApplication.mUser.getId()) {
                    ToastUtil.show(getContext(), "자신에게 메시지를 전송할 수 없습니다.");
                    return;
                }
                // This is a local list, separate from the items field, holding just this user for
                // the chat screen.
                ArrayList<User> items = new ArrayList<>();
                items.add(getItem(position));
                Intent intent = new Intent(getContext(), ChattingActivity.class);
                intent.putExtra("friendList", items);
                getContext().startActivity(intent);
            }
        });

        // Tapping the whole row opens the same details screen as btn_smarthome.
        vi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UserDetailsActivity.class);
                User item = new User();
                item.setId(getItem(position).getId());
                intent.putExtra("item", item);
                intent.putExtra("keyword", keyword);
                getContext().startActivity(intent);
            }
        });
        return vi;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Tries sectionIndex first and falls back to lower sections until it finds a user whose
        // nickname starts with the matching character. Section 0 tests the digits 0 through 9
        // instead of its label. For example, if no nickname matches mSections.charAt(2), section 1
        // is tried, then the digits, and 0 is returned if all fail. The result is an index into
        // the unfiltered items, whatever the filter.
        for (int i = sectionIndex; i >= 0; i--) {
            for (int j = 0; j < items.size(); j++) {
                CustomUser cUser = CustomUtil.getCustomUser(items.get(j));
                if (i == 0) {
                    for (int k = 0; k <= 9; k++) {
                        // A user with an empty store name is never returned.
                        if (items.get(j).getStore_nm().equals("")) {
                            continue;
                        }
                        if (StringMatcher.match(String.valueOf(cUser.nickname.charAt(0)), String.valueOf(k))) {
                            return j;
                        }
                    }
                } else {
                    if (items.get(j).getStore_nm().equals("")) {
                        continue;
                    }
                    if (StringMatcher.match(String.valueOf(cUser.nickname.charAt(0)), String.valueOf(mSections.charAt(i)))) {
                        return j;
                    }
                }
            }
        }
        return 0;
    }

    @Override
    public int getSectionForPosition(int i) {
        return 0;
    }

    @Override
    public Object[] getSections() {
        // Gives one single-character label per character of mSections, so "ABA" yields A, B, A.
        String[] sections = new String[mSections.length()];
        for (int i = 0; i < mSections.length(); i++)
            sections[i] = String.valueOf(mSections.charAt(i));
        return sections;
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * The refresh makes the list call getCount and getItem again, this time with the new filter.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }
}
