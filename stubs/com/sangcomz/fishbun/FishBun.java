// Replacement for FishBun (the image picker, not served): the builder that opens PickerActivity for request code 27.
package com.sangcomz.fishbun;

import android.app.Activity;
import android.content.Intent;

import com.sangcomz.fishbun.define.Define;

import java.util.ArrayList;

public class FishBun {
    private final Activity activity;
    private final Intent intent;

    private FishBun(Activity activity) {
        this.activity = activity;
        intent = new Intent(activity, PickerActivity.class);
    }

    public static FishBun with(Activity activity) {
        return new FishBun(activity);
    }

    public FishBun setPickerCount(int count) {
        intent.putExtra(PickerActivity.COUNT, count);
        return this;
    }

    public FishBun setPickerSpanCount(int spanCount) {
        intent.putExtra(PickerActivity.SPAN, spanCount);
        return this;
    }

    public FishBun setActionBarColor(int actionBarColor, int statusBarColor) {
        intent.putExtra(PickerActivity.COLOR, actionBarColor).putExtra(PickerActivity.STATUS_COLOR, statusBarColor);
        return this;
    }

    public FishBun textOnImagesSelectionLimitReached(String text) {
        intent.putExtra(PickerActivity.LIMIT_TEXT, text);
        return this;
    }

    public FishBun textOnNothingSelected(String text) {
        intent.putExtra(PickerActivity.NOTHING_TEXT, text);
        return this;
    }

    public FishBun setArrayPaths(ArrayList<String> paths) {
        intent.putStringArrayListExtra(Define.INTENT_PATH, paths);
        return this;
    }

    /**
     * This and setCamera ignore their arguments, unlike FishBun, which honours them.
     */
    public FishBun setButtonInAlbumActiviy(boolean visible) {
        return this;
    }

    public FishBun setCamera(boolean camera) {
        return this;
    }

    public void startAlbum() {
        activity.startActivityForResult(intent, Define.ALBUM_REQUEST_CODE);
    }
}
