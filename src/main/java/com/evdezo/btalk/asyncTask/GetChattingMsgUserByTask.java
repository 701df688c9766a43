/*
 * Queries chat messages per member from the server in the background and hands them to a listener.
 * doInBackground posts del_fl and chatting_room_id every time, and adds room_type, id, member_id
 * and view_mode only when each is positive. It maps the reply's "list" array to ChattingMsg
 * objects in the order the server sent them. Unlike the paged message query, it sends no paging
 * values and does not reverse the list. onPostExecute gives the listener that list, or null on any
 * failure.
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
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.SearchChattingMsg;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChattingMsgUserByTask extends
AsyncTask<Void, Void, ArrayList<ChattingMsg>> {

	private Context context;
	private String order_by = "";
	/**
	 * Replaced by the constructor argument; a null search makes doInBackground throw inside its
	 * try and return null.
	 */
	private SearchChattingMsg search = new SearchChattingMsg();
	private IGetChattingMsgUserByListener receivedListener;
	private CustomProgressDialog progressDialog;
	
	public GetChattingMsgUserByTask(Context context, SearchChattingMsg search, IGetChattingMsgUserByListener receivedListener) {
		super();
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
	}

	public GetChattingMsgUserByTask(Context context, SearchChattingMsg search, IGetChattingMsgUserByListener receivedListener, String order_by) {
		super();
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
		this.order_by = order_by;	
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<ChattingMsg> doInBackground(Void... params) {

		// Created before the try, so the finally block below can always shut it down without a
		// null check.
		HttpClient httpclient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,"/mobile/chatting/searchMsgUserBy.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<BasicNameValuePair> infoData = new ArrayList<BasicNameValuePair>();
			
			// del_fl is sent unconditionally; the other filters depend on their values.
			infoData.add(new BasicNameValuePair("del_fl",  search.getDel_fl()));
			
			if (search.getRoom_type() > 0) {
				infoData.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			}
			
			// chatting_room_id is always sent, including 0.
			infoData.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
			
			// Zero counts as "not set" for id, member_id and view_mode, so only positive values
			// are sent.
			if (search.getId() > 0) {
				infoData.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
			}
			if (search.getMember_id() > 0) {
				infoData.add(new BasicNameValuePair("member_id", String.valueOf(search.getMember_id())));
			}
			
			if (search.getRoom_type() > 0) {
				infoData.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			}
			
			if (search.getView_mode() > 0) {
				infoData.add(new BasicNameValuePair("view_mode", String.valueOf(search.getView_mode())));
			}
			
			// Debug log of some request values, built by hand; it is not the posted body.
			LogUtil.d("aa", "멤버별 채팅메시지 조회 url=" + url
					+ "?del_fl=" + search.getDel_fl()
					
					+ "&id=" + search.getId()
					
					+ "&chatting_room_id="
					+ search.getChatting_room_id()
					
					+ "&room_type="
					+ search.getRoom_type() 
					
					
					+ "&room_type="
					+ String.valueOf(search.getRoom_type()) 
					
					+ "&view_mode="
					+ String.valueOf(search.getView_mode()
					+ "&member_id="
					+ String.valueOf(search.getMember_id())));
			
			httpPost.setEntity(new UrlEncodedFormEntity(infoData, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); 
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String jsonResult = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "멤버별 채팅메시지 조회 결과=" + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// A reply without a "list" array throws here and ends in the catch, giving
					// null.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					ArrayList<ChattingMsg> list = new ArrayList<ChattingMsg>();

					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingMsg>>() {
					}.getType());
					// Returned in the server's order, with no reversal.
					return list;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections after success or failure.
			httpclient.getConnectionManager().shutdown();
		}
		// Null covers exceptions, a missing entity and an empty body.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ChattingMsg> array) {
		super.onPostExecute(array);
		if (receivedListener != null) {
			// The listener is called before the dialog is dismissed, and any exception thrown by
			// dismiss is ignored.
			receivedListener.onGetChattingMsgUserBy(array);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * The callback gets null on failure, and an empty list when the server's "list" array is
	 * empty.
	 */
	public interface IGetChattingMsgUserByListener {

		public void onGetChattingMsgUserBy(ArrayList<ChattingMsg> array);
	}

}
