/*
 * Loads beacons for a del_fl value and an optional id, and reports them to an
 * IGetBeaconListListener. A progress dialog is shown before the request. doInBackground posts the
 * form with the session cookie and converts the "list" array of the JSON reply into Beacon
 * objects. onPostExecute passes the list, or null when anything fails, to the listener and then
 * closes the dialog.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBeaconListTask extends AsyncTask<Void, Void, ArrayList<Beacon>> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * The constructor overwrites both values. del_fl is always sent, and id is optional.
	 */
	private String del_fl = "";
	private String id = "";

	private IGetBeaconListListener receivedListener;

	public GetBeaconListTask(Context context, String del_fl, String id, IGetBeaconListListener receivedListener) {
		this.context = context;
		this.del_fl = del_fl;
		this.id = id;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Stays on screen until onPostExecute closes it after the listener has run.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Beacon> doInBackground(Void... params) {

		// Created inside the try, so the finally block checks it for null before shutting it down.
		HttpClient httpClient = null;
		try{
			httpClient = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/beacon/search.do"); // 비콘 조회
			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", del_fl));
			// A null or empty id leaves the filter out, so only del_fl is sent.
			if(id != null && !id.equals(""))
				nameValuePairs.add(new BasicNameValuePair("id", id));

			// The values are logged as a query string for reading only. The request itself carries
			// them in a form body.
			LogUtil.d("aa", "비콘 조회 url=" + url + "?del_fl=" + del_fl + "&id=" + id);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "비콘 조회 결과=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// A missing "list" key throws here and ends as a null result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<Beacon> infoList = new ArrayList<Beacon>();
					
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<Beacon>>(){}.getType());

					return infoList;
				} else{
					// 서버 연결 오류
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}

		// Reached when there is no entity, the body is empty or anything throws, so listeners must
		// handle null.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Beacon> result) {
		super.onPostExecute(result);

		// 여기서 호출하는 놈에게 결과값을 넘겨줌.
		if (receivedListener != null) {
			receivedListener.onGetBeaconList(result);
		}

		// The dialog is closed after the listener call. Errors from dismiss are ignored.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	// 아래는 IGetBeaconListListener 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IGetBeaconListListener {
		public void onGetBeaconList(ArrayList<Beacon> result);
	}
}
