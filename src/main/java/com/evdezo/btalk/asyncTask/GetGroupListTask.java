/*
 * Requests groups matching a deletion flag and an id string while a progress dialog is shown, and
 * gives the parsed Group list to a listener. Unlike a model-based query, the filter arrives as two
 * plain strings. onPreExecute shows the dialog. doInBackground posts del_fl and id with the stored
 * cookie to the group search endpoint and converts the reply's "list" array through Gson.
 * onPostExecute calls the listener and then dismisses the dialog. A null result means an
 * exception, a missing entity or an empty body.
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
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupListTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The constructor always overwrites both fields, so these empty defaults never reach the
	 * request.
	 */
	private String del_fl = "",id = "";
	
	private IGroupReceivedListener receivedListener;

	public GetGroupListTask(Context context,String del_fl,String id,IGroupReceivedListener receivedListener) {
		this.context = context;
		this.del_fl = del_fl;
		this.id = id;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is shown on the UI thread before the background request begins and is
		// dismissed only in onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true,
				true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/group/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", del_fl));
			// The id is passed through as given text, so for example "12" is sent as id=12 in the
			// form body.
			nameValuePairs.add(new BasicNameValuePair("id", id));
			
			// The logged URL is only a readable trace, because the real request carries these
			// values in the POST body, not the query string.
			LogUtil.d("aa", "로그인 url="+url+"?del_fl="+del_fl+"&id="+id);
			
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			// With no entity the method skips parsing and returns null, which is the same value
			// the listener gets on failure.
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "테스트 결과="+res);
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					JSONArray array = object.getJSONArray("list");
					ArrayList<Group> list = new ArrayList<Group>();
					// A body such as {"list":[]} gives an empty list. A body without "list" throws
					// above and ends as null.
					list = new Gson().fromJson(array.toString(), new TypeToken<List<Group>>() {}.getType());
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
	protected void onPostExecute(ArrayList<Group> result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			// The listener runs on the UI thread before the dialog is dismissed and must accept
			// null.
			receivedListener.OnReceived(result);
		}
		if (progressDialog != null) {
			try {
				// Exceptions from dismiss are ignored, so the callback's work is not disturbed.
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public IGroupReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * The replacement is used only if set before onPostExecute reads the field.
	 */
	public void setReceivedListener(IGroupReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}

	public interface IGroupReceivedListener {
		public void OnReceived(ArrayList<Group> groupList);
	}
}
