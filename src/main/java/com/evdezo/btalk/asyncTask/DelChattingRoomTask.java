/*
 * Posts the room id string to the room-hide endpoint through FormResultTask with a progress
 * dialog, then gives the listener the first result record (null on failure) and the ids that were
 * sent.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.RequestResult;

/**
 * Hides chatting rooms (comma-separated ids) from my room list.
 */
public class DelChattingRoomTask extends FormResultTask {
	/**
	 * One comma-separated string such as "2,4", sent as the single "ids" field and returned as is
	 * to the listener.
	 */
	private String ids;
	private IDelChattingRoomListener listener;

	public DelChattingRoomTask(Context context, String ids, IDelChattingRoomListener listener) {
		super(context, "/mobile/chatting/delRoom.do", true);
		this.ids = ids;
		add("ids", ids);
		this.listener = listener;
	}

	@Override
	protected void onResult(RequestResult result) {
		if (listener != null) {
			listener.onDelChattingRoom(result, ids);
		}
	}

	public interface IDelChattingRoomListener {
		void onDelChattingRoom(RequestResult result, String ids);
	}
}
