/*
 * Shows an editable title dialog and, on confirm, passes requestCode and the entered text to
 * IInputTitle before dismissing. The text is not checked, so an empty string is passed as is. The
 * positive button's handler is replaced in onStart, because AlertDialog buttons exist only once
 * the dialog is shown. With the no-argument or one-argument constructor, requestCode stays 0 and
 * inputTitle stays null, so confirm only dismisses.
 */
package com.evdezo.btalk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.evdezo.btalk.R;

public class InputTitleDialog extends DialogFragment {
    private Context mContext;
    /**
     * Handed back unchanged in onInputTitle so one listener can tell several callers apart.
     */
    private int requestCode = 0;
    private IInputTitle inputTitle;
    private EditText edittext;

    public InputTitleDialog() {
    }

    public InputTitleDialog(Context context) {
        this.mContext = context;
    }

    public InputTitleDialog(Context context, int requestCode, IInputTitle inputTitle) {
        this.mContext = context;
        this.requestCode = requestCode;
        this.inputTitle = inputTitle;
    }

    public static InputTitleDialog newInstance() {
        InputTitleDialog inputTitleDlg = new InputTitleDialog();
        Bundle bundle = new Bundle();
        inputTitleDlg.setArguments(bundle);
        return inputTitleDlg;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_input_title, null);
        edittext = (EditText) v.findViewById(R.id.edittext);

        // Falls back to the host activity when no context was passed, as happens with newInstance.
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext != null ? mContext : getActivity());
        builder.setTitle("제목수정");
        builder.setView(v);
        builder.setPositiveButton("수정", null);
        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dismiss();
            }
        });

        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        AlertDialog dialog = (AlertDialog) getDialog();
        if (dialog != null) {
            Button positiveButton = dialog.getButton(Dialog.BUTTON_POSITIVE);

            // Replacing the click handler after show keeps the builder's null positive listener
            // from closing the dialog on its own; dismissal happens here after the callback.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String title = edittext.getText().toString();
                    if (inputTitle != null) {
                        inputTitle.onInputTitle(requestCode, title);
                    }
                    dismiss();
                }
            });
        }
    }

    public interface IInputTitle {
        void onInputTitle(int requestCode, String title);
    }
}
