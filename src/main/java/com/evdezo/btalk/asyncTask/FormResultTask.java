/*
 * Base class for form-posting tasks. A subclass constructor fills the field list with add, and
 * execute then follows the AsyncTask order. onPreExecute optionally shows a dialog, and
 * doInBackground posts the fields as UTF-8 with the session cookie and login timeouts. It maps
 * element 0 of the response "list" into a RequestResult. onPostExecute dismisses the dialog and
 * then calls onResult.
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
 * Shared body of the chatting write tasks: posts a form with the session cookie to one path and
 * hands the first element of "list" as a RequestResult (null on failure) to onResult.
 */
abstract class FormResultTask extends AsyncTask<Void, Void, RequestResult> {
	protected Context context;
	private String path;
	private boolean showProgress;
	private CustomProgressDialog progressDialog;
	/**
	 * Filled only through add, normally from constructors. Adding after execute would race the
	 * background encoding of this list.
	 */
	private List<NameValuePair> pairs = new ArrayList<NameValuePair>();

	FormResultTask(Context context, String path, boolean showProgress) {
		this.context = context;
		this.path = path;
		this.showProgress = showProgress;
	}

	/**
	 * The value is stringified with String.valueOf, so 12L becomes "12" and a null value is sent
	 * as the text "null".
	 */
	protected void add(String name, Object value) {
		pairs.add(new BasicNameValuePair(name, String.valueOf(value)));
	}

	/**
	 * Called on the UI thread after any dialog is gone. The result is null for a null entity, an
	 * empty list or any exception.
	 */
	protected abstract void onResult(RequestResult result);

	@Override
	protected void onPreExecute() {
		if (showProgress) {
			// When showProgress is false the field stays null, and onPostExecute skips the
			// dismiss.
			progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		}
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// The path is substituted into the base_url resource format, for example
			// "/mobile/chatting/delMsg.do".
			String strUrl = context.getString(R.string.base_url, path);
			HttpPost httpPost = new HttpPost(strUrl);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));
			// Logs the full url and every field value.
			LogUtil.d("aa", "url=" + strUrl + " " + pairs);

			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				String result = EntityUtils.toString(entity, "UTF-8");
				LogUtil.d("aa", "result=" + result);
				// A body that is not a JSON object with a "list" array throws JSONException, which
				// the catch below turns into null.
				JSONArray jsonArray = new JSONObject(result).getJSONArray("list");
				if (jsonArray.length() > 0) {
					// Only element 0 is mapped. An empty list falls through to return null.
					return new Gson().fromJson(jsonArray.get(0).toString(), RequestResult.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, so each task's client is released.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The dismiss happens first, so onResult may start another task with its own dialog
		// without overlap.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		onResult(result);
	}
}
