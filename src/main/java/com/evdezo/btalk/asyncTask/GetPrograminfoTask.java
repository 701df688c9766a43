/*
 * Loads program information records from the server and reports them to a listener. Unlike the
 * filtered lookups, it takes no input model and posts an empty form with only the session cookie.
 * The progress dialog is shown in onPreExecute and dismissed in onPostExecute after the listener
 * has the result. That result is the Gson-parsed "list" array, or null after any exception,
 * missing entity or empty body.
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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Programinfo;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPrograminfoTask extends AsyncTask<Void, Void, ArrayList<Programinfo>> {
	private Context context;
	private IGetPrograminfoListener receivedListener = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Receives null whenever the request or the JSON parsing failed.
	 */
	public interface IGetPrograminfoListener {
		void onGetPrograminfo(ArrayList<Programinfo> programinfos);
	}

	public GetPrograminfoTask(Context context, IGetPrograminfoListener listener) {
		this.context = context;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = CustomProgressDialog.show(this.context, "", "",
				true, true, null);
		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<Programinfo> doInBackground(Void... params) {
		HttpClient client = null;
		try {

			// The client is assigned inside the try, which is why the finally block checks it for
			// null.
			client = new DefaultHttpClient();

			// The path is substituted into the base_url string resource to form the full address.
			String url = this.context.getString(R.string.base_url, "/mobile/programinfo/search.do");

			HttpPost post = new HttpPost(url);

			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// The request carries no parameters; an empty form body is sent.
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			LogUtil.d("aa", "프로그램정보  조회 url=" + url);

			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			// These timeouts are applied to the client params before execute is called.
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(client.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "프로그램정보 조회 결과=" + result);
				
				// An empty or null body falls through to the trailing return null.
				if (result != null && !result.equals("")) {
					JSONObject resultJsonObject = new JSONObject(
							result);
					// A missing "list" key throws, and the catch turns that into a null result.
					JSONArray jsonArray = resultJsonObject
							.getJSONArray("list");

					ArrayList<Programinfo> programinfos = new ArrayList<Programinfo>();

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// The TypeToken carries the generic element type, so Gson returns Programinfo
					// objects.
					programinfos = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Programinfo>>() {
							}.getType());
					return programinfos;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The connections are released whether the request succeeded, failed or never started.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
			
		
	}

	@Override
	protected void onPostExecute(ArrayList<Programinfo> result) {
		super.onPostExecute(result);
		// A null listener drops the result, but the dialog is still dismissed below.
		if (this.receivedListener != null)
			this.receivedListener.onGetPrograminfo(result);

		if (this.progressDialog != null) {
			try {
				// Exceptions from dismiss are swallowed so that the task finishes quietly.
				this.progressDialog.dismiss();
			} catch (Exception e){
			}
		}
	}

}
