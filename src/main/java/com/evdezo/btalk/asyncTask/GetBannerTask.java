/*
 * Fetches the banners that match the filters held in a Banner object and delivers them to an
 * IGetBanner listener. doInBackground builds a form from the banner's fields, adding optional
 * filters only when they are set. It posts the form with the session cookie and parses the "list"
 * array of the reply into Banner objects. onPostExecute hands that list, or null on any failure,
 * to the listener. No progress dialog is shown, so the dismiss step finds the field null and does
 * nothing.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Banner;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.StringUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBannerTask extends AsyncTask<Void, Void, ArrayList<Banner>> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * Serves only as a holder for filters, and its fields decide which parameters go into the
	 * request.
	 */
	private Banner banner;
	

	private IGetBanner receivedListener;

	public GetBannerTask(Context context, Banner banner, IGetBanner receivedListener) {
		this.context = context;
		this.banner = banner;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Banner> doInBackground(Void... params) {

		// A new client per run, shut down in the finally block whether the request succeeds or
		// throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/banner/search.do"); // 배너 조회
			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// del_fl is always sent. The other three filters are added only when set, so an unset
			// filter is left out of the request rather than sent blank.
			nameValuePairs.add(new BasicNameValuePair("del_fl", banner.getDel_fl()));
            if(!StringUtil.isEmpty(banner.getMain_fl()))
			    nameValuePairs.add(new BasicNameValuePair("main_fl", banner.getMain_fl()));
			// A user_id of 0 or below counts as unset: 0 sends no user_id, while 42 sends "42".
			if(banner.getUser_id() > 0)
				nameValuePairs.add(new BasicNameValuePair("user_id", banner.getUser_id()+""));
			if(!StringUtil.isEmpty(banner.getBanner_type()))
				nameValuePairs.add(new BasicNameValuePair("banner_type", banner.getBanner_type()+""));

			LogUtil.d("aa", "배너 조회 url=" + url);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// A timeout on connect or read throws, and the catch turns it into a null result.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "배너 조회 결과=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// A reply without a "list" array throws and ends as a null result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<Banner> infoList = new ArrayList<Banner>();
					
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<Banner>>(){}.getType());

					return infoList;
				} else{
					// 서버 연결 오류
				}
			}
		} catch(Exception ex) {
			ex.printStackTrace();
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		// The listener gets null when there is no entity, the body is empty, or anything in the
		// request or the parsing throws.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Banner> result) {
		super.onPostExecute(result);

		// 여기서 호출하는 놈에게 결과값을 넘겨줌.
		if (receivedListener != null) {
			// Runs on the UI thread, so the listener may update views directly.
			receivedListener.onGetBanner(result);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	// 아래는 IGetBanner 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IGetBanner {
		public void onGetBanner(ArrayList<Banner> result);
	}
}
