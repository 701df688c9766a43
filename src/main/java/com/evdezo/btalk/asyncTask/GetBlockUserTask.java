/*
 * Looks up the users blocked in one chat room and hands them to an IGetBlockUser listener. A
 * progress dialog is shown first. doInBackground posts chattingroom_id with the session cookie and
 * maps the "list" array of the JSON reply to User objects. onPostExecute delivers that list, or
 * null when any step fails, and then closes the dialog.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlockUserTask extends AsyncTask<Void, Void, ArrayList<User>> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * Always sent, with no check on its value, so even 0 is sent as "0".
	 */
	private long chattingroom_id;
	

	private IGetBlockUser receivedListener;

	public GetBlockUserTask(Context context, long chattingroom_id, IGetBlockUser receivedListener) {
		this.context = context;
		this.chattingroom_id = chattingroom_id;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Stays up until onPostExecute runs, after the listener call.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {

		// A fresh client per run, whose connection manager is shut down in the finally block.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/blockUser/search.do"); // 차단 사용자 조회
			HttpPost httpPost = new HttpPost(url);

			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// The long is sent as a decimal string, so room 305 is sent as "305".
			nameValuePairs.add(new BasicNameValuePair("chattingroom_id",chattingroom_id+""));

			LogUtil.d("aa", "차단상대 조회 url=" + url);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// A connect or read timeout throws and is handled like any other failure.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "차단상대 조회=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// A reply without a "list" array throws and ends as a null result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<User> infoList = new ArrayList<User>();
					
					// Gson creates an ArrayList for a List type, so the assignment to ArrayList
					// holds.
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<User>>(){}.getType());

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

		// Reached when there is no entity, the body is empty or anything throws.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);

		// 여기서 호출하는 놈에게 결과값을 넘겨줌.
		if (receivedListener != null) {
			receivedListener.onGetBlockUser(result);
		}

		if (progressDialog != null) {
			// Exceptions from dismiss are swallowed after the listener has already been called.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	// 아래는 IGetBlockUser 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IGetBlockUser {
		public void onGetBlockUser(ArrayList<User> result);
	}
}
