/*
 * Sends an empty form to the exit-main-location endpoint through FormResultTask with a progress
 * dialog, then passes the first result record, or null on failure, to the listener.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;

/**
 * Leaves my main chatting location (none is main afterwards).
 */
public class ExitChattingLocationMainFlByUserIdTask extends FormResultTask {
	private IUpdateChattingLocationMainFlByUserId listener;

	public ExitChattingLocationMainFlByUserIdTask(Context context, IUpdateChattingLocationMainFlByUserId listener) {
		// No fields are added, so the server works only from the session cookie.
		super(context, "/mobile/chattingLocation/exitMainFl.do", true);

		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onUpdateChattingLocationMainFlByUserId(result);
		}
	}

	public interface IUpdateChattingLocationMainFlByUserId {
		void onUpdateChattingLocationMainFlByUserId(RequestResult result);
	}
}
