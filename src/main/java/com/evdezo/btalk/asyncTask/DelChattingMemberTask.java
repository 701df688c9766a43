/*
 * Posts the given room id to the leave-member endpoint through FormResultTask with a progress
 * dialog, then hands the server's first result record, or null on failure, to the listener
 * together with that same room id.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;

/**
 * Leaves a chatting room.
 */
public class DelChattingMemberTask extends FormResultTask {
	/**
	 * Kept only to pass back to the listener, so a caller handling several rooms can tell which
	 * request the result answers.
	 */
	private String chatting_room_id;
	private IDelChattingMemberListener listener;

	public DelChattingMemberTask(Context context, String chatting_room_id, IDelChattingMemberListener listener) {
		super(context, "/mobile/chatting/delMember.do", true);
		this.chatting_room_id = chatting_room_id;
		add("chatting_room_id", chatting_room_id);
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onDelChattingMember(result, chatting_room_id);
		}
	}

	public interface IDelChattingMemberListener {
		void onDelChattingMember(RequestResult result, String chatting_room_id);
	}
}
