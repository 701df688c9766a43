/*
 * Fetches chatting locations filtered by user id and location name, and delivers them to a
 * listener on the UI thread. The steps are: a progress dialog in onPreExecute, a cookie-bearing
 * form POST in doInBackground whose JSON "list" array Gson turns into ChattingLocation objects,
 * then the listener call and dialog dismissal in onPostExecute. Any exception is printed and
 * becomes a null result. A missing entity or an empty body also ends as null at the listener.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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

public class GetMyChattingLocationTask extends AsyncTask<Void, Void, ArrayList<ChattingLocation>> {
	private Context context;
	/**
	 * Holds the filter values, which are read on the background thread; a null object makes the
	 * request fail into a null result.
	 */
	private ChattingLocation chattingLocation;
	private IGetMyChattingLocation receivedListener = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Receives null on failure, so callers need to separate "no data" from "empty list".
	 */
	public interface IGetMyChattingLocation {
		void onGetMyChattingLocation(ArrayList<ChattingLocation> chattingLocations);
	}

	public GetMyChattingLocationTask(Context context, ChattingLocation chattingLocation, IGetMyChattingLocation listener) {
		this.context = context;
		this.chattingLocation = chattingLocation;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = CustomProgressDialog.show(this.context, "", "",
				true, true, null);
		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<ChattingLocation> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {


			String url = this.context.getString(R.string.base_url,
					"/mobile/chattingLocation/searchMy.do");

			HttpPost post = new HttpPost(url);

			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> parameter = new ArrayList<NameValuePair>();

			// Non-positive user ids are treated as absent and omitted from the form.
			if (this.chattingLocation.getUser_id() > 0)
				parameter.add(new BasicNameValuePair("user_id", String.valueOf(this.chattingLocation.getUser_id())));

			// String.valueOf on a non-null String returns it unchanged, so the value is sent as
			// given.
			if (this.chattingLocation.getFull_nm_locate() != null && !this.chattingLocation.getFull_nm_locate().equals(""))
				parameter.add(new BasicNameValuePair("full_nm_locate", String.valueOf(this.chattingLocation.getFull_nm_locate())));
			
			LogUtil.d("aa", "내 채팅지역 조회 url=" + url);

			// For example, user_id 3 and full_nm_locate "X" give the UTF-8 body
			// user_id=3&full_nm_locate=X.
			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(client.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			// execute blocks until the response arrives or a timeout throws, which is why it runs
			// in doInBackground.
			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "내 채팅지역 조회 결과=" + result);
				
				// An empty body skips parsing and reaches the final return null.
				if (result != null && !result.equals("")) {
					JSONObject resultJsonObject = new JSONObject(
							result);
					JSONArray jsonArray = resultJsonObject
							.getJSONArray("list");

					ArrayList<ChattingLocation> chattingLocations = new ArrayList<ChattingLocation>();

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// Gson parses the re-serialized array text, so each element maps straight onto
					// a ChattingLocation.
					chattingLocations = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<ChattingLocation>>() {
							}.getType());
					return chattingLocations;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connections are released after success, after failure and after the early
			// returns alike.
			client.getConnectionManager().shutdown();
		}
		// This is reached only when the response had no entity or an empty body.
		return null;
			
		
	}

	@Override
	protected void onPostExecute(ArrayList<ChattingLocation> result) {
		super.onPostExecute(result);
		// A null listener means the result is simply discarded.
		if (this.receivedListener != null)
			this.receivedListener.onGetMyChattingLocation(result);

		if (this.progressDialog != null) {
			try {
				// Any exception from dismiss is ignored so that onPostExecute always completes.
				this.progressDialog.dismiss();
			} catch (Exception e){
			}
		}
	}

}
