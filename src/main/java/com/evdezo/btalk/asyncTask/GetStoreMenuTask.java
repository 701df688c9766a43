/*
 * Fetches store menu entries, filtered by the fields of a StoreMenu passed in by the caller.
 * onPreExecute shows a progress dialog. doInBackground posts the positive id and user_id with the
 * session cookie and maps the reply's "list" array to StoreMenu objects with Gson. onPostExecute
 * delivers the list, or null on failure, to the listener and then dismisses the dialog.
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
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStoreMenuTask extends AsyncTask<Void, Void, ArrayList<StoreMenu>>{
	
	private Context context;
	
	private IGetStoreMenu receivedListener;
	
	private CustomProgressDialog progressDialog;
	
	/**
	 * Serves only as a filter holder; doInBackground reads just its id and user_id.
	 */
	private StoreMenu storeMenu;

	public GetStoreMenuTask(Context context, StoreMenu storeMenu, IGetStoreMenu receivedListener) {
		this.context = context;
		this.storeMenu = storeMenu;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		// Shown before the request; closed in onPostExecute after the listener has run.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<StoreMenu> doInBackground(Void... params) {
		// Built before the try, so the finally block can shut it down without a null check.
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/storeMenu/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			// Each filter is posted only when positive. For example, id=0 and user_id=7 posts just
			// user_id=7, and both at 0 post an empty form.
			if(storeMenu.getId() > 0)
				list.add(new BasicNameValuePair("id", String.valueOf(storeMenu.getId())));
			if(storeMenu.getUser_id() > 0)
				list.add(new BasicNameValuePair("user_id", String.valueOf(storeMenu.getUser_id())));
			
			
			LogUtil.d("aa", "상점 메뉴 조회 url=" + url);
			// UTF-8 form encoding, with the same timeouts as the other requests, set before
			// execute.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {

				String response = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "상점 메뉴 조회="+response);
				if(response != null && !response.equals("")) {
					JSONObject jResObj = new JSONObject(response);
					// A reply without a "list" array throws here and ends as a null result.
					JSONArray jArrList = jResObj.getJSONArray("list");
					ArrayList<StoreMenu> list2 = new ArrayList<StoreMenu>();
					// Gson returns an ArrayList for the List type token, so the assignment to
					// ArrayList holds.
					list2 = new Gson().fromJson(jArrList.toString(), new TypeToken<List<StoreMenu>>(){}.getType());
					return list2;
				}
			}
			
		}catch(Exception e) {
			// Errors are printed and swallowed, and the method returns null.
			e.printStackTrace();
		}finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	@Override
	protected void onPostExecute(ArrayList<StoreMenu> result) {
		super.onPostExecute(result);
		
		// The listener receives null on failure and an empty list when the server sends no menus.
		if(receivedListener != null)
			receivedListener.onGetStoreMenu(result);
		
		if(progressDialog != null){
			try {
				// Exceptions from dismissing are ignored so they never reach the caller.
				progressDialog.dismiss();
			}catch(Exception ee){}
		}
	}
	
	/**
	 * onGetStoreMenu runs on the UI thread once per executed task.
	 */
	public interface IGetStoreMenu{
		public void onGetStoreMenu(ArrayList<StoreMenu> result);
	}


}
