/*
 * Looks up friends for one user on a background thread and delivers them as User objects to a
 * listener on the UI thread. The constructor takes a User used as the query, and execute runs
 * doInBackground. It posts the user's del_fl, user_st and userId with the stored cookie to the
 * friend search endpoint and maps the reply's "list" array through Gson. onPostExecute passes the
 * list to the listener, where null stands for any exception, missing entity or empty body. An
 * empty list means the server returned no matches. The listener can be replaced through the setter
 * before the task finishes.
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

public class GetFriendTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The default instance is always overwritten by the constructor argument, so only the caller's
	 * User is queried.
	 */
	private User user = new User();
	
	private IFriendReceivedListener receivedListener;

	public GetFriendTask(Context context,User user,IFriendReceivedListener receivedListener) {
		this.context = context;
		this.user = user;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/friend/search.do");
			HttpPost post = new HttpPost(url);
			// The stored cookie is copied into the header on each run, so the request uses
			// whatever cookie was last saved in the preferences.
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
			nameValuePairs.add(new BasicNameValuePair("user_st", user.getUser_st()));
			// userId comes from getUserId, while the log line below prints getUser_id; these are
			// two separate getters on User.
			nameValuePairs.add(new BasicNameValuePair("userId", user.getUserId()));
			
			LogUtil.d("aa", "친구 조회 url="+url+"?user_id="+user.getUser_id()+"&del_fl="+user.getDel_fl()+"&user_st="+user.getUser_st());
			
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// Both the connect and socket read timeouts come from StaticValues. A timeout throws,
			// is caught below, and gives a null result.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "친구 조회 결과="+res);
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					JSONArray array = object.getJSONArray("list");
					ArrayList<User> list = new ArrayList<User>();
					// Gson builds a new list from the array text, which replaces the empty list
					// created on the line above.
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
			// The listener is called with null on failure, so callers must check before iterating.
			receivedListener.OnFriendReceived(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public IFriendReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * The new listener takes effect only if it is set before onPostExecute runs, because that
	 * method reads the field at that point.
	 */
	public void setReceivedListener(IFriendReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}

	public interface IFriendReceivedListener {
		public void OnFriendReceived(ArrayList<User> friendList);
	}
}
