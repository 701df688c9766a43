/*
 * Loads the notice list with a progress dialog. The form sends a single del_fl=N field with the
 * session cookie and login timeouts. The background step deserializes the whole response "list"
 * array into News objects. The listener then receives that list, which may be empty, or null on
 * any failure, before the dialog is dismissed.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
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
import com.evdezo.btalk.model.News;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 앱 공지사항 조회
 */
public class GetNewsTask extends AsyncTask<Void, Void, ArrayList<News>> {
	private Context context;
	private IGetNewsListener receivedListener;
	private CustomProgressDialog progressDialog;

	public interface IGetNewsListener {
		void onGetNews(ArrayList<News> newsList);
	}

	public GetNewsTask(Context context, IGetNewsListener listener) {
		this.context = context;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		// Shown before the request and dismissed in onPostExecute after the listener returns.
		this.progressDialog = CustomProgressDialog.show(this.context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected ArrayList<News> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = this.context.getString(R.string.base_url, "/mobile/news/search.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// This is the only form field sent.
			parameter.add(new BasicNameValuePair("del_fl", "N"));
			LogUtil.d("aa", "공지사항 조회 url=" + url);
			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			HttpEntity entity = client.execute(post).getEntity();
			if (entity != null) {
				// No charset is passed, so the entity's declared charset is used, with the
				// library's default when none is declared.
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "공지사항 조회 결과=" + result);
				// An empty body returns null rather than an empty list.
				if (result != null && !result.equals("")) {
					// Gson builds an ArrayList for a List type, which is what makes the ArrayList
					// return type hold. A "list" of [] gives an empty list, not null.
					return new Gson().fromJson(new JSONObject(result).getJSONArray("list").toString(),
							new TypeToken<List<News>>() {}.getType());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
		// Reached on a null entity, an empty body or any exception, including a missing "list"
		// key.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<News> result) {
		super.onPostExecute(result);
		// The listener can tell failure (null) apart from no notices (empty list).
		if (this.receivedListener != null)
			this.receivedListener.onGetNews(result);
		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
