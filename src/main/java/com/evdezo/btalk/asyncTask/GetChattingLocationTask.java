/*
 * Fetches chat locations from the server in the background and delivers them to a callback.
 * doInBackground posts the location's del_fl value, the logged-in user's id when
 * MainApplication.mUser holds a positive one, and a name filter when one is given. It then maps
 * the reply's "list" array to ChattingLocation objects with Gson. onPostExecute hands that list,
 * or null on any failure, to the listener.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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

public class GetChattingLocationTask extends
AsyncTask<Void, Void, ArrayList<ChattingLocation>> {

	private Context context;
	/**
	 * Read without a null check in doInBackground; a null here ends in the catch and gives a null
	 * result.
	 */
	private ChattingLocation chattingLocation;
	private IGetChattingLocation receivedListener;
	private CustomProgressDialog progressDialog;

	public GetChattingLocationTask(Context context, ChattingLocation chattingLocation, IGetChattingLocation receivedListener) {
		super();
		this.context = context;
		this.chattingLocation = chattingLocation;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<ChattingLocation> doInBackground(Void... params) {

		// Declared before the try and null-checked in finally, so a failure while building the
		// client does not raise a second exception during cleanup.
		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			// The path is substituted into the base_url format string.
			String url = context.getString(R.string.base_url,"/mobile/chattingLocation/search.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<BasicNameValuePair> infoData = new ArrayList<BasicNameValuePair>();
			
			// del_fl is sent unconditionally, unlike the optional filters below.
			infoData.add(new BasicNameValuePair("del_fl",  chattingLocation.getDel_fl()));
			// The user id comes from the global session user, not from the chattingLocation
			// argument. It is left out when no user is held or the id is not positive.
			if (MainApplication.mUser != null && MainApplication.mUser.getId() > 0) {
				infoData.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
			}
			
			
			// Null and empty names both leave the full_nm_locate filter out.
			if (chattingLocation.getFull_nm_locate() != null && !chattingLocation.getFull_nm_locate().equals("")) {
				infoData.add(new BasicNameValuePair("full_nm_locate", chattingLocation.getFull_nm_locate()));
			}
			LogUtil.d("aa", "채팅지역 조회 url=" + url);
			
			
			httpPost.setEntity(new UrlEncodedFormEntity(infoData, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); 
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			// Blocks the worker thread; the two timeouts set just above limit how long it can
			// wait.
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String jsonResult = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "채팅지역 조회 결과=" + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// A reply without a "list" array throws here and ends in the catch, giving
					// null.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					ArrayList<ChattingLocation> list = new ArrayList<ChattingLocation>();

					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingLocation>>() {
					}.getType());
					return list;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// The null result covers exceptions, a missing entity and an empty body.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ChattingLocation> array) {
		super.onPostExecute(array);
		// The listener may receive null and must tell that apart from an empty list.
		if (receivedListener != null) {
			receivedListener.onGetChattingLocation(array);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
		}

	}

	public interface IGetChattingLocation {

		public void onGetChattingLocation(ArrayList<ChattingLocation> array);
	}

}
