/*
 * Posts the message id string to the message-delete endpoint through FormResultTask with a
 * progress dialog, then gives the listener the first result record (null on failure) and the ids
 * that were sent.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;

/**
 * Deletes chatting messages (comma-separated ids).
 */
public class DelChattingMsgTask extends FormResultTask {
	/**
	 * Passed to the server as one unsplit string, for example "5,9", and echoed back unchanged in
	 * the callback.
	 */
	private String ids;
	private IDelChattingMsgListener listener;

	public DelChattingMsgTask(Context context, String ids, IDelChattingMsgListener listener) {
		super(context, "/mobile/chatting/delMsg.do", true);
		this.ids = ids;
		add("ids", ids);
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onDelChattingMsg(result, ids);
		}
	}

	public interface IDelChattingMsgListener {
		void onDelChattingMsg(RequestResult result, String ids);
	}
}
