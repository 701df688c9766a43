/*
 * Fetches the authority list for one group and user in the background and hands it to a listener.
 * onPreExecute shows a progress dialog on the UI thread. doInBackground posts group_id and id as a
 * form, with the stored session cookie, and turns the "list" array of the JSON reply into
 * Authority objects. onPostExecute passes that list, or null on any failure, to the listener and
 * then closes the dialog.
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
import com.evdezo.btalk.model.Authority;
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAuthorityListTask extends AsyncTask<Void, Void, ArrayList<Authority>> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * These defaults are replaced by whatever the constructor receives, including null.
	 */
	private Group group = new Group();
	private User item = new User();

	private IAuthorityReceivedListener receivedListener;

	public GetAuthorityListTask(Context context, Group group, User item, IAuthorityReceivedListener receivedListener) {
		this.context = context;
		this.group = group;
		this.item = item;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		// Shown before the request starts and closed only in onPostExecute.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<Authority> doInBackground(Void... params) {

		// Each run gets its own client, and the finally block shuts its connection manager down so
		// no connection outlives the task.
		HttpClient httpClient = new DefaultHttpClient();
		try{
			String url = context.getString(R.string.base_url, "/mobile/authority/search.do"); // 권한 조회
			HttpPost httpPost = new HttpPost(url);

			// The cookie saved in preferences carries the session, so the server treats the
			// request as coming from the signed-in user.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// REQUEST 파라메터
			List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
			// Ids are sent as decimal strings, so a group id of 12 becomes "12". A null group or
			// user throws here, and the catch turns that into a null result.
			nameValuePairs.add(new BasicNameValuePair("group_id",group.getId()+""));
			nameValuePairs.add(new BasicNameValuePair("id",item.getId()+""));

			LogUtil.d("aa", "권한 조회 url=" + url);

			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

			// Connect and read timeouts reuse the login limits. A timeout throws and is handled
			// like any other failure.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();

			if(entity != null) {
				String entityResultString = EntityUtils.toString(entity);

				LogUtil.d("aa", "권한 조회 결과=" + entityResultString);

				if(entityResultString !=null && !entityResultString.equals("")){
					// 성공 -> JSON으로 받기
					JSONObject jsonResult = new JSONObject(entityResultString);
					// A reply without a "list" array throws, and the catch turns that into a null
					// result.
					JSONArray dataArray = jsonResult.getJSONArray("list");

					ArrayList<Authority> infoList = new ArrayList<Authority>();

					// Gson builds an ArrayList for a List type, so the result fits the declared
					// ArrayList.
					infoList = new Gson().fromJson(dataArray.toString(), new TypeToken<List<Authority>>(){}.getType());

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

		// Returned when the entity is missing, the body is empty or anything throws, so listeners
		// must handle null.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Authority> result) {
		super.onPostExecute(result);

		// The listener runs before the dialog is closed. Errors from dismiss are swallowed and
		// never reach the caller.
		if (receivedListener != null) {
			receivedListener.OnReceived(result);
		}

		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public IAuthorityReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * A listener set here is used only if it is set before onPostExecute runs.
	 */
	public void setReceivedListener(IAuthorityReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}


	// 아래는 IAuthorityReceivedListener 정의. 별도의 파일로 빼서 정의할 수 있지만 편의상 이곳에 정의
	public interface IAuthorityReceivedListener {
		public void OnReceived(ArrayList<Authority> authority);
	}
}
