/*
 * Fetches the full rank list from the server with no filter parameters. onPreExecute shows a
 * progress dialog, doInBackground posts an empty form with the session cookie and maps the "list"
 * array of the JSON reply to Rank objects with Gson. onPostExecute passes the list, or null on
 * failure, to the listener and then dismisses the dialog. The listener can also be replaced
 * through the setter.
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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Rank;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetRankListTask extends AsyncTask<Void, Void, ArrayList<Rank>>{
	
	private Context context;

	private CustomProgressDialog progressDialog;

	private IRankReceivedListener receivedListener;

	public GetRankListTask(Context context, IRankReceivedListener receivedListener) {
		this.context = context;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Created here so the dialog stays visible while the request runs; it is dismissed in
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<Rank> doInBackground(Void... params) {
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/rank/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// The form list stays empty, but it is still wrapped in an entity, so the request is a
			// POST with an empty body.
			List<NameValuePair> list = new ArrayList<NameValuePair>();

			LogUtil.d("aa", "직급 조회 url=" + url);
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			// Timeouts use the shared login constants and apply only to this client.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {

				String response = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "직급 조회 결과="+response);
				if(response != null && !response.equals("")) {
					JSONObject jResObj = new JSONObject(response);
					// A reply without a "list" array throws; the catch turns that into a null
					// result.
					JSONArray jArrList = jResObj.getJSONArray("list");
					ArrayList<Rank> list2 = new ArrayList<Rank>();
					// Gson returns an ArrayList for the List type token, so the assignment holds
					// at runtime.
					list2 = new Gson().fromJson(jArrList.toString(), new TypeToken<List<Rank>>(){}.getType());
					return list2;
				}
			}
			
		}catch(Exception e) {
			// Failures are printed and swallowed; the method then returns null.
			e.printStackTrace();
		}finally {
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<Rank> result) {
		super.onPostExecute(result);
		
		// The listener is read on the UI thread here, so a setReceivedListener call made before
		// this point decides who gets the result.
		if(receivedListener != null)
			receivedListener.OnReceived(result);
		
		if(progressDialog != null){
			try {
				// Exceptions from dismissing the dialog are ignored.
				progressDialog.dismiss();
			}catch(Exception ee){}
		}
	}
	
	/**
	 * OnReceived gets null on any failure and an empty list when the server's array is empty.
	 */
	public interface IRankReceivedListener{
		public void OnReceived(ArrayList<Rank> result);
	}

	public IRankReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * Replacing the listener takes effect only if done before onPostExecute runs; setting null
	 * drops the result silently.
	 */
	public void setReceivedListener(IRankReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
}
