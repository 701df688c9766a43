/*
 * Requests the list of blocked messages and returns it to an IGetBlockMsg listener. The request
 * carries no parameters of its own, so the session cookie is the only thing that ties it to the
 * user. A progress dialog covers the call. The "list" array of the JSON reply is parsed into
 * BlockMsg objects, and the listener receives that list, or null on any failure, before the dialog
 * closes.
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
import com.evdezo.btalk.model.BlockMsg;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetBlockMsgTask extends AsyncTask<Void, Void, ArrayList<BlockMsg>> {

	private CustomProgressDialog progressDialog;
	private Context context;



	private IGetBlockMsg receivedListener;

	public GetBlockMsgTask(Context context, IGetBlockMsg receivedListener) {
		this.context = context;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before doInBackground starts, and closed only in onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<BlockMsg> doInBackground(Void... params) {

		// Each run gets its own client, released in the finally block.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url, "/mobile/blockMsg/search.do"); // 차단 메시지 조회
			HttpPost httpPost = new HttpPost(url);

			// Without a session cookie the server has nothing else in this request to identify the
			// user.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();

			LogUtil.d("aa", "차단 메시지 조회 url=" + url);

			// The form has no fields, so the POST body is empty apart from encoding.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "차단 메시지 조회=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// Throws when the reply lacks a "list" array, and the catch turns that into a
					// null result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<BlockMsg> infoList = new ArrayList<BlockMsg>();
					
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<BlockMsg>>(){}.getType());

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

		// The listener gets null when the entity is missing, the body is empty or anything throws.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<BlockMsg> result) {
		super.onPostExecute(result);

		// 여기서 호출하는 놈에게 결과값을 넘겨줌.
		if (receivedListener != null) {
			// The listener is called before the dialog is dismissed.
			receivedListener.onGetBlockMsg(result);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}


	// 아래는 IGetBlockMsg 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IGetBlockMsg {
		public void onGetBlockMsg(ArrayList<BlockMsg> result);
	}
}
