/*
 * Removes a favorite entry on the server in three steps. First onPreExecute shows a progress
 * dialog on the UI thread. Then doInBackground builds a form of the signed-in user's id, the
 * target user id and the type, and sends it through the static post helper. Last, onPostExecute
 * hands the parsed result to the listener and only then dismisses the dialog. The helper sets the
 * session cookie and the login timeouts, and reduces any failure to null.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 좋아요(1) / 즐겨찾기(2) 해제. The callback gets the result (null on failure) with the user id
 * and type that were sent.
 */
public class DelFavoriteTask extends AsyncTask<Void, Void, RequestResult> {

	public interface IDelFavoriteListener {
		void onDelFavorite(RequestResult result, String favorite_user_id, int favorite_type);
	}

	private Context context;
	private CustomProgressDialog progressDialog;
	private IDelFavoriteListener listener;
	private String favorite_user_id;
	/**
	 * Sent as its decimal string, for example 2 becomes "2".
	 */
	private int favorite_type;

	public DelFavoriteTask(Context context, String favorite_user_id, int favorite_type, IDelFavoriteListener listener) {
		this.context = context;
		this.favorite_user_id = favorite_user_id;
		this.favorite_type = favorite_type;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is kept in a field so onPostExecute can dismiss it after the request ends.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// Requires MainApplication.mUser to be set before execute. It is read here, outside the
		// helper's try block, so a null user is not turned into a null result.
		nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
		nameValuePairs.add(new BasicNameValuePair("favorite_user_id", favorite_user_id));
		nameValuePairs.add(new BasicNameValuePair("favorite_type", String.valueOf(favorite_type)));
		// The path is appended through the base_url format string inside post.
		return post(context, "/mobile/favorite/del.do", nameValuePairs);
	}

	/** Posts the form with the session cookie; the first row of "list", or null on any failure. */
	static RequestResult post(Context context, String path, List<NameValuePair> nameValuePairs) {
		// A new client per call. Its connection manager is shut down in the finally block whether
		// the call succeeds or fails.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			HttpPost httpPost = new HttpPost(context.getString(R.string.base_url, path));
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Both the connect and socket read timeouts use the login timeout constants, so a
			// stalled server yields an exception that the catch turns into null.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpEntity entity = httpClient.execute(httpPost).getEntity();
			if (entity != null) {
				// The body must be a JSON object with a "list" array. A missing key or a non-JSON
				// body throws JSONException, which is caught, and null is returned.
				JSONArray array = new JSONObject(EntityUtils.toString(entity)).getJSONArray("list");
				// Only element 0 is mapped. For example, a list of two records returns the first,
				// and an empty list falls through to null.
				if (array.length() > 0) return new Gson().fromJson(array.get(0).toString(), RequestResult.class);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		// Reached on a null entity, an empty list or any caught exception.
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The listener runs before the dialog is dismissed and gets the same user id and type it
		// was given, even when the result is null.
		if (listener != null) listener.onDelFavorite(result, favorite_user_id, favorite_type);
		if (progressDialog != null) {
			try {
				// Dismiss can throw if the dialog's window is already gone. The error is ignored
				// because the callback has already run.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
