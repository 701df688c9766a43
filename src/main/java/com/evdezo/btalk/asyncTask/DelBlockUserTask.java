/*
 * Unblocks a user by posting block_id to blockUser/del.do through DelFavoriteTask.post while a
 * progress dialog shows. onPostExecute hands the result to the listener first, then dismisses the
 * dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;

import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 차단 해제: unblocks the user (block_id). The callback gets the result, null on failure.
 */
public class DelBlockUserTask extends AsyncTask<Void, Void, RequestResult> {

	public interface IDelBlockUser {
		void onDelBlockUser(RequestResult result);
	}

	private Context context;
	private CustomProgressDialog progressDialog;
	private IDelBlockUser listener;
	private User user;

	public DelBlockUserTask(Context context, User user, IDelBlockUser listener) {
		this.context = context;
		this.user = user;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// block_id is the blocked user's own id.
		nameValuePairs.add(new BasicNameValuePair("block_id", String.valueOf(user.getId())));
		// Reuses DelFavoriteTask's shared form-post helper, so the request and parsing rules are
		// the same as for deleting a favorite.
		return DelFavoriteTask.post(context, "/mobile/blockUser/del.do", nameValuePairs);
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// A missing listener just skips the callback; the dialog is still dismissed.
		if (listener != null) listener.onDelBlockUser(result);
		if (progressDialog != null) {
			try {
				// Dismiss failures, such as a window that is already gone, are ignored.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
