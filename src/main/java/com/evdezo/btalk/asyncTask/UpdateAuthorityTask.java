/*
 * Sends one user's authority settings for a group to the server's authority update endpoint and
 * reports the outcome with a toast. onPreExecute shows a progress dialog. doInBackground posts
 * user_id, group_id, authority_id and authority_st as a UTF-8 form with the session cookie and
 * parses the reply. onPostExecute shows a success or failure message and dismisses the dialog. The
 * HTTP client is created before the try block so the finally clause can always shut its connection
 * manager down.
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
import com.evdezo.btalk.model.Authority;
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
 * 
 * 설명 : 유저 권한설정
 */
public class UpdateAuthorityTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	/**
	 * Supplies every posted field. If it is null, the first getter call throws inside the try, and
	 * the task ends with a null result and the failure toast.
	 */
	private Authority authority;
	private CustomProgressDialog progressDialog; // 진행중 다이얼로그

	public UpdateAuthorityTask(Context _context, Authority _authority) {
		this.context = _context;
		this.authority = _authority;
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

			String url = context.getString(R.string.base_url,"/mobile/authority/update.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// The capacity of 2 is only a starting size; the list grows to hold the four pairs
			// added below.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(authority.getUser_id())));
			nameValuePairs.add(new BasicNameValuePair("group_id", String.valueOf(authority.getGroup_id())));
			// The two fields take the strings returned by getAuthority_ids and getAuthority_sts
			// unchanged, with no String.valueOf conversion.
			nameValuePairs.add(new BasicNameValuePair("authority_id", authority.getAuthority_ids()));
			nameValuePairs.add(new BasicNameValuePair("authority_st", authority.getAuthority_sts()));

			LogUtil.d(
					"aa",
					"권한 수정 url=" + url + "?user_id=" + authority.getUser_id() + "&group_id=" + authority.getGroup_id() + "&authority_id=" + authority.getAuthority_ids() + "&authority_st=" + authority.getAuthority_sts());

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
				LogUtil.d("aa", "그룹 추가 결과=" + result);
				// Parsing expects {"list":[...]} and reads only element 0. An empty body skips
				// parsing and an empty list leaves the result null; both end in the failure toast.
				if (result != null && !result.equals("")) {
					// 파싱처리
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
		} finally {
			// Runs on success and after every caught exception, so the client's connections are
			// released either way.
			httpClient.getConnectionManager().shutdown();
		}

		return requestResult;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// A null result (network error, empty body, bad JSON or empty "list") shows the failure
		// message too. Status "0" is the only value treated as success; any other value shows the
		// failure message.
		if (result != null) {
			if ("0".equals(result.get_STATUS())) {
				ToastUtil.show(context, context.getString(R.string.update_success_msg));
			} else {
				// 에러 메시지 출력
				ToastUtil.show(context, context.getString(R.string.update_fail_msg));
			}
		} else {
			ToastUtil.show(context, context.getString(R.string.update_fail_msg));
		}

		// The dialog is dismissed after the toast, and any exception from dismiss is swallowed.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
