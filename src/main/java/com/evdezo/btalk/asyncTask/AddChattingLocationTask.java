/*
 * Saves a chatting location on the server through a URL-encoded form POST and returns the first
 * entry of the reply's "list" array as a RequestResult. The request runs off the UI thread in
 * doInBackground, framed by a progress dialog that onPreExecute shows and onPostExecute dismisses.
 * onPostExecute first passes the result to the IAddChattingLocation listener. The result is null
 * on any exception, an empty body or an empty list.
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
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채팅지역 추가 비동기테스크
 */
public class AddChattingLocationTask extends AsyncTask<Void, Void, RequestResult> {

	private CustomProgressDialog progressDialog;
	private Context context;

	private IAddChattingLocation iAddChattingLocation;
	/**
	 * Source of every form field; it is read only in doInBackground and must not be null.
	 */
	private ChattingLocation chattingLocation;

	public AddChattingLocationTask(Context context, ChattingLocation chattingLocation, IAddChattingLocation iAddChattingLocation) {
		this.context = context;
		this.chattingLocation = chattingLocation;
		this.iAddChattingLocation = iAddChattingLocation;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {

		// Declared outside the try so the finally block can shut down its connection manager; the
		// null check covers a failure before it is assigned.
		HttpClient httpClient = null;
		try {

			httpClient = new DefaultHttpClient();

			String strUrl = context.getString(R.string.base_url, "/mobile/chattingLocation/save.do");
			HttpPost httpPost = new HttpPost(strUrl);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			// Country is always sent, converted with String.valueOf.
			pairs.add(new BasicNameValuePair("country", String.valueOf(chattingLocation.getCountry())));

			// Each of the three address levels is added only when it is non-empty, so blank levels
			// are left out of the form.
			if ( chattingLocation.getAddress_nm1() != null && !chattingLocation.getAddress_nm1().equals("")) {
				pairs.add(new BasicNameValuePair("address_nm1", chattingLocation.getAddress_nm1()));
			}
			if ( chattingLocation.getAddress_nm2() != null && !chattingLocation.getAddress_nm2().equals("")) {
				pairs.add(new BasicNameValuePair("address_nm2", chattingLocation.getAddress_nm2()));
			}
			if ( chattingLocation.getAddress_nm3() != null && !chattingLocation.getAddress_nm3().equals("")) {
				pairs.add(new BasicNameValuePair("address_nm3", chattingLocation.getAddress_nm3()));
			}
			// The full name is always added, with no emptiness check.
			pairs.add(new BasicNameValuePair("full_nm", chattingLocation.getFull_nm()));
			// Entering a known location (the chatting screen's entrance) names it by id.
			if (chattingLocation.getId() > 0) {
				// An id of zero or less sends no id field.
				pairs.add(new BasicNameValuePair("id", String.valueOf(chattingLocation.getId())));
			}

			LogUtil.d("aa", "채팅지역 추가 url=" +strUrl);

			// UTF-8 form encoding keeps non-ASCII place names intact.
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));



			// The connect and read timeouts reuse the login constants and must be set before
			// execute.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);


			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "채팅지역 추가 결과="+result);

				if (result != null && !result.equals("")) {


					JSONObject object = new JSONObject(result);
					// A missing "list" key throws and ends in a null result, and an empty array
					// returns null.
					JSONArray jsonArray = object.getJSONArray("list");

					RequestResult requestResult = null;
					Gson gson = new Gson();

					if ( jsonArray.length() > 0 ) {
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					}

					return requestResult;
				}
			}

		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			if (httpClient != null) {
				// Runs on success and on failure, releasing the client's connections either way.
				httpClient.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// The listener gets null for every failure path.
		if ( iAddChattingLocation != null )
			iAddChattingLocation.onAddChattingLocation(result);
		if ( progressDialog != null ) {
			try {
				progressDialog.dismiss();
			} catch ( Exception e ) {

			}
		}
	}


	/**
	 * Callback run on the UI thread from onPostExecute.
	 */
	public interface IAddChattingLocation {
		public void onAddChattingLocation(RequestResult result);
	}
}
