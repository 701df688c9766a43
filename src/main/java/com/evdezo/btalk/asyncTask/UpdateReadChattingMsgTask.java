/*
 * Posts a room id and room type to the read-marking endpoint through FormResultTask, with no
 * dialog, and passes the first result record or null to the listener.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.RequestResult;

/**
 * Marks the messages of a room as read by me (no progress dialog).
 */
public class UpdateReadChattingMsgTask extends FormResultTask {

	private IUpdateReadChattingMsgListener listener;

	public UpdateReadChattingMsgTask(Context context, ChattingRoom item, IUpdateReadChattingMsgListener listener) {
		// false keeps the dialog field null, so nothing is shown or dismissed.
		super(context, "/mobile/chatting/updateReadMsg.do", false);
		// Both values come from the ChattingRoom at construction time and are stringified by add.
		add("chatting_room_id", item.getId());
		add("room_type", item.getRoom_type());
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onUpdateReadChattingMsg(result);
		}
	}

	public interface IUpdateReadChattingMsgListener {
		void onUpdateReadChattingMsg(RequestResult result);
	}
}
