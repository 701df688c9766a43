/*
 * Built with the full address list and an outer listener. onCreateView gives the adapter a copy of
 * the list, so each search can clear and refill the adapter's rows while addressList stays the
 * unchanged source. Every edit of the search box re-runs the filter in afterTextChanged. The
 * adapter reports a tap through onSelectedAddress, which passes the address to the outer listener
 * and then closes the dialog.
 */
package com.evdezo.btalk.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectAddressAdapter;
import com.evdezo.btalk.model.Address;

import java.util.ArrayList;

/**
 * Lists the given addresses; the keyword keeps the rows whose road or jibun address holds it,
 * highlighted, and a tapped row goes to the listener.
 */
public class SelectAddressDialog extends DialogFragment implements TextWatcher, SelectAddressAdapter.ISelectedAddress {

    private Context context;
    private ArrayList<Address> addressList;
    private SelectAddressAdapter.ISelectedAddress iSelectedAddressListener;

    private SelectAddressAdapter adapter;

    public SelectAddressDialog(Context context, ArrayList<Address> addressList, SelectAddressAdapter.ISelectedAddress iSelectedAddressListener) {
        this.context = context;
        this.addressList = addressList;
        this.iSelectedAddressListener = iSelectedAddressListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_select_address, container, false);
        ((EditText) view.findViewById(R.id.et_search)).addTextChangedListener(this);

        // A copy, because clearItems/addItems on the adapter must not empty addressList, which
        // every later search filters again.
        adapter = new SelectAddressAdapter(context, this, new ArrayList<>(addressList));
        ((ListView) view.findViewById(android.R.id.list)).setAdapter(adapter);
        return view;
    }

    @Override
    public void onSelectedAddress(Address item) {
        iSelectedAddressListener.onSelectedAddress(item);
        dismiss();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Trimmed; an empty keyword matches every non-null address (String.contains("") is true),
        // so clearing the box restores all rows except those whose road and jibun addresses are
        // both null.
        String keyword = s.toString().trim();
        ArrayList<Address> found = new ArrayList<>();
        for (Address address : addressList) {
            if (contains(address.getWay_address(), keyword) || contains(address.getJibun_address(), keyword)) {
                found.add(address);
            }
        }
        // Rows are replaced before the search text is set, so the highlight applies to the new
        // rows.
        adapter.clearItems();
        adapter.addItems(found);
        adapter.setSearchText(keyword);
    }

    private static boolean contains(String text, String keyword) {
        // Null-safe and case-sensitive.
        return text != null && text.contains(keyword);
    }
}
