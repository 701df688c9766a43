/*
 * Posts a coupon id and a new coupon_st value as a url-encoded form and hands the first
 * RequestResult of the reply to IUpdateCouponSt. onPreExecute shows a progress dialog,
 * doInBackground sends the request and parses the JSON, and onPostExecute calls the listener and
 * then dismisses the dialog. An exception, an empty body or an empty list array gives the listener
 * null.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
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

public class UpdateCouponStTask extends AsyncTask<Void,Void,RequestResult>{

	private long id;
	private String coupon_st;
	
	/**
	 * Optional callback; when it is null the result is dropped and only the dialog is dismissed.
	 */
	private IUpdateCouponSt iUpdateCouponSt;

	private CustomProgressDialog progressDialog;

	private Context context;



	public UpdateCouponStTask(Context context, long id, String coupon_st,
			IUpdateCouponSt iUpdateCouponSt) {
		
		this.context = context;
		this.id = id;
		this.coupon_st = coupon_st;
		this.iUpdateCouponSt = iUpdateCouponSt;
	}



	@Override
	protected void onPreExecute() {
		progressDialog =  CustomProgressDialog.show(context, "","",true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		try {
			
			// The client is created inside the try, so a failure while setting it up is also
			// caught and ends as null.
			HttpClient client = new DefaultHttpClient(); 

			String urlReq = context.getString(R.string.base_url,
					"/mobile/coupon/updateCouponSt.do");


			HttpPost httpPost = new HttpPost(urlReq); 
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// Both fields are always added; unlike the comment-read task, id is sent even when it
			// is zero or negative.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			//쿠폰 아이디
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));
			
			//쿠폰 상태
			nameValuePairs.add(new BasicNameValuePair("coupon_st", coupon_st));


			// Only the URL is logged, not the form values.
			LogUtil.d("aa", "쿠폰 상태 변경 url=" + urlReq);

			//엔코딩 utf-8로 엔코딩해서 보낸다.
			( httpPost ).setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8") ); 
			//key와 value값 배열형태로 넣으면 자동으로 넣을 수 있다.

			HttpParams params = client.getParams();
			// The connection and read timeouts reuse the login values from StaticValues.
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse responsePost = client.execute(httpPost);

			HttpEntity resEntity = responsePost.getEntity();        //결과값은 HttpEntity값으로 들어온다.


			//결과값이 들어왔으면
			if (resEntity != null)  {
				//결과 출력하여 확인
				String result = EntityUtils.toString(resEntity);

				LogUtil.d("aa", "쿠폰 상태 변경 결과="+result);

				if(( result == null ) || ( result.equals("") ))
				{
					return null;
				}

				// Only element 0 of the list array is used. A reply without a list throws and is
				// caught, so the task returns null.
				JSONArray jsonArray = new JSONObject(result).getJSONArray("list");

				RequestResult data;
				Gson gson = new Gson();

				if( jsonArray.length() > 0 )
				{
					data = gson.fromJson(jsonArray.get(0).toString(),RequestResult.class);
					return data;
				}
				else
				{
					return null;
				}
			}


		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if(iUpdateCouponSt != null){
			// Runs on the UI thread with the value returned from doInBackground, null included.
			iUpdateCouponSt.onUpdateCouponSt(result);
		}

		if( progressDialog != null )
		{
			try{
				// Exceptions from dismiss are ignored so onPostExecute always finishes.
				progressDialog.dismiss();
			}catch(Exception e){}
		}
		
	}

	public interface IUpdateCouponSt
	{
		public void onUpdateCouponSt(RequestResult requestResult);
	}

}
