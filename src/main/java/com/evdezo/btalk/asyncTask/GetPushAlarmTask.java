/*
 * Fetches push alarms from the server on a background thread and hands them to a listener on the
 * UI thread. The caller's SearchPushAlarm decides which form fields go into a URL-encoded POST,
 * which carries the stored session cookie. The "list" array of the JSON reply is mapped to
 * PushAlarm objects with Gson. onPostExecute passes that list to IGetPushAlarmListener, or null
 * when the request, the reply or the parsing fails.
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
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.SearchPushAlarm;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPushAlarmTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>>{
	
	private Context context;
	
	/**
	 * Both constructors overwrite this default with the caller's object, so a null search leads to
	 * a NullPointerException inside doInBackground; it is caught there and the listener gets null.
	 */
	private SearchPushAlarm search = new SearchPushAlarm();
	
	private IGetPushAlarmListener receivedListener;
	
	private CustomProgressDialog progressDialog;

	private String order_by = "";
	
	public GetPushAlarmTask(Context context, SearchPushAlarm search, IGetPushAlarmListener receivedListener) {
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
	}

	public GetPushAlarmTask(Context context, SearchPushAlarm search, IGetPushAlarmListener receivedListener, String order_by) {
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
		this.order_by = order_by;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	/**
	 * Posts the search filters and parses the reply. For paging, first_id is sent only while
	 * isNewRefreshing is true and last_id only while it is false, so at most one cursor is posted.
	 * For example, newRefreshing=true, first_id=120, last_id=80 posts first_id=120 and no last_id.
	 */
	@Override
	protected ArrayList<PushAlarm> doInBackground(Void... params) {
		// Created before the try so the finally block can shut its connection manager down after
		// every attempt, whether it succeeded or threw.
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarm.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			
			//삭제구분
			list.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
			// user_id, id and limit are posted only when positive, so 0 means no filter; del_fl
			// and test_fl are added whatever their value.
			if(search.getUser_id() > 0) list.add(new BasicNameValuePair("user_id", String.valueOf(search.getUser_id())));
			//SEQ (0보다 크면 seq로 조회)
			if(search.getId() > 0)
				list.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
			//TEST 유저 포함 구분
			list.add(new BasicNameValuePair("test_fl", search.getTest_fl()));
			//키워드
			if(search.getKeyword() != null && !search.getKeyword().equals(""))
				list.add(new BasicNameValuePair("keyword", search.getKeyword()));
			
			//새로고침
			if(search.isNewRefreshing() && search.getFirst_id() > 0)
				list.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
			//다음글 읽기
			if(!search.isNewRefreshing() && search.getLast_id() > 0)
				list.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
			
			//limit 0보다 크면 적용
			if(search.getLimit() > 0)
				list.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
			// offset is posted on every request, including 0.
			list.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));
			
			// The log shows only del_fl and id in query form; the real parameters travel in the
			// POST body.
			LogUtil.d("aa", "푸시알림 조회 url=" + url + "?del_fl=" + search.getDel_fl() + "&id=" + search.getId());
			// The explicit UTF-8 charset encodes non-Latin keyword text as UTF-8 percent escapes
			// instead of the library's ISO-8859-1 default.
			post.setEntity(new UrlEncodedFormEntity(list, "UTF-8"));
			// The timeouts must be set on the client params before execute to take effect for this
			// request.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = client.execute(post);
			HttpEntity httpEntity = httpResponse.getEntity();
			if(httpEntity != null) {

				String response = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "푸시알림 조회 결과="+response);
				if(response != null && !response.equals("")) {
					JSONObject jResObj = new JSONObject(response);
					// getJSONArray throws if "list" is missing or not an array; that is caught
					// below and yields null, while an empty array yields an empty list.
					JSONArray jArrList = jResObj.getJSONArray("list");
					ArrayList<PushAlarm> list2 = new ArrayList<PushAlarm>();
					// Gson builds List types as ArrayList, so assigning the result to an ArrayList
					// holds at runtime.
					list2 = new Gson().fromJson(jArrList.toString(), new TypeToken<List<PushAlarm>>(){}.getType());
					return list2;
				}
			}
			
		}catch(Exception e) {
			// Errors are only printed, never rethrown; the method then falls through to return
			// null.
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}
	
	/**
	 * Runs on the UI thread with the value from doInBackground, so the listener must handle null
	 * as the failure case.
	 */
	@Override
	protected void onPostExecute(ArrayList<PushAlarm> result) {
		super.onPostExecute(result);
		
		if(receivedListener != null)
			receivedListener.onGetPushAlarm(result);
		
		if(progressDialog != null){
			try {
				progressDialog.dismiss();
			}catch(Exception ee){}
		}
	}
	
	/**
	 * The result is null when the request threw, the entity was missing, the body was empty or the
	 * JSON could not be parsed.
	 */
	public interface IGetPushAlarmListener{
		public void onGetPushAlarm(ArrayList<PushAlarm> result);
	}

}
