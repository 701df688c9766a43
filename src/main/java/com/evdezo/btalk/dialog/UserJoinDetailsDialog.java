/*
 * Fills the profile view from the User: the image (no_profile while loading or on failure),
 * nickname, user id, formatted phone and a status label. The label reads "R" as regular member,
 * "P" as postponed, and any other value as stand by. The buttons depend on the signed-in user's
 * admin flag. Administrators get three buttons, each carrying a status code; a tap starts
 * UpdateUserStTask with the applicant's id, that code and the listener. Everyone else gets a
 * single confirm that only closes.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.UpdateUserStTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;

/**
 * An applicant's profile. An administrator sets the join status here (regular, waiting,
 * postponed); the result goes to the listener, as from the list's own menu.
 */
public class UserJoinDetailsDialog extends DialogFragment {
    private Context mContext;
    private User item;
    private UpdateUserStTask.IUpdateUserStListener listener;

    public UserJoinDetailsDialog(Context context, User item, UpdateUserStTask.IUpdateUserStListener listener) {
        mContext = context;
        this.item = item;
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.dialog_user_join_details, null);
        ImageLoader imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        // The base_url string is formatted with "/" plus the stored profile image path.
        imageLoader.DisplayImage(mContext.getString(R.string.base_url, "/" + item.getProfile_img()), (ImageView) v.findViewById(R.id.iv_profile));
        ((TextView) v.findViewById(R.id.tv_user_nm)).setText(item.getNickname());
        ((TextView) v.findViewById(R.id.tv_info)).setText(item.getUserId());
        ((TextView) v.findViewById(R.id.tv_phone)).setText(PhoneNumberUtils.formatNumber(item.getPhone()));
        ((TextView) v.findViewById(R.id.tv_user_st)).setText("R".equals(item.getUser_st()) ? R.string.regular_member
                : "P".equals(item.getUser_st()) ? R.string.join_postpone : R.string.join_stand_by);

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setView(v);
        // The literal-first equals copes with a null flag, but MainApplication.mUser itself is
        // dereferenced.
        if ("Y".equals(MainApplication.mUser.getAdmin_fl())) {
            // Codes sent: "R" regular, "S" stand by, "P" postponed; the label above shows any code
            // other than R or P as stand by.
            builder.setPositiveButton(R.string.regular_member, new UserSt("R"));
            builder.setNeutralButton(R.string.join_stand_by, new UserSt("S"));
            builder.setNegativeButton(R.string.join_postpone, new UserSt("P"));
        } else {
            // No listener, so this button only closes.
            builder.setPositiveButton(R.string.confirm, null);
        }
        return builder.create();
    }

    /**
     * One instance per status button; the code is fixed at creation.
     */
    private class UserSt implements DialogInterface.OnClickListener {
        private final String st;

        UserSt(String st) {
            this.st = st;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The applicant's id is sent as a string.
            new UpdateUserStTask(mContext, String.valueOf(item.getId()), st, listener).execute();
        }
    }
}
