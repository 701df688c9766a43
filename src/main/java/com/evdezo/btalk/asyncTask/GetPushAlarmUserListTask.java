/*
 * Loads the users who belong to one push alarm, identified by its id. onPreExecute shows a
 * progress dialog. doInBackground posts pushalarm_id with the session cookie and maps the reply's
 * "list" array to User objects with Gson. onPostExecute hands the list, or null on any failure, to
 * the listener and then dismisses the dialog.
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

public class GetPushAlarmUserListTask extends AsyncTask<Void, Void, ArrayList<User>>{
	
	private Context context;
	
	private CustomProgressDialog progressDialog;
	
	private IGetPushAlarmUserListListener receivedListener;
	
	/**
	 * Posted on every request, even when it is still 0.
	 */
	private long pushalarm_id = 0;
	
	public GetPushAlarmUserListTask(Context context, long pushalarm_id, IGetPushAlarmUserListListener receivedListener) {
		this.context = context;
		this.pushalarm_id = pushalarm_id;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the background work starts; onPostExecute is the only
		// place that dismisses it.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		// Starts as null and is built inside the try, so a failure while creating it is caught
		// too; the finally block null-checks it before shutdown.
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmMember.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));

			// The log mimics a query string, but pushalarm_id is sent in the form body.
			LogUtil.d("aa", "푸시알림 수신자 조회 url=" + url + "?pushalarm_id=" + pushalarm_id);
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {

				String response = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "푸시알림 수신자 조회 결과="+response);
				if(response != null && !response.equals("")) {
					JSONObject jResObj = new JSONObject(response);
					// A missing "list" key throws JSONException, which is caught below, and the
					// listener then receives null.
					JSONArray jArrList = jResObj.getJSONArray("list");
					ArrayList<User> list2 = new ArrayList<User>();
					// Gson creates an ArrayList for the List type, which matches the declared
					// ArrayList variable.
					list2 = new Gson().fromJson(jArrList.toString(), new TypeToken<List<User>>(){}.getType());
					return list2;
				}
			}
			
		}catch(Exception e) {
			// Any network, IO or JSON error ends here and the method returns null.
			e.printStackTrace();
		}finally {
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		
		// The listener runs before the dialog is dismissed, and it gets null when the lookup
		// failed.
		if(receivedListener != null)
			receivedListener.onGetPushAlarmUserList(result);
		
		if(progressDialog != null){
			try {
				// Exceptions from dismissing are ignored, so a dismiss failure never reaches the
				// caller.
				progressDialog.dismiss();
			}catch(Exception ee){}
		}
	}
	
	/**
	 * A null result means the request or the parsing failed; an empty list means the server
	 * returned no users.
	 */
	public interface IGetPushAlarmUserListListener{
		public void onGetPushAlarmUserList(ArrayList<User> result);
	}

}
