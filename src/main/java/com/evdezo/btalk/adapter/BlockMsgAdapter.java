/*
 * Lists blocked-message entries, filtered by a case-sensitive substring search on the message
 * text, with the matched text highlighted. Tapping a row, or choosing the first entry of the row's
 * "more" menu, opens AddBlockMsgActivity for that entry and waits for its result. The second menu
 * entry asks for confirmation, then starts a DelBlockMsgTask with this adapter as its callback.
 * The task's result comes back through onDelBlockMsg, which refreshes the hosting BlockMsgActivity
 * on success. The context must therefore be an Activity for editing and a BlockMsgActivity when a
 * delete succeeds.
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
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.AddBlockMsgActivity;
import com.evdezo.btalk.activity.BlockMsgActivity;
import com.evdezo.btalk.asyncTask.DelBlockMsgTask;
import com.evdezo.btalk.model.BlockMsg;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.SearchUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class BlockMsgAdapter extends ArrayAdapter<BlockMsg> implements DelBlockMsgTask.IDelBlockMsg {

    private ArrayList<String> alpabetList = new ArrayList<String>();
    private Map<Integer, String> indexMap = new HashMap<Integer, String>();
    private String mSections = "";
    private String searchText = "";

    private ArrayList<BlockMsg> items = new ArrayList<BlockMsg>();

    public BlockMsgAdapter(Context context, ArrayList<BlockMsg> beacons) {
        super(context, R.layout.adapter_block_msg, beacons);
        // The same list object backs both this field and ArrayAdapter, so any change the caller
        // makes to it is visible here.
        items = beacons;
    }

    @Override
    public int getCount() {

        // String.contains is case-sensitive, and the search text is not trimmed when matching, so
        // a trailing space must also occur in the message; only an all-whitespace text disables
        // the filter.
        if (searchText.trim().equals("")) {
            return items.size();
        } else {

            int idx = 0;

            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getBlock_msg().contains(searchText))
                    idx++;
            }

            return idx;

        }
    }

    @Override
    public BlockMsg getItem(int position) {
        if (searchText.trim().equals(""))
            return items.get(position);
        else {
            // Maps the visible position to the n-th message containing the search text; e.g.
            // messages "spam", "hi", "spam2" with search "spam" and position 1 skip "spam" (idx
            // 0→1), skip "hi", and return "spam2".
            int idx = 0;
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getBlock_msg().contains(searchText)) {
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
            convertView = mInflater.inflate(R.layout.adapter_block_msg, parent, false);
        }

        TextView uuid = (TextView) convertView.findViewById(R.id.tv_block_msg);
        uuid.setText(SearchUtil.searchHighlight(searchText, getItem(position).getBlock_msg()));

        View textView = convertView.findViewById(R.id.view_more);
        // The listener is replaced on each bind, so a recycled row's menu always acts on the item
        // at its current position.
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                // The index passed to the click handler follows this array's order: 0 is modify
                // and 1 is delete.
                String[] menuItems = new String[]{getContext().getString(R.string.modify), getContext().getString(R.string.delete)};
                builder.setItems(menuItems,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // Modify uses the same goAdd path as tapping the row itself.
                                if (which == 0) {
                                    goAdd(getItem(position));
                                } else if (which == 1) {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                                    builder.setMessage(R.string.del_q);
                                    builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            // The task receives the entry and this adapter as its
                                            // IDelBlockMsg callback; the outcome arrives in
                                            // onDelBlockMsg, not here.
                                            DelBlockMsgTask delBlockMsgTask = new DelBlockMsgTask(getContext(), getItem(position), BlockMsgAdapter.this);
                                            delBlockMsgTask.execute();

                                        }
                                    });
                                    // A null listener means the cancel button only dismisses the
                                    // dialog.
                                    builder.setNegativeButton(R.string.cancel, null);
                                    builder.show();
                                }
                            }
                        });
                builder.show();
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goAdd(getItem(position));
            }
        });

        return convertView;
    }

    @Override
    public void onDelBlockMsg(RequestResult result) {
        // A status of "0" is treated as success; a null result or any other status shows the
        // failure message instead.
        if (result != null && "0".equals(result.get_STATUS())) {
            ((BlockMsgActivity) getContext()).refresh();
            // The refresh runs before the toast, and its cast requires that the adapter's context
            // is a BlockMsgActivity.
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    /**
     * Passes the entry as the "item" extra and starts the editor for a result, so the host
     * activity receives it under request code GO_ADD_BLOCK_MSG.
     */
    private void goAdd(BlockMsg item) {
        Intent intent = new Intent(getContext(), AddBlockMsgActivity.class);
        intent.putExtra("item", item);
        ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_ADD_BLOCK_MSG);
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
