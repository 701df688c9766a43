/*
 * Saves a beacon on the server in the background while a progress dialog is shown. onPreExecute
 * shows the dialog, and doInBackground posts the uuid, major and minor as a form with the session
 * cookie. It reads the first entry of the reply's "list" array as a RequestResult, or null on any
 * problem. onPostExecute, back on the UI thread, finishes the calling Activity with RESULT_OK and
 * shows a success toast when the status is "0", otherwise a failure toast, and then dismisses the
 * dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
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
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddBeaconTask extends AsyncTask<Void, Void, RequestResult> {
	private CustomProgressDialog progressDialog;
	private Context context;
	private Beacon beacon;
	
	/**
	 * The context must be an Activity, because onPostExecute casts it to set the result and
	 * finish.
	 */
	public AddBeaconTask(Context context, Beacon beacon) {
		this.context = context;
		this.beacon = beacon;
	}
	
	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the background work starts, and dismissed only in
		// onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... voids) {

		// A new client is made for each run, and the finally block shuts down its connection
		// manager on every path.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			// base_url is a format string, and the endpoint path is put into it.
			String url = context.getString(R.string.base_url, "/mobile/beacon/save.do");
			HttpPost httpPost = new HttpPost(url);
			// The stored cookie is sent so the request runs under the signed-in session.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("uuid", beacon.getUuid()));
			params.add(new BasicNameValuePair("major", String.valueOf(beacon.getMajor())));
			params.add(new BasicNameValuePair("minor", String.valueOf(beacon.getMinor())));
			
			// The query-style URL is only built for the log. The values actually go in the form
			// body below.
			LogUtil.d("aa", "비콘 추가 url="+url+"?uuid="+beacon.getUuid()+"&major="+beacon.getMajor()+"&minor="+beacon.getMinor());
			
			UrlEncodedFormEntity entityRequest = new UrlEncodedFormEntity(params, "UTF-8");
			httpPost.setEntity(entityRequest);

			// The login timeout constants bound both the connect and the read wait.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse responsePost = httpClient.execute(httpPost);
			
			HttpEntity resultEntity = responsePost.getEntity();

			// A response without an entity skips this block and ends in the null return after the
			// try.
			if (resultEntity != null) {
				String strResult = EntityUtils.toString(resultEntity);
				
				LogUtil.d("aa", "비콘 추가 결과="+strResult);
				// An empty body yields null, which onPostExecute reports as a failed add.
				if (strResult == null || "".equals(strResult)) {
					return null;
				}
				
				// The reply is expected as {"list":[{...}]}. A missing "list" or bad JSON throws,
				// and the catch turns it into null.
				JSONObject jsonObject = new JSONObject(strResult);
				JSONArray JsonMainList = jsonObject.getJSONArray("list");
				RequestResult requestResult;
				Gson gson = new Gson();
				
				// Only the first entry is read. An empty array gives null.
				if (JsonMainList.length() > 0) {
					Object jObj = JsonMainList.get(0);
					
					requestResult = gson.fromJson(jObj.toString(), RequestResult.class);
				} else {
					requestResult = null;
				}
				
				return requestResult;
			}
		} catch (Exception e) {
			// Any failure, whether network, parse or otherwise, is only printed, and the method
			// then returns null.
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		// A null result shows the failure toast. The dialog is still dismissed.
		if (result!=null && "0".equals(result.get_STATUS())) {
			((Activity)context).setResult(Activity.RESULT_OK);
			((Activity)context).finish();
			
			// The toast uses the same context right after finish is requested.
			ToastUtil.show(context, context.getString(R.string.add_success_msg));
		}else{
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
		}

		// Exceptions from dismissing are swallowed so the end of the task never throws.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception ex) {

			}
		}

	}
}
