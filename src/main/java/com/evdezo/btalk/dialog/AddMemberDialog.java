package com.evdezo.btalk.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.evdezo.btalk.R;

/**
 * Builder for an add-member dialog with its layout, title, and Cancel and Add buttons. Both button
 * listeners are empty, so tapping either one only closes the dialog.
 */
public class AddMemberDialog extends AlertDialog.Builder {

    public AddMemberDialog(Context context) {
        super(context);
        setView(R.layout.dialog_add_member);
        setTitle(R.string.add_member);

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
    }
}
