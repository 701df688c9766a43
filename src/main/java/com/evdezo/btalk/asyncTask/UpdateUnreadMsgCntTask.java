package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.BadgeCountUtil;

/**
 * Asks the server for my total unread chatting messages (_RESULT) and shows it on the launcher
 * icon's badge (no progress dialog).
 */
public class UpdateUnreadMsgCntTask extends FormResultTask {
	private IUpdateUnreadMsgCntListener listener;

	public UpdateUnreadMsgCntTask(Context context, IUpdateUnreadMsgCntListener listener) {
		super(context, "/mobile/chatting/searchUnreadMsgCnt.do", false);
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (result == null || !"0".equals(result.get_STATUS())) return;
		int unread_cnt = Integer.parseInt(result.get_RESULT());
		BadgeCountUtil.updateBadgeCount(context, unread_cnt);
		if (listener != null) {
			listener.onUpdateUnreadMsgCnt(unread_cnt);
		}
	}

	public interface IUpdateUnreadMsgCntListener {
		void onUpdateUnreadMsgCnt(int unread_cnt);
	}
}
