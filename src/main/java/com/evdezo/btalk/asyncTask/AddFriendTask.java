/*
 * Sends a contact list, passed in already serialized as a JSON array string, to the friend save
 * endpoint for the current user and reports the parsed reply. One constructor makes the task
 * create its own progress dialog when isShowProgress is true. The other takes an existing dialog,
 * which is then used instead of a new one and is still dismissed when the task ends. The first
 * entry of the reply's "list" array becomes the RequestResult passed to IAddFriendListener
 * together with the isShowProgress flag.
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

/**
 * <pre>
 * 연락처 목록을 서버로 보내 친구로 추가
 * </pre>
 *
 */
public class AddFriendTask extends AsyncTask<Void, Void, RequestResult> {
	
	public interface IAddFriendListener {
		/**
		 * isShowProgress is handed back so the caller knows whether this run was a visible or a
		 * silent one.
		 */
		public void onAddFriend(RequestResult result, boolean isShowProgress);
	}
	
	private Context context;
	private CustomProgressDialog progressDialog;
	private boolean isShowProgress = false;
	private IAddFriendListener iAddFriendListener;
	/**
	 * Sent unchanged as one form field; this class does not check that it is valid JSON.
	 */
	private String contactJsonArray = "";

	public AddFriendTask(Context context, String contactJsonArray, IAddFriendListener iAddFriendListener, boolean isShowProgress) {
		this.context = context;
		this.contactJsonArray = contactJsonArray;
		this.iAddFriendListener = iAddFriendListener;
		this.isShowProgress = isShowProgress;
	}
	
	/**
	 * Use this constructor to share a dialog the caller already shows; this task will dismiss it
	 * in onPostExecute.
	 */
	public AddFriendTask(Context context, String contactJsonArray, IAddFriendListener iAddFriendListener, boolean isShowProgress, CustomProgressDialog progressDialog) {
		this.context = context;
		this.contactJsonArray = contactJsonArray;
		this.isShowProgress = isShowProgress;
		this.progressDialog = progressDialog;
		this.iAddFriendListener = iAddFriendListener;
	}
	
	@Override
	protected void onPreExecute() {
		// A new dialog is made only when progress is requested and no dialog was supplied, so a
		// shared dialog is never replaced.
		if (isShowProgress && progressDialog == null) {
			progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		}
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		HttpClient httpClient = null;

		try {
			
			// The client is created inside the try, so the finally block must null-check it before
			// shutting it down.
			httpClient = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/friend/save.do");
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
			nameValuePairs.add(new BasicNameValuePair("contactJsonArray", contactJsonArray));
			
			// The debug trace includes the whole contact array, which can be long.
			LogUtil.d("aa", "친구 추가 url=" + url + "?user_id=" + MainApplication.mUser.getId() + "&contactJsonArray=" + contactJsonArray);
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			// Same login timeouts as the other tasks: connection setup, then waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // 연결시간
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // 대기시간
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "친구 추가 결과=" + result);
				
				if (result != null && !result.equals("")) {
					
					// Parses the reply as an object with a "list" array; an empty array or body
					// leaves the method to return null.
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("list");
					
					Gson gson = new Gson();	
					if (array.length() > 0) {
						Object item = array.get(0);
						return gson.fromJson(item.toString(), RequestResult.class);
					}		
				}
			}

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			if (httpClient != null) {
				httpClient.getConnectionManager().shutdown();
			}
		}

		return null;
	}	

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		if (iAddFriendListener != null) {
			// The listener runs before the dialog closes and gets null on any failure.
			iAddFriendListener.onAddFriend(result, isShowProgress);
		}
		
		if (result != null) {
			if ("0".equals(result.get_STATUS())) {
				
			}
		}
		
		// Dismisses whichever dialog is held, including one supplied by the caller, ignores
		// dismiss errors and clears the reference.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {}
		}
	}
}
