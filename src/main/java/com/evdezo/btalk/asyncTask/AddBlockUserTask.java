/*
 * Blocks a user for a chat room on the server in the background while a progress dialog is shown.
 * doInBackground posts block_id and chattingroom_id with the session cookie and parses the first
 * entry of the reply's "list" array into a RequestResult. On an empty body, an empty list or any
 * exception it returns null instead. onPostExecute makes no success check itself: it passes the
 * result, which may be null, to the optional IAddBlockUser listener and then dismisses the dialog.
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
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBlockUserTask extends AsyncTask<Void, Void, RequestResult> {
	private CustomProgressDialog progressDialog;
	private Context context;
	private String block_id;
	private long chattingroom_id;
	private IAddBlockUser iAddBlockUser;
	
	/**
	 * The caller handles the outcome through iAddBlockUser. The context is only used for the
	 * dialog and strings, so it is not cast to Activity.
	 */
	public AddBlockUserTask(Context context, String block_id, long chattingroom_id, IAddBlockUser iAddBlockUser) {
		this.context = context;
		this.block_id = block_id;
		this.chattingroom_id = chattingroom_id;
		this.iAddBlockUser = iAddBlockUser;
	}
	
	@Override
	protected void onPreExecute() {
		// The dialog stays up until onPostExecute dismisses it after the callback.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... voids) {

		// A new client is made for each run, and the finally block always shuts down its
		// connection manager.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			String url = context.getString(R.string.base_url, "/mobile/blockUser/save.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("block_id", String.valueOf(block_id)));
			// The room id is sent as its decimal text.
			params.add(new BasicNameValuePair("chattingroom_id", String.valueOf(chattingroom_id)));
			
			LogUtil.d("aa", "차단상대 추가 url="+url);
			
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entityRequest);

			// The login timeout constants are reused for this request.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse responsePost = httpClient.execute(httpPost);
			
			HttpEntity resultEntity = responsePost.getEntity();

			// Without an entity the method falls through and returns null.
			if (resultEntity != null) {
				String strResult = EntityUtils.toString(resultEntity);
				
				LogUtil.d("aa", "차단상대 추가 결과="+strResult);
				// An empty reply returns null to the listener.
				if (strResult == null || "".equals(strResult)) {
					return null;
				}
				
				JSONObject jsonObject = new JSONObject(strResult);
				// The expected reply is {"list":[{...}]}. A missing "list" throws, and the catch
				// then returns null.
				JSONArray JsonMainList = jsonObject.getJSONArray("list");
				RequestResult requestResult;
				Gson gson = new Gson();
				
				// Only the first element is read, and an empty array gives null.
				if (JsonMainList.length() > 0) {
					Object jObj = JsonMainList.get(0);
					
					requestResult = gson.fromJson(jObj.toString(), RequestResult.class);
				} else {
					requestResult = null;
				}
				
				return requestResult;
			}
		} catch (Exception e) {
			// Every exception ends in the null return below.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		// The listener is optional. When it is null the result is dropped and only the dialog is
		// closed.
		if (iAddBlockUser!=null) {
			iAddBlockUser.onAddBlockUser(result);
		}
		
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * onAddBlockUser receives the first "list" entry, or null for any failure, so implementations
	 * must check for null before reading the status.
	 */
	public static interface IAddBlockUser{
		void onAddBlockUser(RequestResult result);
	}
}
