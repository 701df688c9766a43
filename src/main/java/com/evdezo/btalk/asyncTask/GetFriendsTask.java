/*
 * Loads the friend list on a background thread while a progress dialog is shown, then hands the
 * users to a listener. onPreExecute shows the dialog on the UI thread. doInBackground posts the
 * User's del_fl and user_st with the stored cookie to the friends search endpoint and maps the
 * reply's "list" array to User objects with Gson. onPostExecute calls the listener and then
 * dismisses the dialog. Any exception, missing entity or empty body gives a null result.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 친구 목록 조회
 */
public class GetFriendsTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The placeholder is always replaced in the constructor, so only the passed User's fields are
	 * read.
	 */
	private User user = new User();
	
	private IGetFriends receivedListener;

	public GetFriendsTask(Context context,User user,IGetFriends receivedListener) {
		this.context = context;
		this.user = user;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// AsyncTask runs onPreExecute on the UI thread before doInBackground starts, so the dialog
		// is visible for the whole request and stays until onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true,
				true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/friends/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			// Only del_fl and user_st go into the form body; user_id appears in the log text below
			// but is not sent.
			nameValuePairs.add(new BasicNameValuePair("user_st", user.getUser_st()));
			
			LogUtil.d("aa", "친구 조회 url="+url+"?user_id="+user.getUser_id()+"&del_fl="+user.getDel_fl()+"&user_st="+user.getUser_st());
			
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			// Blocks this worker thread until the server answers or one of the two timeouts set
			// above expires.
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "친구 조회 결과="+res);
				// An empty body skips parsing and falls through to the null return after the
				// finally block shuts down the client.
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					// A reply without a "list" array throws here and ends as null, while
					// {"list":[]} produces an empty list.
					JSONArray array = object.getJSONArray("list");
					ArrayList<User> list = new ArrayList<User>();
					list = new Gson().fromJson(array.toString(), new TypeToken<List<User>>() {}.getType());
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			// The listener runs before the dialog is dismissed, so it sees the result, including
			// null on failure, while the dialog is still on screen.
			receivedListener.onGetFriends(result);
		}
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is swallowed, so it cannot escape onPostExecute after
				// the callback has already run.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	public interface IGetFriends {
		public void onGetFriends(ArrayList<User> friendList);
	}
}
