// Replacement for FishBun's Define (the image picker, not served): the result extra, request code and thumbnail size.
package com.sangcomz.fishbun.define;

public class Define {
    public static final String INTENT_PATH = "intent_path";
    public static final int ALBUM_REQUEST_CODE = 27;
    public static int PHOTO_PICKER_SIZE = 240;
}
