/*
 * Fetches the chatting locations of one store. onPreExecute shows a progress dialog.
 * doInBackground posts store_id with the session cookie and maps the reply's "list" array to
 * ChattingLocation objects with Gson. onPostExecute gives the list, or null on any failure, to the
 * listener and then closes the dialog.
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
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStoreChattingLocationTask extends AsyncTask<Void, Void, ArrayList<ChattingLocation>>{
	
	private Context context;
	
	private IGetStoreChattingLocation receivedListener;
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Defaults to 0, which suppresses the store_id field in the request.
	 */
	private long store_id = 0;
	
	public GetStoreChattingLocationTask(Context context, long store_id, IGetStoreChattingLocation receivedListener) {
		this.context = context;
		this.store_id = store_id;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog is shown before the background work and closed only in onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<ChattingLocation> doInBackground(Void... params) {
		// Declared null and assigned inside the try, so the finally block checks it before
		// shutting down its connection manager.
		HttpClient client = null;
		try {
			client = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/store/searchStoreChattingLocation.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			// Only positive ids are posted; with 0 or a negative id the form body is empty and the
			// server receives no store filter.
			if(store_id > 0)
				list.add(new BasicNameValuePair("store_id", String.valueOf(store_id)));
			
			
			// The log prints only the URL, not store_id.
			LogUtil.d("aa", "상점 지역 조회 url=" + url);
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {

				String response = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "상점 지역 조회 결과="+response);
				if(response != null && !response.equals("")) {
					JSONObject jResObj = new JSONObject(response);
					// getJSONArray throws if "list" is absent; the catch below turns that into a
					// null result.
					JSONArray jArrList = jResObj.getJSONArray("list");
					ArrayList<ChattingLocation> list2 = new ArrayList<ChattingLocation>();
					// Gson instantiates the List type as ArrayList, matching the declared
					// variable.
					list2 = new Gson().fromJson(jArrList.toString(), new TypeToken<List<ChattingLocation>>(){}.getType());
					return list2;
				}
			}
			
		}catch(Exception e) {
			// Every exception is printed only, so a failure reaches the listener as null.
			e.printStackTrace();
		}finally {
			if(client != null)
				client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<ChattingLocation> result) {
		super.onPostExecute(result);
		
		// The listener is called before the dialog is dismissed and must treat null as failure.
		if(receivedListener != null)
			receivedListener.onGetStoreChattingLocation(result);
		
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			}catch(Exception ee){}
		}
	}
	
	/**
	 * The result is null after a network error, a missing entity, an empty body or bad JSON; it is
	 * an empty list when the array is empty.
	 */
	public interface IGetStoreChattingLocation{
		public void onGetStoreChattingLocation(ArrayList<ChattingLocation> result);
	}

}
