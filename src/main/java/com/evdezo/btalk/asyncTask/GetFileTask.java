/*
 * Fetches the file records attached to one table row from the server on a background thread and
 * hands them to a listener on the UI thread. The caller builds a File whose del_fl, tb_nm and
 * tb_id act as the filter, passes it to the constructor and calls execute. doInBackground posts
 * those three values as a form with the stored cookie and turns the reply's "list" array into File
 * objects with Gson. onPostExecute forwards the result, which is null after any exception, a
 * missing entity or an empty body.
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
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetFileTask extends AsyncTask<Void, Void, ArrayList<File>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Used only as a query template: its del_fl, tb_nm and tb_id become request parameters and
	 * nothing else of it is read.
	 */
	private File file;
	private IGetFile receivedListener;
	
	public GetFileTask(Context context,File file,IGetFile receivedListener){
		this.context = context;
		this.file = file;
		this.receivedListener = receivedListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<File> doInBackground(Void... params) {
		// A new client is made for each run, and the finally block shuts down its connection
		// manager on every path, including the early return of the parsed list.
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/file/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", file.getDel_fl()));
			nameValuePairs.add(new BasicNameValuePair("tb_nm", file.getTb_nm()));
			// tb_id is converted with String.valueOf, so its value is sent as its decimal text in
			// the form body.
			nameValuePairs.add(new BasicNameValuePair("tb_id", String.valueOf(file.getTb_id())));
			
			LogUtil.d("aa", "파일 조회 url="+url+"?del_fl="+file.getDel_fl()+"&tb_nm="+file.getTb_nm()+"&tb_id="+file.getTb_id());
			
			
			// The pairs are URL-encoded as UTF-8, so non-ASCII filter values reach the server
			// intact.
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "파일 조회 결과="+res);
				// An empty body falls through to return null, so the listener receives the same
				// value as for a network or parse failure.
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					// getJSONArray throws if the reply has no "list" key or it is not an array,
					// and the catch below turns that into null. A reply of {"list":[]} instead
					// yields an empty list.
					JSONArray array = object.getJSONArray("list");
					ArrayList<File> list = new ArrayList<File>();
					list = new Gson().fromJson(array.toString(), new TypeToken<List<File>>() {}.getType());
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<File> result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			// Runs on the UI thread after doInBackground returns, so the listener must treat null
			// as the failure case.
			receivedListener.onGetFile(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
	
	public interface IGetFile {
		public void onGetFile(ArrayList<File> fileList);
	}
}
