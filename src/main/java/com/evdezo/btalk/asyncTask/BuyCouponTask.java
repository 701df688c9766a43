/*
 * Buys a coupon by posting its id as a URL-encoded form, with the stored session cookie, to the
 * coupon purchase endpoint. onPreExecute shows a progress dialog, doInBackground sends the request
 * and maps the first entry of the reply's list array to a RequestResult, and onPostExecute passes
 * that result, possibly null, to the IBuyCoupon callback before dismissing the dialog. All
 * handling of success or failure is left to the callback.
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
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 쿠폰 구입 
 */
public class BuyCouponTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private Coupon coupon;
	/**
	 * Optional callback. When it is null, the result is dropped and only the dialog is closed.
	 */
	private IBuyCoupon iBuyCoupon;

	public BuyCouponTask(Context context, Coupon coupon, 
			IBuyCoupon iBuyCoupon) {
		this.context = context;
		this.coupon = coupon;
		this.iBuyCoupon = iBuyCoupon;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		// Declared outside the try so that the finally block can reach it. It stays null only if
		// constructing DefaultHttpClient throws, which is why shutdown is guarded.
		HttpClient client = null;
		try {
            client = new DefaultHttpClient();
    		String url = context.getString(R.string.base_url, "/mobile/coupon/buy.do");
			HttpPost postRequest = new HttpPost(url);
			postRequest.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> params = new ArrayList<NameValuePair>();
            // The only form field is coupon_id, taken from coupon.getId() and sent UTF-8 encoded.
            params.add(new BasicNameValuePair("coupon_id", String.valueOf(coupon.getId())));
			LogUtil.d("aa", "쿠폰 구입 url=" + url);
			
            postRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "쿠폰 구입 결과=" + body);
				if (body == null || body.equals("")) {
					return null;
				}
				// Only the first element of list is used. An empty array, an empty body or any
				// exception all produce null.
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
			if (client != null) {
				// Shutting down the connection manager releases the client's connections whether
				// the request returned normally, returned early or threw.
				client.getConnectionManager().shutdown();
			}
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The callback receives null for every failure case, so an implementation must null-check
		// before reading the status.
		if (iBuyCoupon != null) {
			iBuyCoupon.onBuyCoupon(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

	public interface IBuyCoupon {
		public void onBuyCoupon(RequestResult result);
	}
}
