/*
 * Deletes beacons on the server through a URL-encoded POST that carries the session cookie, with
 * either one Beacon's id or a caller-supplied id string in the id field. After the reply's first
 * list entry is parsed into a RequestResult, onPostExecute either hands it to an
 * IDelCompleteListener or, when there is none, finishes the calling Activity on success and shows
 * a toast. The progress dialog opened in onPreExecute is dismissed at the end.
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

/**
 * 비콘 삭제 
 */
public class DelBeaconTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private Beacon beacon;
	/**
	 * Id string that is sent unchanged when no Beacon is set. Only the String constructor fills
	 * it.
	 */
	private String checkIds;
	private IDelCompleteListener iDelCompleteListener;

	/**
	 * No listener is set here, so onPostExecute casts context to Activity and finishes it on a
	 * successful delete.
	 */
	public DelBeaconTask(Context context, Beacon beacon) {
		this.context = context;
		this.beacon = beacon;
	}
	
	/**
	 * The string is sent verbatim as the id field, so its format is whatever the caller and the
	 * server agree on. beacon stays null, which selects this path in doInBackground.
	 */
	public DelBeaconTask(Context context, String checkIds) {
		this.context = context;
		this.checkIds = checkIds;
	}

	/**
	 * With a listener, onPostExecute shows no toast and does not finish the Activity. The listener
	 * receives the result instead.
	 */
	public DelBeaconTask(Context context, Beacon beacon,
			IDelCompleteListener iDelCompleteListener) {
		this.context = context;
		this.beacon = beacon;
		this.iDelCompleteListener = iDelCompleteListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		HttpClient client = new DefaultHttpClient();
		try {
    		String url = context.getString(R.string.base_url, "/mobile/beacon/del.do");
			HttpPost postRequest = new HttpPost(url);
			postRequest.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			// beacon == null decides where id comes from: checkIds when built with the String
			// constructor, and the Beacon's own id otherwise.
			if (beacon == null) {
	            params.add(new BasicNameValuePair("id", checkIds));
			} else {
	            params.add(new BasicNameValuePair("id", String.valueOf(beacon.getId())));
			}
			if (beacon == null) {
				LogUtil.d("aa", "비콘 삭제 url=" + url
				   		  + "?id=" + checkIds);
			} else {
				LogUtil.d("aa", "비콘 삭제 url=" + url 
				   		  + "?id=" + beacon.getId());
			}

			
            postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "비콘 삭제 결과=" + body);
				if (body == null || body.equals("")) {
					return null;
				}
				// Only the first element of the list array is used. An empty array, an empty body
				// or any exception yields null.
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
			// Shuts down the client's connection manager on every exit path of the request.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (result != null) {
			// Without a listener, status "0" sets RESULT_OK, finishes the Activity and shows the
			// success toast, while any other status or a null result shows the failure toast. With
			// a listener, every outcome, null included, goes to OnDelCompleted.
			if (iDelCompleteListener == null) {
				if ("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelCompleteListener.OnDelCompleted(result);
			}
		} else if (iDelCompleteListener == null) {
			ToastUtil.show(context, context.getString(R.string.del_fail_msg));
		} else {
			iDelCompleteListener.OnDelCompleted(null);
		}
		// Exceptions from dismiss are ignored so that they cannot escape the UI callback.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	public interface IDelCompleteListener {
		public void OnDelCompleted(RequestResult result);
	}
}
