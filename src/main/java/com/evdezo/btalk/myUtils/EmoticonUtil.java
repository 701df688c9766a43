/*
 * Maps bracketed text tags to emoticon images and draws them inline. addEmoticon fills two
 * collections in the same order: a tag-to-resource map for matching and an ordered list for a
 * picker. setEmoticon scans a TextView's text and covers each known tag with a fixed-size
 * ImageSpan. insertEmoticon puts a tag at the cursor, re-runs that scan and moves the cursor back
 * behind the tag. The size is set in the constructor and can be changed with setEmoticonSize.
 */
package com.evdezo.btalk.myUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.utils.ScreenUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class EmoticonUtil {
    /**
     * Registration order is kept here for display, unlike the map below, whose iteration order is
     * unspecified.
     */
    ArrayList<Emoticon> emoticonList = new ArrayList<Emoticon>();
    /**
     * Used only for matching in setEmoticon. Adding a tag a second time replaces its resource
     * here, while the list gains a second entry.
     */
    HashMap<String, Integer> emoticons = new HashMap<String, Integer>();
    private Context context;
    private int emoticonWidth = 0;
    private int emoticonHeight = 0;

    public EmoticonUtil(Context context) {
        this.context = context;
        // 48 dp converted to pixels for this device, so emoticons keep the same physical size
        // across screen densities.
        emoticonWidth = ScreenUtil.getDpToPix(context, 48.0);
        emoticonHeight = ScreenUtil.getDpToPix(context, 48.0);
        init();
    }

    /**
     * Every tag begins with "(", ends with ")" and has no other ")". A tag can therefore never be
     * a prefix of another, so at most one tag matches at any position.
     */
    private void init() {
        addEmoticon("(미소)", R.drawable.emoticon_1);
        addEmoticon("(윙크)", R.drawable.emoticon_2);
        addEmoticon("(방긋)", R.drawable.emoticon_3);
        addEmoticon("(반함)", R.drawable.emoticon_4);
        addEmoticon("(눈물)", R.drawable.emoticon_5);
        addEmoticon("(절규)", R.drawable.emoticon_6);
        addEmoticon("(크크)", R.drawable.emoticon_7);
        addEmoticon("(메롱)", R.drawable.emoticon_8);
        addEmoticon("(잘자)", R.drawable.emoticon_9);
        addEmoticon("(잘난척)", R.drawable.emoticon_10);
        addEmoticon("(헤롱)", R.drawable.emoticon_11);
        addEmoticon("(놀람)", R.drawable.emoticon_12);
        addEmoticon("(아픔)", R.drawable.emoticon_13);
        addEmoticon("(당황)", R.drawable.emoticon_14);
        addEmoticon("(풍선껌)", R.drawable.emoticon_15);
        addEmoticon("(버럭)", R.drawable.emoticon_16);
        addEmoticon("(부끄)", R.drawable.emoticon_17);
        addEmoticon("(궁금)", R.drawable.emoticon_18);
        addEmoticon("(흡족)", R.drawable.emoticon_19);
        addEmoticon("(깜찍)", R.drawable.emoticon_20);
        addEmoticon("(으으)", R.drawable.emoticon_21);
        addEmoticon("(민망)", R.drawable.emoticon_22);
        addEmoticon("(곤란)", R.drawable.emoticon_23);
        addEmoticon("(잠)", R.drawable.emoticon_24);
        addEmoticon("(행복)", R.drawable.emoticon_25);
        addEmoticon("(안도)", R.drawable.emoticon_26);
        addEmoticon("(우웩)", R.drawable.emoticon_27);
        addEmoticon("(외계인)", R.drawable.emoticon_28);
        addEmoticon("(외계인녀)", R.drawable.emoticon_29);
        addEmoticon("(공포)", R.drawable.emoticon_30);
        addEmoticon("(근심)", R.drawable.emoticon_31);
        addEmoticon("(악마)", R.drawable.emoticon_32);
        addEmoticon("(썩소)", R.drawable.emoticon_33);
        addEmoticon("(쳇)", R.drawable.emoticon_34);
        addEmoticon("(야호)", R.drawable.emoticon_35);
        addEmoticon("(좌절)", R.drawable.emoticon_36);
        addEmoticon("(삐짐)", R.drawable.emoticon_37);
        addEmoticon("(하트)", R.drawable.emoticon_38);
        addEmoticon("(실연)", R.drawable.emoticon_39);
        addEmoticon("(별)", R.drawable.emoticon_40);
        addEmoticon("(브이)", R.drawable.emoticon_41);
        addEmoticon("(오케이)", R.drawable.emoticon_42);
        addEmoticon("(최고)", R.drawable.emoticon_43);
        addEmoticon("(최악)", R.drawable.emoticon_44);
        addEmoticon("(그만)", R.drawable.emoticon_45);
        addEmoticon("(땀)", R.drawable.emoticon_46);
        addEmoticon("(알약)", R.drawable.emoticon_47);
        addEmoticon("(밥)", R.drawable.emoticon_48);
        addEmoticon("(커피)", R.drawable.emoticon_49);
        addEmoticon("(맥주)", R.drawable.emoticon_50);
        addEmoticon("(소주)", R.drawable.emoticon_51);
        addEmoticon("(와인)", R.drawable.emoticon_52);
        addEmoticon("(치킨)", R.drawable.emoticon_53);
        addEmoticon("(축하)", R.drawable.emoticon_54);
        addEmoticon("(음표)", R.drawable.emoticon_55);
        addEmoticon("(선물)", R.drawable.emoticon_56);
        addEmoticon("(케익)", R.drawable.emoticon_57);
        addEmoticon("(촛불)", R.drawable.emoticon_58);
        addEmoticon("(컵케익a)", R.drawable.emoticon_59);
        addEmoticon("(컵케익b)", R.drawable.emoticon_60);
        addEmoticon("(해)", R.drawable.emoticon_61);
        addEmoticon("(구름)", R.drawable.emoticon_62);
        addEmoticon("(비)", R.drawable.emoticon_63);
        addEmoticon("(눈)", R.drawable.emoticon_64);
        addEmoticon("(똥)", R.drawable.emoticon_65);
        addEmoticon("(근조)", R.drawable.emoticon_66);
        addEmoticon("(딸기)", R.drawable.emoticon_67);
        addEmoticon("(호박)", R.drawable.emoticon_68);
        addEmoticon("(입술)", R.drawable.emoticon_69);
        addEmoticon("(야옹)", R.drawable.emoticon_70);
        addEmoticon("(돈)", R.drawable.emoticon_71);
        addEmoticon("(담배)", R.drawable.emoticon_72);
        addEmoticon("(축구)", R.drawable.emoticon_73);
        addEmoticon("(야구)", R.drawable.emoticon_74);
        addEmoticon("(농구)", R.drawable.emoticon_75);
        addEmoticon("(당구)", R.drawable.emoticon_76);
        addEmoticon("(골프)", R.drawable.emoticon_77);
        addEmoticon("(클톡)", R.drawable.emoticon_78);
        addEmoticon("(꽃)", R.drawable.emoticon_79);
        addEmoticon("(총)", R.drawable.emoticon_80);
        addEmoticon("(크리스마스)", R.drawable.emoticon_81);
        addEmoticon("(콜)", R.drawable.emoticon_82);
    }

    public void addEmoticon(String tag, int resId) {
        emoticons.put(tag, resId);
        emoticonList.add(new Emoticon(tag, resId));
    }


    /**
     * Rebuilds the text from a plain string, so spans already on the view are dropped and then
     * applied again. For example, in "hi (X)!" with tag "(X)", the "(" is found at index 3, a span
     * covers 3..6, and i moves to 5 so the loop continues at index 6. A "(" with no matching tag
     * stays plain text.
     */
    public void setEmoticon(TextView tv) {
        if (tv == null)
            return;

        String beforeStr = tv.getText().toString();
        SpannableStringBuilder builder = new SpannableStringBuilder(beforeStr);

        for (int i = 0; i < builder.length(); i++) {
            String index = Character.toString(builder.charAt(i));
            if (index.equals("(")) {
                Iterator<Map.Entry<String, Integer>> iterator = emoticons.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<String, Integer> pairs = iterator.next();
                    int end = (i + pairs.getKey().length());

                    // Skips tags that would run past the end of the text, so subSequence never
                    // goes out of range.
                    if (end <= builder.length()) {
                        String cut = builder.subSequence(i, end).toString();
                        if (cut.equals(pairs.getKey())) {
                            Drawable emoticon = context.getResources().getDrawable(pairs.getValue());
                            emoticon.setBounds(0, 0, emoticonWidth, emoticonHeight);
                            builder.setSpan(new ImageSpan(emoticon), i, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            // Jumps past the tag so a "(" inside it is not scanned again. The -1
                            // offsets the loop's own i++.
                            i += pairs.getKey().length() - 1;
                            break;
                        }
                    }
                }
            }
        }
        tv.setText(builder);
    }

    /**
     * Returns the internal list itself, so changes made by a caller also affect this instance.
     */
    public ArrayList<Emoticon> getEmoticonList() {
        return emoticonList;
    }

    /**
     * Inserts at the selection start without replacing any selected text. setEmoticon calls
     * setText, which resets the cursor, so the selection is set again afterwards to just behind
     * the inserted tag.
     */
    public void insertEmoticon(EditText mEditTextMsg, Emoticon emoticon) {
        int cursorPos = mEditTextMsg.getSelectionStart();
        mEditTextMsg.getText().insert(cursorPos, emoticon.getText());
        setEmoticon(mEditTextMsg);
        mEditTextMsg.setSelection(cursorPos + emoticon.getText().length());
    }

    /**
     * Keeps emoticons square. The new size applies only to later setEmoticon calls; spans already
     * drawn keep their old bounds.
     */
    public void setEmoticonSize(int emoticonSize) {
        this.emoticonWidth = emoticonSize;
        this.emoticonHeight = emoticonSize;
    }
}
