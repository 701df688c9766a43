/*
 * Loads the single map option record for a user and chat room on a background thread while a
 * progress dialog is shown, and delivers it to a listener. doInBackground builds the form from the
 * two ids, posts it with the stored cookie and parses the reply's "list" array through Gson. It
 * returns that array's element only when the array holds exactly one entry. onPostExecute then
 * calls the listener and dismisses the dialog. The listener gets null for any failure, an empty
 * body, or a list with zero or several entries.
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
import com.evdezo.btalk.model.Mapoption;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMapOptionTask extends AsyncTask<Void, Void, Mapoption> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Both ids are treated as absent when they are zero or below while the form is built.
	 */
	private long user_id;
	private long chattingroom_id;
	
	private IGetMapOption receivedListener;

	public GetMapOptionTask(Context context,long user_id,long chattingroom_id,IGetMapOption receivedListener) {
		this.context = context;
		this.user_id = user_id;
		this.chattingroom_id = chattingroom_id;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the request and dismissed after the listener runs in
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true,
				true, null);
		super.onPreExecute();
	}

	@Override
	protected Mapoption doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/mapoption/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// user_id is optional, so with a value of 0 no user_id key is sent at all.
			if(user_id > 0)
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			
			// The room filter has two modes. A positive id such as 7 sends chattingroom_id=7,
			// while 0 or less sends chattingroom_id_null=1 instead, so exactly one of the two keys
			// is always in the form.
			if(chattingroom_id > 0)
				nameValuePairs.add(new BasicNameValuePair("chattingroom_id", String.valueOf(chattingroom_id)));
			else
				nameValuePairs.add(new BasicNameValuePair("chattingroom_id_null", "1"));
			
			
			// Only the bare URL is logged, not the form values chosen above.
			LogUtil.d("aa", "맵톡 설정 조회 url="+url);
			
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "맵톡 설정 조회 ="+res);
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					// A reply without a "list" array throws here and ends as null through the
					// catch.
					JSONArray array = object.getJSONArray("list");
					ArrayList<Mapoption> list = new ArrayList<Mapoption>();
					list = new Gson().fromJson(array.toString(), new TypeToken<List<Mapoption>>() {}.getType());
					// Exactly one match is required. An empty list or a list of 2 entries falls
					// through to return null, the same value returned for a network failure.
					if(list != null && list.size() == 1)
						return list.get(0);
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
	protected void onPostExecute(Mapoption result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			// The listener must handle null, since it covers a failed request as well as a missing
			// or non-unique record.
			receivedListener.onGetMapOption(result);
		}
		if (progressDialog != null) {
			try {
				// Any exception from dismiss is swallowed after the callback has run.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	public interface IGetMapOption {
		public void onGetMapOption(Mapoption mapoption);
	}
}
