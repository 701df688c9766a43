/*
 * Runs a certificate search against the server off the UI thread and hands the parsed result to a
 * callback. onPreExecute shows a progress dialog. doInBackground then builds a form-encoded POST
 * from whichever fields of the given Certificate are set, sends it with the stored session cookie,
 * and turns the "list" array of the JSON reply into Certificate objects with Gson. onPostExecute
 * passes that list, or null when the request or parsing failed, to the listener and closes the
 * dialog.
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
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCertificateTask extends
		AsyncTask<Void, Void, ArrayList<Certificate>> {

	private Context context;
	/**
	 * The constructor replaces this default with its argument. A null argument makes
	 * doInBackground throw inside its try, so the result is null.
	 */
	private Certificate certificate = new Certificate();
	private IGetCertificate receivedListener;
	private CustomProgressDialog progressDialog;

	public GetCertificateTask(Context context, Certificate certificate,
			IGetCertificate receivedListener) {
		this.context = context;
		this.certificate = certificate;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before the background work starts; onPostExecute dismisses it, so
		// the two steps belong together.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Certificate> doInBackground(Void... params) {

		HttpClient httpclient = new DefaultHttpClient();
		try {
			// The base_url resource is a format string, and the endpoint path is substituted into
			// it.
			String url = context.getString(R.string.base_url,
					"/mobile/certificate/search.do");
			HttpPost httpPost = new HttpPost(url);
			// Attaches the cookie kept in preferences so the request carries the current login
			// session.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<BasicNameValuePair> infoData = new ArrayList<BasicNameValuePair>();
			
			// Zero is treated as "not set", so an id filter is only sent for positive values.
			if (certificate.getId() > 0) {
				infoData.add(new BasicNameValuePair("id",String.valueOf(certificate.getId())));
			}
			if (certificate.getUser_id() > 0) {
				infoData.add(new BasicNameValuePair("user_id",String.valueOf(certificate.getUser_id())));
			}
			else if (certificate.getUser_id() < 0) {
				// A negative user id sends user_id with an empty value instead of leaving it out.
				// For example, -1 sends "user_id=", while 0 sends no user_id at all.
				infoData.add(new BasicNameValuePair("user_id", ""));
			}
			
			// Null and empty strings both count as absent, so the filter is not sent.
			if (certificate.getCertificate_st() != null && !certificate.getCertificate_st().equals("")) {
				infoData.add(new BasicNameValuePair("certificate_st",String.valueOf(certificate.getCertificate_st())));
			}
			if (certificate.getCertificate_location() != null && !certificate.getCertificate_location().equals("")) {
				infoData.add(new BasicNameValuePair("certificate_location",String.valueOf(certificate.getCertificate_location())));
			}
			
			httpPost.setEntity(new UrlEncodedFormEntity(infoData, "UTF-8"));
			// Both the connection timeout and the socket read timeout use the login timeout
			// constants.
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); 
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String jsonResult = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "모바일증 조회 결과=" + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// Throws if the reply has no "list" array; the catch below turns that into a
					// null result.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					ArrayList<Certificate> list = new ArrayList<Certificate>();

					Gson gson = new Gson();
					// The TypeToken keeps the element type, so Gson builds Certificate objects
					// rather than generic maps.
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<Certificate>>() {
					}.getType());
					return list;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure alike, releasing the client's connections.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached after an exception, when there is no response entity, or when the body is empty,
		// so callers must handle null.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Certificate> array) {
		super.onPostExecute(array);
		// The listener is called before the dialog is dismissed, and any exception thrown by
		// dismiss is swallowed.
		if (receivedListener != null) {
			receivedListener.onGetCertificate(array);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * The callback receives null on failure, and an empty list when the server's "list" array is
	 * empty.
	 */
	public interface IGetCertificate {

		public void onGetCertificate(ArrayList<Certificate> array);
	}

}
