/*
 * Shows a full-width toast at the top of the screen built from toast_user_join. Its single message
 * names the new user's nickname and member kind.
 */
package com.evdezo.btalk.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;

/**
 * 새 회원 가입 알림 토스트 (관리자에게): "별명님이 기업/일반 회원으로 가입했습니다."
 */
public class UserJoinToast {
    private Context context;

    public UserJoinToast(Context context) {
        this.context = context;
    }

    public void showToast(User user, int duration) {
        View view = LayoutInflater.from(context).inflate(R.layout.toast_user_join, null);
        // user_gb 1 selects the enterprise label and every other value selects the common one. The
        // label is the second format argument, after the nickname.
        String gb = context.getString(user.getUser_gb() == 1 ? R.string.enterprise : R.string.common);
        ((TextView) view.findViewById(R.id.tv_msg)).setText(context.getString(R.string.join_user_msg, user.getNickname(), gb));

        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, 0);
        toast.setDuration(duration);
        toast.show();
    }
}
