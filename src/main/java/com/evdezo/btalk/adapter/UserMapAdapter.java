/*
 * Lists user accounts that each carry a usermap id, with a text filter, per-row delete and account
 * switching. getCount and getItem filter the shared items list with the same substring test on the
 * CustomUser nickname or phone, so a position is the n-th match. Deleting goes through
 * DelUserMapTask, whose onDelUserMap callback removes the row by usermap id. Choosing another
 * account's row stores that user in preferences, finishes the current activity and starts
 * LogoActivity.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatButton;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.DelUserMapTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.CustomUser;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class UserMapAdapter extends ArrayAdapter<User> implements DelUserMapTask.IDelUserMap {
    private ImageLoader imageLoader;

    private String searchText = "";
    /**
     * Same list object the ArrayAdapter superclass holds, so removing from it in onDelUserMap also
     * changes what super.getItem returns.
     */
    private ArrayList<User> items = new ArrayList<User>();
    private String delText;

    public UserMapAdapter(Context context, ArrayList<User> items) {
        super(context, R.layout.adapter_user_map, items);
        this.items = items;
        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        // Blank or whitespace-only search text means no filter; otherwise a case-sensitive
        // substring test on nickname or phone decides each match.
        if (searchText.trim().equals("")) return items.size();
        int cnt = 0;
        for (int i = 0; i < items.size(); i++) {
            CustomUser user = CustomUtil.getCustomUser(items.get(i));
            if (user.nickname.contains(searchText) || user.phone.contains(searchText)) {
                ++cnt;
            }
        }
        return cnt;
    }
    @Override
    public User getItem(int position) {
        if (searchText.trim().equals("")) {
            return items.get(position);
        } else {
            int inPos = 0;
            for (int i = 0; i < items.size(); i++) {
                CustomUser user = CustomUtil.getCustomUser(items.get(i));
                if (user.nickname.contains(searchText) || user.phone.contains(searchText)) {
                    if (position == inPos) return items.get(i);
                    ++inPos;
                }
            }
        }
        return super.getItem(position);
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.adapter_user_map, parent, false);
        }

        final int pos = position;

        ImageView iv_profile = (ImageView)v.findViewById(R.id.iv_profile);
        TextView tv_user_nm = (TextView)v.findViewById(R.id.tv_user_nm);
        TextView tv_phone = (TextView)v.findViewById(R.id.tv_phone);
        AppCompatButton btn = (AppCompatButton) v.findViewById(R.id.btn_delete);

        CustomUser user = CustomUtil.getCustomUser(getItem(pos));

        // With no profile image path the default drawable is set directly, without going through
        // the image loader.
        if(user.profile_img == null) {
            iv_profile.setImageDrawable(getContext().getResources().getDrawable(R.drawable.no_profile));
        }
        else
        {
            imageLoader.DisplayImage(getContext().getString(R.string.base_url, "/" + user.profile_img), iv_profile);
        }
        tv_user_nm.setText(getItem(pos).getNickname());
        final String mainPhone = PhoneNumberUtils.formatNumber(getItem(pos).getPhone());

        // A non-empty first store phone is appended in brackets after the formatted main phone.
        String re = mainPhone;
        if (getItem(pos) != null && !getItem(pos).getStore_phone1().equals("")) {
            re += " (" + PhoneNumberUtils.formatNumber(getItem(pos).getStore_phone1()) + ")";
        }
        tv_phone.setText(re);

        // An account whose parent_user_id equals its own id gets no delete button.
        if(getItem(pos).getParent_user_id()==getItem(pos).getId()){
            btn.setVisibility(View.GONE);
        }else{
            btn.setVisibility(View.VISIBLE);
            // Deleting another account asks for confirmation first and then runs DelUserMapTask
            // with the row's usermap id; for the currently logged-in account the button only shows
            // a toast refusing the delete.
            if (getItem(pos).getId() != MainApplication.mUser.getId()) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                        builder.setMessage("삭제 하시겠습니까?");
                        builder.setPositiveButton("삭제", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                new DelUserMapTask(getContext(), getItem(pos).getUsermap_id(), UserMapAdapter.this).execute();
                            }
                        });
                        builder.setNegativeButton("취소", null);
                        builder.show();
                    }
                });
            }else{
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastUtil.show(getContext(), "현재 로그인된 계정은 삭제할 수 없습니다.");
                    }
                });
            }
        }

        // Rows for other accounts offer a switch to that account after confirmation; the logged-in
        // account's row has its click listener cleared so a recycled row doesn't keep a switch
        // action.
        if (getItem(pos).getId() != MainApplication.mUser.getId()) {
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setMessage("해당 상점 계정으로 전환 하시겠습니까?");
                    builder.setPositiveButton("전환", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            User user = getItem(pos);

                            if (user != null) {
                                // Saves the chosen user as the current one, marks the activity
                                // result OK, closes this activity and starts LogoActivity, so the
                                // app goes through LogoActivity again with that user stored.
                                MainApplication.mPreferOptions.setUser(user);

                                ((Activity)getContext()).setResult(Activity.RESULT_OK);
                                ((Activity)getContext()).finish();

                                Intent intent = new Intent(getContext(), LogoActivity.class);
                                getContext().startActivity(intent);
                            }
                        }
                    });
                    builder.setNegativeButton("취소", null);
                    builder.show();

                }
            });
        } else {
            v.setOnClickListener(null);
        }

        return v;
    }

    public String getSearchText() {
        return searchText;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list rather than a copy, so a caller's changes affect this adapter directly
     * and need notifyDataSetChanged to show.
     */
    public ArrayList<User> getItems() {
        return items;
    }

    @Override
    public void onDelUserMap(RequestResult requestResult, long id) {
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getUsermap_id() == id) {
                    items.remove(i);
                    break;
                }
            }

            notifyDataSetChanged();
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }
}
