/*
 * Loads one page of chat messages for a room in the background and passes them to a listener,
 * together with an isMoveBottom flag given at construction. doInBackground sends del_fl and
 * chatting_room_id every time, plus optional filters and paging values taken from the
 * SearchChattingMsg. The isNewRefreshing setting decides whether first_id or last_id bounds the
 * page. The reply's "list" array is mapped to ChattingMsg objects, reversed from the server's
 * order, and handed to onPostExecute, which gets null on any failure.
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
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChattingMsgTask extends
AsyncTask<Void, Void, ArrayList<ChattingMsg>> {

	private Context context;
	private String order_by = "";
	private SearchChattingMsg search = new SearchChattingMsg();
	private IGetChattingMsgListener receivedListener;
	/**
	 * Not used in the request; it is only passed back to the listener unchanged, and stays false
	 * unless the second constructor sets it.
	 */
	private boolean isMoveBottom = false;
	private CustomProgressDialog progressDialog;

	/**
	 * Leaves isMoveBottom false. The request's order_by parameter comes from search.getOrder_by(),
	 * not from the order_by argument.
	 */
	public GetChattingMsgTask(Context context, SearchChattingMsg search, IGetChattingMsgListener receivedListener, String order_by) {
		super();
		this.context = context;
		this.search = search;
		this.receivedListener = receivedListener;
		this.order_by = order_by;
		
		
	}

	public GetChattingMsgTask(Context context, SearchChattingMsg search, boolean isMoveBottom, IGetChattingMsgListener receivedListener) {
		super();
		this.context = context;
		this.search = search;
		this.isMoveBottom = isMoveBottom;
		this.receivedListener = receivedListener;
	}

	


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected ArrayList<ChattingMsg> doInBackground(Void... params) {

		HttpClient httpclient = null;
		try {
			httpclient = new DefaultHttpClient();
			String url = context.getString(R.string.base_url,"/mobile/chatting/searchMsg.do");
			HttpPost httpPost = new HttpPost(url);
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<BasicNameValuePair> infoData = new ArrayList<BasicNameValuePair>();
			
			// del_fl is sent unconditionally, even when the other filters are absent.
			infoData.add(new BasicNameValuePair("del_fl",  search.getDel_fl()));
			
			if (search.getRoom_type() > 0) {
				infoData.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			}
			
			// The room id is always sent, including 0, unlike the positive-only filters around it.
			infoData.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
			
			if (search.getId() > 0) {
				infoData.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
			}
			if (search.getMember_id() > 0) {
				infoData.add(new BasicNameValuePair("member_id", String.valueOf(search.getMember_id())));
			}
			
			// Exactly one paging bound is chosen. For example, with isNewRefreshing true and
			// first_id 120, the request sends first_id=120 and no last_id; with it false and
			// last_id 80, it sends last_id=80 only.
			if (search.isNewRefreshing() && search.getFirst_id() > 0) {
				infoData.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
			}
			
			if (!search.isNewRefreshing() && search.getLast_id() > 0) {
				infoData.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
			}
			
			// limit is sent only when positive, but offset is always sent, so an offset of 0 is
			// still transmitted.
			if (search.getLimit() > 0) {
				infoData.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
			}
			
			infoData.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));
			
			if (search.getRoom_type() > 0) {
				infoData.add(new BasicNameValuePair("room_type", String.valueOf(search.getRoom_type())));
			}
			
			if (search.getView_mode() > 0) {
				infoData.add(new BasicNameValuePair("view_mode", String.valueOf(search.getView_mode())));
			}
			
			// An empty order_by string is still sent; only null leaves it out.
			if (search.getOrder_by() != null) {
				infoData.add(new BasicNameValuePair("order_by", search.getOrder_by()));
			}
			
			// Debug log of some request values, built by hand; it does not show what is actually
			// posted.
			LogUtil.d("aa", "채팅메시지 조회 url=" + url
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
			
			// UTF-8 form encoding keeps non-ASCII filter values intact.
			httpPost.setEntity(new UrlEncodedFormEntity(infoData, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); 
			HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String jsonResult = EntityUtils.toString(httpEntity);
				LogUtil.d("aa", "채팅메시지 조회 결과=" + jsonResult);
				if (jsonResult != null && !jsonResult.equals("")) {
					JSONObject jsonObject = new JSONObject(jsonResult);
					// A reply without a "list" array throws here and ends in the catch, giving
					// null.
					JSONArray jsonArray = jsonObject.getJSONArray("list");
					ArrayList<ChattingMsg> list = new ArrayList<ChattingMsg>();

					Gson gson = new Gson();
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<ChattingMsg>>() {
					}.getType());
					// Reverses the list in place, so the listener gets the server's order
					// backwards.
					Collections.reverse(list);
					return list;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpclient != null) {
				httpclient.getConnectionManager().shutdown();
			}
		}
		// Returned after an exception, a missing entity or an empty body.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<ChattingMsg> array) {
		super.onPostExecute(array);
		if (receivedListener != null) {
			// isMoveBottom is forwarded exactly as it was given to the constructor.
			receivedListener.onGetChattingMsg(array, isMoveBottom);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			}
			catch (Exception e) {}
		}
	}

	/**
	 * The array argument is null when the request or parsing failed.
	 */
	public interface IGetChattingMsgListener {

		public void onGetChattingMsg(ArrayList<ChattingMsg> array, boolean isMoveBottom);
	}

}
