/*
 * Sends the phone number and the stored registration id to a test endpoint as a form POST on a
 * background thread while a progress dialog is shown. doInBackground does not parse the reply. It
 * returns an empty user list when the body is non-empty, and null when the body is empty or
 * missing or the request throws. onPostExecute only dismisses the dialog.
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

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 설명 : 테스트용
 */
public class TestAppTask extends AsyncTask<Void, Void, ArrayList<User>> {
	private Context context;
	private CustomProgressDialog progressDialog; // 진행중 다이얼로그
	/**
	 * The constructor always overwrites this default.
	 */
	private String phone = "";

	public TestAppTask(Context _context, String _phone) {
		this.context = _context;
		this.phone = _phone;
	}

	@Override
	protected void onPreExecute() {

		progressDialog = CustomProgressDialog.show(context,
				"", "", true, true, null);

		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		ArrayList<User> userArray = null;

		try {

            // Create a new HttpClient and Post Header
			HttpClient httpClient = new DefaultHttpClient();

			String url = context.getString(R.string.base_url,"/mobile/user/test.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("phone", phone));
			// The registration id is read from the app preferences when the request runs, not
			// taken from the constructor.
			nameValuePairs.add(new BasicNameValuePair("regtid", MainApplication.mPreferOptions.getRegId()));

			// Logs the form fields as a query string for reading only; the request itself sends
			// them in the POST body.
			LogUtil.d(
					"aa",
					"로그인 url=" + url + "?phone=" + phone
							+ "&regtid="
							+ MainApplication.mPreferOptions.getRegId());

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
				LogUtil.d("aa", "테스트 결과=" + result);
				// An empty ArrayList signals that the server answered with some body; that body's
				// content is only logged.
				if (result != null && !result.equals("")) {
					userArray = new ArrayList<User>();
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return userArray;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);

		// Errors from dismiss are swallowed so they cannot escape onPostExecute on the UI thread.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
