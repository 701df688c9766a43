/*
 * Adds users to a chatting room. It posts the room id and a comma-joined list of the users' friend
 * ids as a URL-encoded form, then maps the first entry of the reply's "list" array to a
 * RequestResult. A progress dialog is shown in onPreExecute, and the request runs in
 * doInBackground. onPostExecute hands the listener both the result and the same user list, then
 * dismisses the dialog. Any exception, an empty body or an empty list yields a null result.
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
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 채팅멤버 초대 비동기테스크
 */
public class AddChattingMemberTask extends AsyncTask<Void, Void, RequestResult> {

	private CustomProgressDialog progressDialog;
	private Context context;

	private IAddChattingMemberListener iAddChattingMemberListener;
	private long chatting_room_id;
	/**
	 * Users to add; only getFriend_id is read from each entry, the list must not be null, and it
	 * is passed back unchanged to the listener.
	 */
	private ArrayList<User> userList;

	public AddChattingMemberTask(Context context, long chatting_room_id, ArrayList<User> userList, IAddChattingMemberListener iAddChattingMemberListener) {
		this.context = context;
		this.chatting_room_id = chatting_room_id;
		this.userList = userList;
		this.iAddChattingMemberListener = iAddChattingMemberListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {

		// Created before the try so the finally block can always shut it down.
		HttpClient httpClient = new DefaultHttpClient();
		try {


			String strUrl = context.getString(R.string.base_url, "/mobile/chatting/addMember.do");
			HttpPost httpPost = new HttpPost(strUrl);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> pairs = new ArrayList<NameValuePair>();

			pairs.add(new BasicNameValuePair("chatting_room_id", String.valueOf(chatting_room_id)));

			// For friend ids 7, 12 and 30 this builds "7,12,30", with a comma before every id
			// after the first. An empty list sends an empty user_id.
			String user_ids = "";
			for (int i=0; i<userList.size(); i++) {
				if ( i > 0 ) {
					user_ids += ",";
				}
				user_ids += userList.get(i).getFriend_id();
			}
			pairs.add(new BasicNameValuePair("user_id", user_ids));

			// Logs the parameters as a query string for reading only; the request itself sends
			// them in the form body.
			LogUtil.d("aa", "채팅멤버 추가 url=" +strUrl +"?chatting_room_id=" +chatting_room_id +"&user_id=" +user_ids);

			httpPost.setEntity(new UrlEncodedFormEntity(pairs, "UTF-8"));


			// Timeouts reuse the login constants and must be set before execute.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);


			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();

			if (entity != null) {
				String result = EntityUtils.toString(entity);

				LogUtil.d("aa", "채팅멤버 추가 결과="+result);

				if (result != null && !result.equals("")) {


					JSONObject object = new JSONObject(result);
					// A missing "list" key throws and gives null; only element 0 is mapped.
					JSONArray jsonArray = object.getJSONArray("list");

					RequestResult requestResult = null;
					Gson gson = new Gson();

					if ( jsonArray.length() > 0 ) {
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					}

					return requestResult;
				}
			}

		} catch ( Exception e ) {
			e.printStackTrace();
		} finally {
			// Releases the client's connections whether the request succeeded or threw.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if ( iAddChattingMemberListener != null )
			iAddChattingMemberListener.onAddChattingMember(result, userList);
		if ( progressDialog != null ) {
			try {
				progressDialog.dismiss();
			} catch ( Exception e ) {

			}
		}
	}


	/**
	 * Callback run on the UI thread from onPostExecute.
	 */
	public interface IAddChattingMemberListener {
		public void onAddChattingMember(RequestResult result, ArrayList<User> userList);
	}
}
