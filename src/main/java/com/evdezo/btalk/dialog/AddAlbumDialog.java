package com.evdezo.btalk.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v7.app.AlertDialog;

import com.evdezo.btalk.R;
import com.sangcomz.fishbun.FishBun;

import java.util.ArrayList;

/**
 * Dialog builder for adding an album. Cancel has an empty listener, so it only closes the dialog.
 * Add opens the FishBun image picker from the given context, allowing up to 20 selections in a
 * 3-column grid, with the camera enabled and custom action bar colours. The context must be an
 * Activity, because the Add handler casts it.
 */
public class AddAlbumDialog extends AlertDialog.Builder {

    /**
     * This list is handed to the picker through setArrayPaths; it starts empty and nothing in this
     * class fills it.
     */
    private ArrayList<String> path = new ArrayList<>();

    public AddAlbumDialog(Context context) {
        super(context);
        setView(R.layout.dialog_add_album);
        setTitle(R.string.add_album);

        setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        setPositiveButton(R.string.add, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // This cast throws ClassCastException when the Add button is tapped if the builder
                // was made with a non-Activity context.
                FishBun.with((Activity) context)
                        .setPickerCount(20)
                        .setPickerSpanCount(3)
                        .setActionBarColor(Color.parseColor("#3F51B5"), Color.parseColor("#303F9F"))
                        .textOnImagesSelectionLimitReached("Limit Reached!")
                        .textOnNothingSelected("Nothing Selected")
                        .setArrayPaths(path)
                        .setButtonInAlbumActiviy(true)
                        .setCamera(true)
                        .startAlbum();
            }
        });
    }
}
