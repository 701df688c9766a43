/*
 * Adds a favorite entry for the logged-in user. It posts the current user id from
 * MainApplication.mUser, the target user id and the favorite type to the favorite save endpoint
 * under the stored cookie while a progress dialog is shown. The first entry of the reply's "list"
 * array becomes a RequestResult. onPostExecute returns that result to IAddFavoriteListener
 * together with the id and type that were sent, then dismisses the dialog.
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
 * 즐겨찾기 추가
 * </pre>
 *
 */
public class AddFavoriteTask extends AsyncTask<Void, Void, RequestResult> {
	
	public interface IAddFavoriteListener {
		public void onAddFavorite(RequestResult result, String favorite_user_id, int favorite_type);
	}
	
	private Context context;
	private CustomProgressDialog progressDialog;
	private IAddFavoriteListener iAddFriendListener;
	private String favorite_user_id = "";   //즐겨찾기 사용자아이디
	/**
	 * The default of 1 only lasts until the constructor assigns the caller's value.
	 */
	private int favorite_type = 1;   //즐겨찾기 타입

	public AddFavoriteTask(Context context, String favorite_user_id, int favorite_type, IAddFavoriteListener iAddFriendListener) {
		this.context = context;
		this.favorite_user_id = favorite_user_id;
		this.iAddFriendListener = iAddFriendListener;
		this.favorite_type = favorite_type;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		// Created outside the try so the finally block can always shut it down.
		HttpClient httpClient = new DefaultHttpClient();

		try {
			
			String url = context.getString(R.string.base_url, "/mobile/favorite/save.do");
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			// The user id is read when the task runs; if mUser is null the exception is caught
			// below and the result is null.
			nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
			nameValuePairs.add(new BasicNameValuePair("favorite_user_id", favorite_user_id));
			nameValuePairs.add(new BasicNameValuePair("favorite_type", String.valueOf(favorite_type)));
			
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			// Login timeout constants: one bounds the connect, the other the wait for response
			// data.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // 연결시간
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // 대기시간
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				// Reads the full body as text before any JSON parsing.
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "좋아요 추가 결과=" + result);
				
				if (result != null && !result.equals("")) {
					
					// Expects an object with a "list" array; only index 0 is deserialized, and an
					// empty array yields null.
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
			// Shuts down the connection manager on both the success and the failure path.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}	

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		if (iAddFriendListener != null) {
			// Echoing the id and type back lets one listener tell which favorite request finished,
			// even when result is null.
			iAddFriendListener.onAddFavorite(result, favorite_user_id, favorite_type);
		}
		
		if (result != null) {
			if ("0".equals(result.get_STATUS())) {
				
			}
		}
		
		if (progressDialog != null) {
			// Dismiss errors are ignored, and the reference is cleared so the finished task no
			// longer holds the dialog.
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (Exception e) {}
		}
	}
}
