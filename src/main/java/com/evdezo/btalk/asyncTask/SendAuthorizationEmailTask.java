/*
 * Posts a request to the server's send-authorization-email endpoint for one user on a background
 * thread and hands the parsed outcome back to a caller-supplied listener. onPreExecute shows a
 * progress dialog on the UI thread. doInBackground builds a UTF-8 form POST that carries the
 * stored session cookie and the user's two identifiers. onPostExecute calls the listener and then
 * dismisses the dialog. Any failure along the way, from a network error to an empty reply, reaches
 * the listener as a null RequestResult.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendAuthorizationEmailTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private User user;
	private CustomProgressDialog progressDialog;

	// 리스너 객체
	private ISendAuthorizationEmail iAddFriendListener;

	public SendAuthorizationEmailTask(Context _context, User _user,
			ISendAuthorizationEmail _listener) {
		this.context = _context;
		this.user = _user;
		this.iAddFriendListener = _listener;
	}

	// 콜백 이벤트 정의
	public interface ISendAuthorizationEmail {
		public void onSendAuthorizationEmail(RequestResult requestResult); // 인증메일전송이
																		// 완료되었을때
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true,
				null);


		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		// Stays null unless the reply parses to a non-empty "list", so every failure path below
		// returns null.
		RequestResult requestResult = null;

		try {

			// Create a new HttpClient and Post Header
			HttpClient httpClient = new DefaultHttpClient();

			// The path is passed as a format argument to the base_url string resource, which
			// builds the full address.
			String url = context.getString(R.string.base_url,"/mail/sendAuthorizationEmail.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
			nameValuePairs.add(new BasicNameValuePair("userId", String.valueOf(user.getUserId())));

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

			// Timeout Parameter Set
			HttpConnectionParams.setConnectionTimeout(
					httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);

			// Both timeouts are set on the client before execute, so they apply to this request;
			// their values come from StaticValues.
			HttpConnectionParams.setSoTimeout(httpClient.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			// Execute HTTP Post Request
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity httpEntitiy = response.getEntity();

			// 결과값 처리
			if (httpEntitiy != null) {
				String result = EntityUtils.toString(httpEntitiy);
				LogUtil.d("aa", "본인인증 메일 전송 결과=" + result);
				if (result != null && !result.equals("")) {

					// Expects an object holding a "list" array. A body that is not JSON, or one
					// without "list", throws here and is caught below, leaving the result null.
					// Only the first element is read: "{"list":[]}" yields null, while a
					// one-element list becomes the RequestResult.
					JSONObject rootObject = new JSONObject(result);
					JSONArray jsonArray = rootObject.getJSONArray("list");

					Gson gson = new Gson();

					if (jsonArray.length() > 0) {
						requestResult = gson.fromJson(
								jsonArray.get(0).toString(),
								RequestResult.class);
					}

				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return requestResult;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// The listener runs before the dialog is dismissed and also receives null results, so it
		// must handle null.
		if (iAddFriendListener != null) {
			// 콜백 이벤트 발생시킴
			iAddFriendListener.onSendAuthorizationEmail(result);
		}

		if (result != null) {
			if ("0".equals(result.get_STATUS())) {

			}
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
				// Clearing the field makes any later check find null and skip a second dismiss.
				progressDialog = null;
			} catch (Exception e) {
			}
		}
	}

}
