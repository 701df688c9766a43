/*
 * Posts a certificate's new state to the server's certificate state update endpoint and passes the
 * parsed outcome to a caller-supplied listener. onPreExecute shows a progress dialog.
 * doInBackground sends id, certificate_st and, when present, reject_msg as a UTF-8 form with the
 * session cookie. onPostExecute calls the listener before dismissing the dialog. The task shows no
 * message itself; the listener decides what the status means.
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
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCertificateStTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private Certificate certificate;
	private CustomProgressDialog progressDialog; // 진행중 다이얼로그

	// 리스너 객체
	private IUpdateCertificateSt iUpdateCertificateSt;

	public UpdateCertificateStTask(Context _context, Certificate _certificate,
								   IUpdateCertificateSt _listener) {
		this.context = _context;
		this.certificate = _certificate;
		this.iUpdateCertificateSt = _listener;
	}

	// 콜백 이벤트 정의
	public interface IUpdateCertificateSt {
		/**
		 * Receives null when the request throws, the body is empty, or the reply's "list" has no
		 * elements.
		 */
		public void onUpdateCertificateSt(RequestResult requestResult);
	}

	@Override
	protected void onPreExecute() {

		progressDialog = CustomProgressDialog.show(context,
				"", "", true, true, null);

		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		RequestResult requestResult = null;

		// Create a new HttpClient and Post Header
		HttpClient httpClient = new DefaultHttpClient();
		try {

			String url = context.getString(R.string.base_url,"/mobile/certificate/updateCertificateSt.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(certificate.getId())));
			nameValuePairs.add(new BasicNameValuePair("certificate_st", String.valueOf(certificate.getCertificate_st())));
			// reject_msg is sent only when it is non-null and non-empty. A null or "" message
			// leaves the form with just id and certificate_st.
			if (certificate.getReject_msg() != null && !certificate.getReject_msg().equals("")) {
				nameValuePairs.add(new BasicNameValuePair("reject_msg", certificate.getReject_msg()));
			}

			// Only the address is logged; the posted fields are not.
			LogUtil.d("aa", "모바일증 상태 수정 url=" + url);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Timeout Parameter Set
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(httpClient.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntitiy = response.getEntity();

			// 결과값 처리
			if (httpEntitiy != null) {
				String result = EntityUtils.toString(httpEntitiy);
				LogUtil.d("aa", "모바일증 상태 수정 결과=" + result);
				if (result != null && !result.equals("")) {
					// 파싱처리
					JSONObject rootObject = new JSONObject(result);
					JSONArray jsonArray = rootObject.getJSONArray("list");

					Gson gson = new Gson();

					// Only the first element of "list" is read; any later elements are ignored.
					if (jsonArray.length() > 0) {
						requestResult = gson.fromJson(
								jsonArray.get(0).toString(),
								RequestResult.class);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return requestResult;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if (iUpdateCertificateSt != null) {
			// 콜백 이벤트 발생시킴
			iUpdateCertificateSt.onUpdateCertificateSt(result);
		}

		// Runs after the listener returns; any exception from dismiss is swallowed.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
