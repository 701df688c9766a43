/*
 * Sends a status change for one store menu item to the server as a URL-encoded POST and hands the
 * outcome back on the UI thread. onPreExecute shows a progress dialog. doInBackground posts id and
 * storemenu_st with the saved session cookie and turns the first entry of the response's "list"
 * array into a RequestResult. onPostExecute gives that result to the listener and then dismisses
 * the dialog; the result is null for an empty body, an empty list or any exception.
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
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 상품 상태변경 
 */
public class UpdateStoreMenuStTask extends AsyncTask<Void, Void, RequestResult> 
{

	/**
	 * Used both to show the dialog and to resolve the base URL, so it must stay usable until the
	 * task finishes.
	 */
	private Context context;
	private CustomProgressDialog progressDialog;
	private long id;
	private String storemenu_st;
	
	public interface IUpdateStoreMenuSt
	{
		/**
		 * Runs on the UI thread after the request; requestResult is null whenever nothing usable
		 * came back.
		 */
		void onUpdateStoreMenuSt(RequestResult requestResult);
	}
	
	private IUpdateStoreMenuSt iUpdateCouponSt;
	
	public UpdateStoreMenuStTask(Context context, long id, String storemenu_st, IUpdateStoreMenuSt iUpdateCouponSt)
	{
		this.context = context;
		this.id = id;
		this.storemenu_st = storemenu_st;
		this.iUpdateCouponSt = iUpdateCouponSt;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		
		super.onPreExecute();
	}
	
	@Override
	protected RequestResult doInBackground(Void... arg0) 
	{
		HttpClient client = new DefaultHttpClient();
		try{
			

			// base_url is a format resource; this endpoint path is substituted into it.
			String url = context.getString(R.string.base_url, "/mobile/storeMenu/updateStoreMenuSt.do");
			HttpPost post = new HttpPost(url);
			// The stored session cookie is what identifies the user to the server.
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			UrlEncodedFormEntity entityRequest = null;
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
			nvps.add(new BasicNameValuePair("id", String.valueOf(id)));
			nvps.add(new BasicNameValuePair("storemenu_st", storemenu_st));
			
			LogUtil.d("aa", "상품 상태 변경 url="+url);
			
			// UTF-8 encoding keeps non-ASCII status values intact in the form body.
			entityRequest = new UrlEncodedFormEntity(nvps, "UTF-8");
			post.setEntity(entityRequest);
			
			// Both timeouts reuse the login constants.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			String buffer = "";
			
			if (entity != null) {

				buffer = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "상품 상태 변경 결과="+buffer);
				
				// An empty body ends the task with a null result.
				if(buffer == null || buffer.equals("")) return null;
				
		        JSONObject jsonobject = null;
		        jsonobject = new JSONObject(buffer);
		        
		        // getJSONArray throws if "list" is absent; the catch below turns that into a null
		        // result.
		        JSONArray jsonArray = jsonobject.getJSONArray("list");
				RequestResult requestResult;
		        Gson gson = new Gson();
		        
		        if(jsonArray.length() > 0)
		        {
		        	// Only the first element is used, so a list of two results reports just the
		        	// first.
		        	requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
		        	return requestResult;
		        }
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			// In finally, so the connection manager is shut down on success, early return and
			// exception alike.
			client.getConnectionManager().shutdown();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);
		
		if(iUpdateCouponSt != null)
		{
			// The listener runs before the dialog is dismissed.
			iUpdateCouponSt.onUpdateStoreMenuSt(requestResult);
		}
		
		if (progressDialog != null) {
			// Any exception from dismiss is swallowed so it cannot escape onPostExecute.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		
	}
}
