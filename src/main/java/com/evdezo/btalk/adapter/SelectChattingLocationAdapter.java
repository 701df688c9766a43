/*
 * Renders chat locations with their name and total and main member counts, plus the last entry
 * time for locations already joined and entered. Each row's button either enters directly or, for
 * a location not yet joined or never entered, first asks for confirmation in a dialog. Both routes
 * end in the same ISelectChattingLocation callback with the row's ChattingLocation. A radio button
 * mirrors each item's check flag unless the adapter was created for a first visit, in which case
 * the radio button is hidden.
 */
package com.evdezo.btalk.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.myUtils.DateUtil;

import java.util.ArrayList;

public class SelectChattingLocationAdapter extends ArrayAdapter<ChattingLocation> {

    private ArrayList<ChattingLocation> items = new ArrayList<>();
    /**
     * When true, rows hide the radio button entirely.
     */
    private boolean isFirstIn = false;
    /**
     * Receives the chosen location; when it is null, button taps and dialog confirmations have no
     * effect.
     */
    private ISelectChattingLocation iSelectChattingLocation;

    public SelectChattingLocationAdapter(Context context, ArrayList<ChattingLocation> items, boolean isFirstIn, ISelectChattingLocation iSelectChattingLocation) {
        super(context, R.layout.adapter_select_chatting_location, items);
        this.items = items;
        this.isFirstIn = isFirstIn;
        this.iSelectChattingLocation = iSelectChattingLocation;
    }

    /**
     * Rebinds every view on each call, including visibility and button text, because convertView
     * may still carry another location's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.adapter_select_chatting_location, parent, false);
        }

        TextView tv_full_nm = (TextView) v.findViewById(R.id.tv_full_nm);
        TextView tv_updated_time = (TextView) v.findViewById(R.id.tv_updated_time);
        TextView tv_total_cnt = (TextView) v.findViewById(R.id.tv_total_cnt);
        TextView tv_main_cnt = (TextView) v.findViewById(R.id.tv_main_cnt);
        RadioButton radioButton = (RadioButton) v.findViewById(R.id.radioButton);
        // Not focusable or clickable, so the list row keeps receiving touches; the radio button
        // only displays the check flag.
        radioButton.setFocusable(false);
        radioButton.setClickable(false);

        Button btn_entrance = (Button) v.findViewById(R.id.btn_entrance);

        tv_full_nm.setText(getItem(position).getFull_nm());
        // %,d adds grouping separators for the default locale, so 12345 becomes 12,345 followed by
        // the count suffix.
        tv_total_cnt.setText(String.format("%,d", getItem(position).getTotal_cnt()) + "명");
        tv_main_cnt.setText(String.format("%,d", getItem(position).getMain_cnt()) + "명");

        // joined and entered before: show last entry time and an enter button, otherwise a join button
        if ("Y".equals(getItem(position).getJoin_fl()) && getItem(position).getUpdated_time() > 0) {
            // updated_time is handed to DateUtil as a long timestamp and shown to the minute.
            tv_updated_time.setText("최근 입장 일시 : " + DateUtil.longToFormat(getItem(position).getUpdated_time(), "yyyy.MM.dd HH:mm"));
            tv_updated_time.setVisibility(View.VISIBLE);
            btn_entrance.setText("입장");
        } else {
            btn_entrance.setText("가입");
            tv_updated_time.setVisibility(View.GONE);
        }

        if (isFirstIn) {
            radioButton.setVisibility(View.GONE);
        } else {
            radioButton.setChecked(getItem(position).isCheck());
            radioButton.setVisibility(View.VISIBLE);
        }

        btn_entrance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same joined-and-entered test is run again at click time against the item at
                // this position.
                if ("Y".equals(getItem(position).getJoin_fl()) && getItem(position).getUpdated_time() > 0) {
                    if (iSelectChattingLocation != null) {
                        iSelectChattingLocation.onSelectChattingLocation(getItem(position));
                    }
                } else {
                    // A location not yet joined needs confirmation; the callback fires only on the
                    // positive button, and the negative button just closes the dialog.
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(getContext());
                    alertDialog.setMessage("'" + getItem(position).getFull_nm() + "' 채팅 지역에 가입 하시겠습니까?");
                    alertDialog.setPositiveButton("가입", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (iSelectChattingLocation != null) {
                                iSelectChattingLocation.onSelectChattingLocation(getItem(position));
                            }
                        }
                    });
                    alertDialog.setNegativeButton("취소", null);
                    alertDialog.show();
                }
            }
        });

        return v;
    }

    /**
     * Implemented by the host to act on the chosen location; it is called both for entering and
     * for joining.
     */
    public interface ISelectChattingLocation {
        void onSelectChattingLocation(ChattingLocation chattingLocation);
    }

}
