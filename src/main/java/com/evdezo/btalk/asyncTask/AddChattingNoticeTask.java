/*
 * Posts chatting_msg_id to saveNotice.do through FormResultTask and passes the RequestResult to
 * the listener, if one was given.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;

/**
 * Makes a chatting message its room's notice.
 */
public class AddChattingNoticeTask extends FormResultTask {
	private IAddChattingNoticeListener listener;

	public AddChattingNoticeTask(Context context, String chatting_msg_id, IAddChattingNoticeListener listener) {
		super(context, "/mobile/chatting/saveNotice.do", true);
		add("chatting_msg_id", chatting_msg_id);
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onAddChattingNotice(result);
		}
	}

	public interface IAddChattingNoticeListener {
		void onAddChattingNotice(RequestResult result);
	}
}
