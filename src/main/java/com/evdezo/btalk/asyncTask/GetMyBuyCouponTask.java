/*
 * Sends coupon search filters taken from a Coupon as a form POST and returns the matching coupons
 * through a callback. onPreExecute shows a progress dialog on the UI thread. doInBackground runs
 * the request with the stored session cookie and maps the response's "list" array to Coupon
 * objects with Gson. onPostExecute hands the result to the listener and then dismisses the dialog.
 * A failure, an absent entity or an empty body all reach the listener as null, while an empty
 * "list" array reaches it as an empty list.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Coupon getter
 */
public class GetMyBuyCouponTask extends AsyncTask<Void, Void, ArrayList<Coupon>> {
	private Context context;
	/**
	 * Holds the filter values; only fields that are set are sent. A null coupon throws inside the
	 * try, so the task yields null.
	 */
	private Coupon coupon;
	private IGetMyBuyCoupon receivedListener = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Runs on the UI thread. coupons is null whenever the request or the parsing failed, so
	 * implementations must check for null.
	 */
	public interface IGetMyBuyCoupon {
		void onGetMyBuyCoupon(ArrayList<Coupon> coupons);
	}

	public GetMyBuyCouponTask(Context context, Coupon coupon, IGetMyBuyCoupon listener) {
		this.context = context;
		this.coupon = coupon;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// The dialog is shown before the background work starts, and onPostExecute is the only
		// place that dismisses it.
		this.progressDialog = CustomProgressDialog.show(this.context, "", "",
				true, true, null);
		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<Coupon> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {


			String url = this.context.getString(R.string.base_url,
					"/mobile/coupon/searchUserCoupon.do");

			HttpPost post = new HttpPost(url);

			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> parameter = new ArrayList<NameValuePair>();

			// An id of zero or below counts as unset and is left out; for example, user_id 0 sends
			// no user_id field.
			if (coupon.getUser_id() > 0)
				parameter.add(new BasicNameValuePair("user_id", String
						.valueOf(coupon.getUser_id())));

			// The getter's value is sent under the key my_storemenu_id.
			if (coupon.getStoremenu_id() != null && !coupon.getStoremenu_id().equals(""))
				parameter.add(new BasicNameValuePair("my_storemenu_id", coupon
						.getStoremenu_id()));
			if (coupon.getCoupon_st() != null && !coupon.getCoupon_st().equals(""))
				parameter.add(new BasicNameValuePair("coupon_st", coupon
						.getCoupon_st()));
			LogUtil.d("aa", "내 쿠폰 조회 url=" + url);
			// For example, user_id 7 and coupon_st "A" produce the UTF-8 form body
			// user_id=7&coupon_st=A.
			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(client.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "내 쿠폰 조회=" + result);
				
				if (result != null && !result.equals("")) {
					JSONObject resultJsonObject = new JSONObject(
							result);
					// getJSONArray throws if "list" is missing or is not an array, and the catch
					// turns that into a null result.
					JSONArray jsonArray = resultJsonObject
							.getJSONArray("list");

					ArrayList<Coupon> mCoupons = new ArrayList<Coupon>();

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// The anonymous TypeToken keeps the element type that erasure would drop, so
					// Gson builds Coupon objects.
					mCoupons = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Coupon>>() {
							}.getType());
					return mCoupons;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including the returns inside try and catch, so the client's
			// connections are always released.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Coupon> result) {
		super.onPostExecute(result);
		if (this.receivedListener != null)
			this.receivedListener.onGetMyBuyCoupon(result);

		if (this.progressDialog != null) {
			try {
				// Exceptions from dismiss are swallowed, so a dialog that cannot be removed does
				// not break the callback path.
				this.progressDialog.dismiss();
			} catch (Exception e){
			}
		}
	}

}
