/*
 * Searches users on the server using whichever fields of a template User are filled in, and passes
 * the matching list, plus the caller's requestCode, back to a listener. doInBackground posts the
 * filters with the stored session cookie and parses the response's "list" array into User objects.
 * It returns null when cancelled beforehand, when there is no entity, when the body is empty, or
 * on any exception. onPreExecute does nothing beyond the superclass. The requestCode lets one
 * listener tell apart the results of several searches.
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

public class ValidateUserTask extends AsyncTask<Void, Void, ArrayList<User>>{
	private Context context;
	/**
	 * Replaced by the constructor's argument; if that is null, the first getter in doInBackground
	 * throws inside the try and the result is null.
	 */
	private User user = new User();
	private CustomProgressDialog progressDialog;
	private IValidateUserListener iValidateUserListener;
	/**
	 * Never sent to the server; it is only handed back to the listener unchanged.
	 */
	private int requestCode = 0;

	/**
	 * The context must stay valid while the task runs, since it supplies the endpoint string.
	 */
	public ValidateUserTask(Context context, User user, int requestCode, IValidateUserListener iValidateUserListener)
	{
		this.context = context;
		this.user = user;
		this.iValidateUserListener = iValidateUserListener;
		this.requestCode = requestCode;
	}

	@Override
	protected void onPreExecute() {		
		super.onPreExecute();		
	}

	@Override
	protected ArrayList<User> doInBackground(Void... params) {
		ArrayList<User> list = null;
		// Checked once before the request; when cancelled, AsyncTask calls onCancelled instead of
		// onPostExecute, so the listener is not called.
		if(!this.isCancelled()){
			HttpClient client = null;
			try
			{
				client = new DefaultHttpClient();
				String base_url = context.getString(R.string.base_url, "/mobile/user/search.do");
				HttpPost post = new HttpPost(base_url);
				post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				// del_fl is added unconditionally; every filter below is added only when set.
				nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
				// id is sent only when positive, so 0 means "any id".
				if(user.getId() > 0) 
					nameValuePairs.add(new BasicNameValuePair("id",  String.valueOf(user.getId())));
				
				// Only the exact empty string is skipped; a null value is not equal to "" and is
				// still added.
				if(!"".equals(user.getUserId()))
				nameValuePairs.add(new BasicNameValuePair("userId", user.getUserId()));
				if(!"".equals(user.getUser_nm()))
				nameValuePairs.add(new BasicNameValuePair("user_nm", user.getUser_nm()));
				if(!"".equals(user.getPhone()))
				nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
				// user_gb is sent only when positive, so 0 leaves the filter off.
				if(user.getUser_gb() > 0)
				nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
				

				LogUtil.d("aa", "사원 유효성 url="+base_url+"?del_fl="+ user.getDel_fl() +"&user_id="+user.getUser_id()+"&id="+user.getId() 
												         +"&user_nm="+user.getUser_nm()+"&phone="+user.getPhone()+"&email="+user.getEmail());
				// UTF-8 encoding keeps non-ASCII names intact in the form.
				post.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));
				HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
				HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

				HttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				if (entity != null)
				{
					String retSrc = EntityUtils.toString(entity);
					LogUtil.d("aa", "사원 유효성 결과="+retSrc);
					// An empty body returns null; the finally block still shuts the client down.
					if (retSrc == null || retSrc.equals("")) return null;			

					JSONObject json = new JSONObject(retSrc);
					// A missing "list" key throws and is turned into null by the catch.
					JSONArray jsonArray = json.getJSONArray("list");					

					list = new ArrayList<User>();
					Gson gson = new Gson();
					// The TypeToken supplies the List<User> element type for Gson; an empty array
					// yields an empty list, which is different from null.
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
				// Runs on every exit path; client can still be null only if its constructor threw.
				if(client != null) client.getConnectionManager().shutdown();
			}
		}		

		// Reached after cancellation or when the response had no entity.
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<User> result) {
		super.onPostExecute(result);
		if(iValidateUserListener != null){
			// Echoes the requestCode given to the constructor, with a result that may be null or
			// empty.
			iValidateUserListener.OnValidateUser(result, requestCode);
		}
		if(progressDialog != null)
		{
			try{progressDialog.dismiss();}catch(Exception e){}
		}
	}

	public interface IValidateUserListener{
		public void OnValidateUser(ArrayList<User> list, int requestCode);
	}
}
