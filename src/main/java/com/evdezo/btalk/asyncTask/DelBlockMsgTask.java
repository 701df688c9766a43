/*
 * Deletes one blocked message on the server by posting its id, with the session cookie, as a
 * URL-encoded form. doInBackground returns the first entry of the reply's list array as a
 * RequestResult, or null on an empty reply or any exception. onPostExecute either lets the
 * optional IDelBlockMsg listener handle that result or, without one, finishes the calling Activity
 * on success and shows a toast. The progress dialog from onPreExecute is dismissed last.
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
 * 차단 메시지 삭제 
 */
public class DelBlockMsgTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private BlockMsg blockMsg;
	/**
	 * Optional listener. When it is null, onPostExecute acts on the context itself, which must
	 * then be an Activity.
	 */
	private IDelBlockMsg iDelCompleteListener;
	
	/**
	 * blockMsg must be non-null because doInBackground reads its id. A null value throws there and
	 * ends as a null result through the catch.
	 */
	public DelBlockMsgTask(Context context, BlockMsg blockMsg,
				IDelBlockMsg iDelCompleteListener) {
		this.context = context;
		this.blockMsg = blockMsg;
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
    		// The endpoint path is the argument of the base_url format string resource.
    		String url = context.getString(R.string.base_url, "/mobile/blockMsg/del.do");
			HttpPost postRequest = new HttpPost(url);
			postRequest.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // Only the message id is sent, under the field name id.
	        params.add(new BasicNameValuePair("id", String.valueOf(blockMsg.getId())));
			LogUtil.d("aa", "차단 메시지 삭제 url=" + url
					+ "?id=" + blockMsg.getId());
	        postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "차단 메시지 삭제 결과=" + body);
				if (body == null || body.equals("")) {
					return null;
				}
				// The reply must be a JSON object with a list array. Its first element becomes the
				// result, and an empty array falls through to null.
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
			// Releases the client's connections on success, early return and exception alike.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// A null result shows the failure toast, or goes to the listener as a failure.
		if (result != null) {
			// Without a listener, status "0" sets RESULT_OK, finishes the Activity and shows the
			// success toast, and other statuses show the failure toast. With a listener, no toast
			// is shown and the listener decides what to do.
			if (iDelCompleteListener == null) {
				if ("0".equals(result.get_STATUS())) {
					((Activity) context).setResult(Activity.RESULT_OK);
					((Activity) context).finish();
					ToastUtil.show(context, context.getString(R.string.del_success_msg));
				} else {
					ToastUtil.show(context, context.getString(R.string.del_fail_msg));
				}
			} else {
				iDelCompleteListener.onDelBlockMsg(result);
			}
		} else if (iDelCompleteListener == null) {
			ToastUtil.show(context, context.getString(R.string.del_fail_msg));
		} else {
			iDelCompleteListener.onDelBlockMsg(null);
		}
		// Any exception thrown by dismiss is swallowed so that it cannot escape the UI callback.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	public interface IDelBlockMsg {
		public void onDelBlockMsg(RequestResult result);
	}
}
