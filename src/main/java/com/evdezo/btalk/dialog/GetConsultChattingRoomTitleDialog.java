/*
 * Asks for a consult chatting room title and reports the outcome through
 * IGetConsultChattingRoomTitleListener with a code. The code is -1 with the typed text on confirm,
 * -2 on cancel and -3 on the neutral button, and the last two pass a null title. The positive
 * button is built with a null listener, and onStart replaces its click handler only when the
 * current user's admin_fl is "Y". For those users, blank input shows a toast and keeps the dialog
 * open.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatEditText;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.utils.ToastUtil;

public class GetConsultChattingRoomTitleDialog extends DialogFragment {
    private Context context;
    private AppCompatEditText edittext;
    private IGetConsultChattingRoomTitleListener iGetConsultChattingRoomTitleListener;

    public GetConsultChattingRoomTitleDialog() {
    }

    /**
     * The listener may be null; every callback site checks it before calling.
     */
    public GetConsultChattingRoomTitleDialog(Context context, IGetConsultChattingRoomTitleListener listener) {
        this.context = context;
        this.iGetConsultChattingRoomTitleListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The view is inflated with getActivity even when a context was passed; the passed context
        // only feeds the builder and toasts.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_get_consult_chatting_room_title, null);
        edittext = (AppCompatEditText) v.findViewById(R.id.edittext);
        if (context == null) {
            context = getActivity();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setTitle(R.string.consult_chatting_room_title_input);
        // A null listener here is replaced in onStart for admin users, so their clicks no longer
        // go through the builder's auto-dismiss.
        builder.setPositiveButton(R.string.confirm, null);
        builder.setNeutralButton(R.string.chatting_member_name, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iGetConsultChattingRoomTitleListener != null) {
                    // The neutral button reports -3 with no title; the builder closes the dialog
                    // afterwards.
                    iGetConsultChattingRoomTitleListener.onGetConsultChattingRoomTitle(-3,null);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (iGetConsultChattingRoomTitleListener != null) {
                    iGetConsultChattingRoomTitleListener.onGetConsultChattingRoomTitle(-2,null);
                }
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Requires MainApplication.mUser to be non-null, because admin_fl is read without a check.
        if ("Y".equals(MainApplication.mUser.getAdmin_fl())) {
            // AlertDialog buttons exist only once the dialog has been shown, which is why the
            // handler is attached in onStart rather than in onCreateDialog.
            AlertDialog dialog = (AlertDialog) getDialog();
            if (dialog != null) {
                Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String inputVal = edittext.getText().toString();
                        // Whitespace-only input is rejected, but accepted input is passed on
                        // untrimmed.
                        if (inputVal.trim().equals("")) {
                            ToastUtil.show(context, getString(R.string.input_consult_chatting_room_name_msg));
                        } else {
                            if (iGetConsultChattingRoomTitleListener != null) {
                                iGetConsultChattingRoomTitleListener.onGetConsultChattingRoomTitle(-1, inputVal);
                            }
                            dismiss();
                        }
                    }
                });
            }
        }
    }

    public interface IGetConsultChattingRoomTitleListener {
        void onGetConsultChattingRoomTitle(int which, String title);
    }
}
