/*
 * Updates one block message's text on the server by posting its id and block_msg to the block
 * message update endpoint, with the session cookie and a progress dialog around the call. The
 * first entry of the reply's "list" becomes the RequestResult. Status "0" makes onPostExecute set
 * RESULT_OK, finish the calling Activity and show the success toast. Besides a non-"0" status,
 * only an exception in doInBackground, marked by the failed flag, shows the failure toast.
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
import com.evdezo.btalk.model.BlockMsg;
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
 * 설명 : 차단 메시지 수정 
 */
public class UpdateBlockMsgTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private BlockMsg blockMsg;
	private CustomProgressDialog progressDialog; // 진행중 다이얼로그
	/**
	 * Starts false and is set to true only in the catch block of doInBackground.
	 */
	private boolean failed;

	public UpdateBlockMsgTask(Context _context, BlockMsg _blockMsg) {
		this.context = _context;
		this.blockMsg = _blockMsg;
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

			String url = context.getString(R.string.base_url,"/mobile/blockMsg/update.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);

			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(blockMsg.getId())));
			nameValuePairs.add(new BasicNameValuePair("block_msg", blockMsg.getBlock_msg()));

			// Only the address is logged, not the message text.
			LogUtil.d(
					"aa",
					"차단 메시지 수정 url=" + url);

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
				LogUtil.d("aa", "차단 메시지 수정 결과=" + result);
				// An empty body, or a "list" with no elements, leaves the result null without
				// setting failed.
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
			failed = true;
		} finally {
			// Releases the client's connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}

		return requestResult;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if (result != null) {
			// The cast requires the task to be started with an Activity as its context. setResult
			// runs before finish so the caller sees RESULT_OK.
			if ("0".equals(result.get_STATUS())) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
				ToastUtil.show(context, context.getString(R.string.update_success_msg));
			} else {
				// 에러 메시지 출력
				ToastUtil.show(context, context.getString(R.string.update_fail_msg));
			}
		} else if (failed) {
			ToastUtil.show(context, context.getString(R.string.update_fail_msg));
		}

		// Errors from dismiss are swallowed so they cannot escape onPostExecute.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
