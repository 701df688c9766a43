/*
 * Marks one chatting location as the main one by posting its id together with main_fl=Y as a
 * URL-encoded form, with the stored session cookie. A progress dialog is shown in onPreExecute.
 * doInBackground parses the first entry of the reply's list array into a RequestResult, or returns
 * null on an empty reply or any exception. onPostExecute hands that result to the optional
 * IChangeChattingLocation callback and dismisses the dialog.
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
 * 채팅지역 변경 
 */
public class ChangeChattingLocationTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Id of the location to mark. It is sent as the chattinglocation_id field.
	 */
	private long chattinglocation_id;
	private IChangeChattingLocation iChangeChattingLocation;

	public ChangeChattingLocationTask(Context context, long chattinglocation_id,
			IChangeChattingLocation iChangeChattingLocation) {
		this.context = context;
		this.chattinglocation_id = chattinglocation_id;
		this.iChangeChattingLocation = iChangeChattingLocation;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		// Created before the try, so the finally block can shut it down on every path without a
		// null check.
		HttpClient client = new DefaultHttpClient();
		try {
    		String url = context.getString(R.string.base_url, "/mobile/chattingLocation/updateMainFl.do");
			HttpPost postRequest = new HttpPost(url);
			postRequest.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("chattinglocation_id", String.valueOf(chattinglocation_id)));
            // main_fl is always "Y", so this task only ever sets the flag and has no way to clear
            // it.
            params.add(new BasicNameValuePair("main_fl", "Y"));
			LogUtil.d("aa", "채팅지역 변경 url=" + url);
			
            postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Timeouts are applied to the client's params before execute. They come from the same
			// StaticValues constants the other tasks use.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "채팅지역 변경 결과=" + body);
				if (body == null || body.equals("")) {
					return null;
				}
				// The reply is expected as a JSON object with a list array. Its first element
				// becomes the RequestResult, and an empty array leads to the null return below.
				JSONArray array = new JSONObject(body).getJSONArray("list");
				Gson gson = new Gson();
				if (array.length() > 0) {
					return gson.fromJson(array.get(0).toString(), RequestResult.class);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Releases the client's connections after success, early return or exception alike.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The callback gets the result as is, null included, so it must decide by itself what
		// counts as success.
		if (iChangeChattingLocation != null) {
			iChangeChattingLocation.onChangeChattingLocation(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	public interface IChangeChattingLocation {
		public void onChangeChattingLocation(RequestResult result);
	}
}
