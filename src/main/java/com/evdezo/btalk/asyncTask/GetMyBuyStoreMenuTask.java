/*
 * Queries the server for store-menu entries matching an id and a status filter, and returns them
 * through a callback. A progress dialog is shown on the UI thread while doInBackground posts the
 * form with the session cookie. The JSON "list" array is converted to UserStoreMenu objects with
 * Gson. onPostExecute passes the list, or null on any failure or empty response, to the listener
 * before it dismisses the dialog.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetMyBuyStoreMenuTask extends AsyncTask<Void, Void, ArrayList<UserStoreMenu>> {
	private Context context;
	/**
	 * Supplies the optional id and storemenu_st_in filters. Because it is read in the background,
	 * a null here ends in a null result.
	 */
	private UserStoreMenu userStoreMenu;
	private IGetMyBuyStoreMenu receivedListener = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Called on the UI thread with null when the fetch or the parse failed, and with a possibly
	 * empty list otherwise.
	 */
	public interface IGetMyBuyStoreMenu {
		void onGetMyBuyStoreMenu(ArrayList<UserStoreMenu> userStoreMenuList);
	}

	public GetMyBuyStoreMenuTask(Context context, UserStoreMenu userStoreMenu, IGetMyBuyStoreMenu listener) {
		this.context = context;
		this.userStoreMenu = userStoreMenu;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = CustomProgressDialog.show(this.context, "", "",
				true, true, null);
		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<UserStoreMenu> doInBackground(Void... params) {
		HttpClient client = null;
		try {

			// The client is created inside the try, so it can still be null when the finally block
			// runs.
			client = new DefaultHttpClient();

			String url = this.context.getString(R.string.base_url,
					"/mobile/storeMenu/searchUserStoreMenu.do");

			HttpPost post = new HttpPost(url);

			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> parameter = new ArrayList<NameValuePair>();

			// Only a positive id is sent; with id 0 the server receives no id field.
			if (this.userStoreMenu.getId() > 0)
				parameter.add(new BasicNameValuePair("id", String.valueOf(this.userStoreMenu.getId())));

			// Null and empty strings are both skipped, so the field appears only when a real
			// status value is given.
			if (this.userStoreMenu.getStoremenu_st_in() != null && !this.userStoreMenu.getStoremenu_st_in().equals(""))
				parameter.add(new BasicNameValuePair("storemenu_st_in", this.userStoreMenu.getStoremenu_st_in()));
			
			LogUtil.d("aa", "내 상품 조회 url=" + url);

			// For example, id 5 and status "S" produce the form body id=5&storemenu_st_in=S.
			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			// These timeouts are placed on the client params before execute, so they apply to this
			// request.
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(client.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				String result = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "내 상품 조회=" + result);
				
				if (result != null && !result.equals("")) {
					JSONObject resultJsonObject = new JSONObject(
							result);
					// If the "list" key is absent, an exception is thrown and the catch returns
					// null.
					JSONArray jsonArray = resultJsonObject
							.getJSONArray("list");

					ArrayList<UserStoreMenu> mUserStoreMenuList = new ArrayList<UserStoreMenu>();

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// The TypeToken subclass captures List<UserStoreMenu>, so Gson knows which
					// element class to build.
					mUserStoreMenuList = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<UserStoreMenu>>() {
							}.getType());
					return mUserStoreMenuList;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// The null check covers a failure in the DefaultHttpClient constructor, which happens
			// before client is assigned.
			if (client != null)
				client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<UserStoreMenu> result) {
		super.onPostExecute(result);
		// The listener runs before the dialog is dismissed; when there is no listener the result
		// is dropped.
		if (this.receivedListener != null)
			this.receivedListener.onGetMyBuyStoreMenu(result);

		if (this.progressDialog != null) {
			try {
				this.progressDialog.dismiss();
			} catch (Exception e){
			}
		}
	}

}
