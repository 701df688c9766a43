/*
 * Looks up users through the server's search endpoint by store phone and an id, and passes the
 * matching users, parsed from the response's "list" array, to a listener. onPreExecute does
 * nothing beyond the superclass. doInBackground returns the whole array as a list, which may be
 * empty. It returns null if the task is already cancelled, the entity is missing, the body is
 * empty, or any exception occurs. onPostExecute forwards that value, null included, to the
 * listener.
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

/**
 * 사원 정보를 조회한다.
 */
public class ValidateTelephoneTask extends AsyncTask<Void, Void, ArrayList<User>>{
	private Context context;
	/**
	 * Sent as decimal text in every request, zero included.
	 */
	private long no_id;
	private String store_phone;
	private CustomProgressDialog progressDialog;
	private IValidateTelephone iValidateUserListener;

	/**
	 * Argument order is store_phone before no_id, which differs from the field order.
	 */
	public ValidateTelephoneTask(Context context, String store_phone,long no_id, IValidateTelephone iValidateUserListener)
	{
		this.context = context;
		this.store_phone = store_phone;
		this.no_id = no_id;
		this.iValidateUserListener = iValidateUserListener;
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();		
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		ArrayList<User> list = null;
		// Cancellation is checked once, before the request; a cancelled task makes AsyncTask call
		// onCancelled instead of onPostExecute, so the listener is not told.
		if(!this.isCancelled()){
			HttpClient client = null;
			try
			{
				// Assigned inside the try, which is why the finally block checks it for null.
				client = new DefaultHttpClient();
	            String base_url = context.getString(R.string.base_url, "/mobile/user/search.do"); 
				HttpPost post = new HttpPost(base_url);
				// Sends the stored session cookie so the search runs as the logged-in user.
				post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());


				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("store_phone", store_phone));
				// Both fields are posted every time; there is no skipping of empty values here.
				nameValuePairs.add(new BasicNameValuePair("no_id", String.valueOf(no_id)));
				
				LogUtil.d("aa", "사원 유효성 url="+base_url+"?store_phone="+store_phone);
				// UTF-8 form encoding for the phone and id values.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
				HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					String retSrc = EntityUtils.toString(entity);
					LogUtil.d("aa", "사원 유효성 결과="+retSrc);
					// An empty body returns null; the finally block still runs.
					if (retSrc == null || retSrc.equals("")) return null;			
					
					JSONObject json = new JSONObject(retSrc);
					// Throws if "list" is missing, which the catch maps to null.
					JSONArray jsonArray = json.getJSONArray("list");					

					list = new ArrayList<User>();
			 		Gson gson = new Gson();
					// The TypeToken keeps the generic element type that erasure would lose, so
					// each array entry becomes a User; an empty array gives an empty list rather
					// than null.
					list = gson.fromJson(jsonArray.toString(), new TypeToken<List<User>>(){}.getType());
					return list;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				// Shuts the connection down on every path out of the try.
				if (client != null) client.getConnectionManager().shutdown();
			}
		}		

		// Reached when the task was cancelled first or the response had no entity.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		if(iValidateUserListener != null){
			// The list may be null, so the listener must tell "no response" apart from "no
			// matches" (an empty list).
			iValidateUserListener.onValidateTelephone(result);
		}
		if(progressDialog != null)
		{
			try{progressDialog.dismiss();}catch(Exception e){}
		}
	}
	
	public interface IValidateTelephone{
		public void onValidateTelephone(ArrayList<User> list);
	}
}
