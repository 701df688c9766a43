/*
 * Lists push alarms with an optional text filter: while searchText is non-blank, getCount and
 * getItem expose only alarms whose title or message StringMatcher accepts, and getView binds each
 * visible alarm into a recycled adapter_push_alarm row. setSearchText and addAll change that state
 * and call notifyDataSetChanged so the list asks again for count and items. Tapping a row opens
 * PushAlarmDetailsActivity. The row's more button offers modify through AddPushAlarmActivity, or a
 * confirmed delete that runs DelPushAlarmTask and reports back through onDelPushAlarm. The context
 * must be a PushAlarmActivity for the activity casts to hold.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddPushAlarmActivity;
import com.evdezo.btalk.activity.PushAlarmActivity;
import com.evdezo.btalk.activity.PushAlarmDetailsActivity;
import com.evdezo.btalk.asyncTask.DelPushAlarmTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.IndexUtil;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.StringMatcher;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class PushAlarmAdapter extends ArrayAdapter<PushAlarm> implements DelPushAlarmTask.IDelPushAlarmListener {

    private ArrayList<PushAlarm> items = new ArrayList<>();
    /**
     * Empty or whitespace-only text means no filtering; any other value filters getCount and
     * getItem and is passed to the title highlight.
     */
    private String searchText = "";

    private ImageLoader imageLoader;
    private EmoticonUtil emoticonUtil;               //이모티콘유틸

    public PushAlarmAdapter(Context context, ArrayList<PushAlarm> data) {
        super(context, R.layout.adapter_push_alarm, data);
        items = data;

        imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);

        emoticonUtil = new EmoticonUtil(context);
        // Emoticon images in messages are sized to 16dp, converted to pixels for this screen.
        emoticonUtil.setEmoticonSize(ScreenUtil.getDpToPix(context, 16.0));
    }

    @Override
    public int getCount() {
        // trim() makes whitespace-only search text behave the same as no search.
        if (searchText.trim().equals(""))
            return items.size();
        else {
            // Counts alarms whose title or message matches; this must use the same test as getItem
            // so that every position below the count resolves to a matching alarm.
            int count = 0;
            for (int i = 0; i < items.size(); i++)
                if (StringMatcher.match(items.get(i).getTitle(), searchText) || StringMatcher.match(items.get(i).getMsg(), searchText)) {
                    count++;
                }
            return count;
        }
    }

    @Override
    public PushAlarm getItem(int position) {
        if (searchText.trim().equals(""))
            return items.get(position);
        else {
            int l_position = 0;             //검색해서 나오는 row의 position값을 가진다.
            // Walks the full list counting only matches and returns the position-th match,
            // counting from 0. E.g. with [A match, B no match, C match] and position 1, A raises
            // l_position to 1, B is skipped, and C is returned.
            for (int i = 0; i < items.size(); i++) {
                if (StringMatcher.match(items.get(i).getTitle(), searchText) || StringMatcher.match(items.get(i).getMsg(), searchText)) {
                    if (position == l_position) {
                        return items.get(i);
                    }
                    l_position++;
                }
            }
            // Reached only when position is at or beyond the number of matches; it then returns
            // the element at that raw index of the unfiltered list.
            return super.getItem(position);
        }
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled, so every view below is set explicitly for this alarm to overwrite
        // what the previous row showed.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.adapter_push_alarm, parent, false);
        }

        TextView title_tv = (TextView) convertView.findViewById(R.id.tv_title);
        TextView unread_cnt_tv = (TextView) convertView.findViewById(R.id.tv_unread_cnt);
        TextView msg_tv = (TextView) convertView.findViewById(R.id.tv_msg);
        TextView updated_time_tv = (TextView) convertView.findViewById(R.id.tv_updated_time);
        TextView member_cnt_tv = (TextView) convertView.findViewById(R.id.tv_member_cnt);
        ImageView msg_type_iv = (ImageView) convertView.findViewById(R.id.iv_msg_type);

        msg_tv.setText(getItem(position).getMsg());
        // The time is shown on two lines, date above time.
        updated_time_tv.setText(DateUtil.longToFormat(getItem(position).getCreated_time(), "yyyy.MM.dd\nHH:mm:ss"));

        emoticonUtil.setEmoticon(msg_tv);         //emoticon image setting

        // A zero or negative unreceive count hides the badge with INVISIBLE, which keeps its space
        // in the layout, unlike GONE.
        if (getItem(position).getUnreceive_cnt() > 0) {
            unread_cnt_tv.setText(String.valueOf(getItem(position).getUnreceive_cnt()));            //unread_cnt
            unread_cnt_tv.setVisibility(View.VISIBLE);
        } else {
            unread_cnt_tv.setVisibility(View.INVISIBLE);
        }

        // Each message type comes as a pair of codes, 1 and 51 through 7 and 57, that share one
        // icon. Text codes and any unknown code hide the icon with GONE. Every branch sets
        // visibility because a recycled row may still show the previous icon.
        if (getItem(position).getMsg_type() == 1 || getItem(position).getMsg_type() == 51) {          //text
            msg_type_iv.setVisibility(View.GONE);   //hide
        } else if (getItem(position).getMsg_type() == 2 || getItem(position).getMsg_type() == 52) {    //image
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_photo_album_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else if (getItem(position).getMsg_type() == 3 || getItem(position).getMsg_type() == 53) {    //attach
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_attach_file_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else if (getItem(position).getMsg_type() == 4 || getItem(position).getMsg_type() == 54) {    //map
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_map_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else if(getItem(position).getMsg_type() == 5 || getItem(position).getMsg_type() == 55){    // voice talk
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_call_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else if(getItem(position).getMsg_type() == 6 || getItem(position).getMsg_type() == 56){    // video talk
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_play_circle_outline_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else if(getItem(position).getMsg_type() == 7 || getItem(position).getMsg_type() == 57){    // contacts
            msg_type_iv.setImageDrawable(getContext().getResources().getDrawable(R.drawable.ic_contacts_gray_24dp));
            msg_type_iv.setVisibility(View.VISIBLE);
        } else {
            msg_type_iv.setVisibility(View.GONE);
        }

        // The title is highlighted against searchText, with IndexUtil.getChoSungList of the title
        // as the third argument, where the beacon adapter passes the raw text.
        title_tv.setText(SearchUtil.searchHighlight(searchText, getItem(position).getTitle(), IndexUtil.getChoSungList(getItem(position).getTitle()))); // Push alarm title

        member_cnt_tv.setText(String.valueOf(getItem(position).getMember_cnt()));     //member cnt
        member_cnt_tv.setVisibility(View.VISIBLE);

        /** 리스트 roll 클릭이벤트 */
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), PushAlarmDetailsActivity.class);
                intent.putExtra("item", getItem(position));
                ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_PUSH_ALARM_DETAILS);
            }
        });

        convertView.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // Option order matters: which 0 is modify and 1 is delete in the handler below.
                // This local array shadows the items field inside this listener.
                final String items[] = {getContext().getString(R.string.modify), getContext().getString(R.string.delete)};
                builder.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (which == 0) {
                            Intent intent = new Intent(getContext(), AddPushAlarmActivity.class);
                            intent.putExtra("item", getItem(position));
                            ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_PUSH_ALARM);
                        } else if (which == 1) {
                            // Delete asks for confirmation in a second dialog; only the positive
                            // button starts the task, and cancel just dismisses.
                            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                            builder.setMessage(R.string.del_q);
                            builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The adapter is the task's listener, so the outcome arrives
                                    // in onDelPushAlarm.
                                    new DelPushAlarmTask(getContext(), getItem(position), PushAlarmAdapter.this).execute();
                                }
                            });
                            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            builder.show();
                        }
                    }
                });

                builder.show();

            }
        });

        return convertView;
    }

    public void setSearchText(String searchText) {
        this.searchText = searchText;
        // notifyDataSetChanged makes the list call getCount and getItem again, so the new filter
        // applies at once.
        notifyDataSetChanged();
    }

    public void addAll(int index, ArrayList<PushAlarm> list) {
        // Inserts into the shared backing list at index, shifting later alarms down; index must be
        // between 0 and the list size, or ArrayList throws IndexOutOfBoundsException.
        items.addAll(index, list);
        notifyDataSetChanged();
    }

    @Override
    public void onDelPushAlarm(RequestResult result) {
        // Status "0" is success: PushAlarmActivity.initRefresh reloads the list, then a success
        // toast shows. A null result or any other status shows only the failure toast.
        if (result != null && "0".equals(result.get_STATUS())) {
            ((PushAlarmActivity) getContext()).initRefresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }
}
