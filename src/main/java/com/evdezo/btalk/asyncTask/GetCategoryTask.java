/*
 * Fetches categories, optionally filtered by id and by category_gb, and passes them to an
 * IGetCategory listener. doInBackground adds each filter only when it is positive and posts the
 * form with the session cookie. It parses the "list" array of the JSON reply into Category
 * objects. onPostExecute hands the list, or null on failure, to the listener. No dialog is shown,
 * so the dismiss step finds the field null and is skipped.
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
import com.evdezo.btalk.model.Category;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCategoryTask extends AsyncTask<Void, Void, ArrayList<Category>> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * A value of 0 or below in either field means that filter is not sent.
	 */
	private long id;
	private long category_gb;

	private IGetCategory receivedListener;

	public GetCategoryTask(Context context, long id, long category_gb, IGetCategory receivedListener) {
		this.context = context;
		this.id = id;
		this.category_gb = category_gb;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Category> doInBackground(Void... params) {

		// Each run owns its client, and the finally block shuts it down.
		HttpClient httpClient = new DefaultHttpClient();
		try{
			String url = context.getString(R.string.base_url, "/mobile/category/search.do"); // 카테고리 조회
			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// For example, id 0 and category_gb 2 send only category_gb=2, while both at 0 send an
			// empty form.
			if(id > 0)
				nameValuePairs.add(new BasicNameValuePair("id",id+""));
			if(category_gb > 0)
				nameValuePairs.add(new BasicNameValuePair("category_gb",category_gb+""));

			// Only id appears in the log, and category_gb is not shown.
			LogUtil.d("aa", "카테고리 조회 url=" + url + "?id=" + id);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Timeouts reuse the login limits and surface as exceptions that end in a null result.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "카테고리 조회 결과=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// A missing "list" array throws, and the catch turns that into a null result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<Category> infoList = new ArrayList<Category>();
					
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<Category>>(){}.getType());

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

		// The listener gets null when there is no entity, the body is empty or anything throws.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Category> result) {
		super.onPostExecute(result);

		if (receivedListener != null) {
			// Runs on the UI thread, so the listener can update views directly.
			receivedListener.onGetCategory(result);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	// 아래는 IGetCategory 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IGetCategory {
		public void onGetCategory(ArrayList<Category> categoryList);
	}
}
