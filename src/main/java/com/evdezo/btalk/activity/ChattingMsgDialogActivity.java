package com.evdezo.btalk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.R;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.StaticValues;

/**
 * Pop-up of an incoming chatting message while the screen is off (MyGcmListenerService): it wakes
 * the screen, shows the sender and, with isShowContent, the text; a newer message
 * (CHATTING_MSG_RECEIVE_POPUP) replaces it. Open starts the program at that room (LogoActivity
 * "pushItem").
 */
public class ChattingMsgDialogActivity extends Activity implements View.OnClickListener {
    public static boolean isActive = false;

    private ChattingMsg chattingMsg;
    private ImageLoader imageLoader;
    private PopupReceiver receiver = new PopupReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_chatting_msg_dialog);

        imageLoader = new ImageLoader(this, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.no_profile);
        findViewById(R.id.btn_open).setOnClickListener(this);
        findViewById(R.id.btn_close).setOnClickListener(this);
        show(getIntent());

        registerReceiver(receiver, new IntentFilter(StaticValues.CHATTING_MSG_RECEIVE_POPUP));
        isActive = true;
    }

    private void show(Intent intent) {
        chattingMsg = (ChattingMsg) intent.getSerializableExtra("chattingMsg");
        if (chattingMsg == null) return;
        ((TextView) findViewById(R.id.tv_user_nm)).setText(chattingMsg.getNickname());
        TextView tv_msg = (TextView) findViewById(R.id.tv_msg);
        if (intent.getBooleanExtra("isShowContent", true)) {
            tv_msg.setText(chattingMsg.getMsg());
            new EmoticonUtil(this).setEmoticon(tv_msg);
        } else {
            tv_msg.setText(R.string.new_chatting_msg);
        }
        imageLoader.DisplayImage(getString(R.string.base_url, "/" + chattingMsg.getProfile_img()),
                (ImageView) findViewById(R.id.iv_profile));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_open) {
            Intent intent = new Intent(this, LogoActivity.class);
            intent.putExtra("pushItem", chattingMsg);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        isActive = false;
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    class PopupReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            show(intent);
        }
    }
}
