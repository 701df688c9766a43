/*
 * Builds and shows a full-width custom toast at the top of the screen for an incoming chat
 * message. showToast inflates toast_chatting_msg and fills the nickname, message and profile
 * picture. When content is allowed they come from the ChattingMsg. Otherwise they are the app
 * name, a generic new-message text and the no_profile image. It then shows the toast for the
 * caller's duration.
 */
package com.evdezo.btalk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.myUtils.StaticValues;

/**
 * 새 채팅 메시지 알림 토스트: 보낸 사람의 사진과 별명, 메시지(내용 숨김이면 "새 메시지")
 */
public class ChattingMsgToast {
    /**
     * Used to inflate the layout, look up strings, build the ImageLoader and create the Toast.
     */
    private Context context;

    public ChattingMsgToast(Context context) {
        this.context = context;
    }

    /**
     * push_type "5" 는 공지 메시지, msg_type 5/55 는 전화 요청이다.
     */
    public void showToast(ChattingMsg chattingMsg, String push_type, boolean isShowContent, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_chatting_msg, null);
        TextView tv_nickname = (TextView) view.findViewById(R.id.tv_nickname);
        TextView tv_msg = (TextView) view.findViewById(R.id.tv_msg);
        ImageView iv_profile = (ImageView) view.findViewById(R.id.iv_profile);

        // In the hidden branch nothing is read from chattingMsg, so no sender detail reaches the
        // screen.
        if (isShowContent) {
            String nickname = chattingMsg.getNickname();
            if ("5".equals(push_type)) {
                nickname = "[" + context.getString(R.string.notice1) + "] " + nickname;
            }
            tv_nickname.setText(nickname);
            // Only message types other than 5 and 55 show the raw getMsg text.
            if (chattingMsg.getMsg_type() == 5 || chattingMsg.getMsg_type() == 55) {
                tv_msg.setText(context.getString(R.string.call_request_message_msg));
            } else {
                tv_msg.setText(chattingMsg.getMsg());
            }
            // A new ImageLoader is made for each toast, with no_profile as its default drawable.
            // The URL is the base_url format string filled with "/" plus the stored profile image
            // path.
            ImageLoader imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
            imageLoader.setDefaultDrawable(R.drawable.no_profile);
            imageLoader.DisplayImage(context.getString(R.string.base_url, "/" + chattingMsg.getProfile_img()), iv_profile);
        } else {
            tv_nickname.setText(context.getString(R.string.app_name));
            tv_msg.setText(context.getString(R.string.new_message_msg));
            iv_profile.setImageResource(R.drawable.no_profile);
        }

        Toast toast = new Toast(context);
        toast.setView(view);
        // TOP combined with FILL_HORIZONTAL pins the toast to the top edge and stretches it across
        // the screen width.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }
}
