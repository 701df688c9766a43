/*
 * Sends a user's edited profile fields to the server as a form-encoded POST on a background
 * thread, then hands the parsed outcome and the same User to a listener. onPreExecute shows a
 * progress dialog on the UI thread. doInBackground sends the request with the stored session
 * cookie and parses the first element of the response's "list" array into a RequestResult.
 * onPostExecute calls the listener before dismissing the dialog. The listener gets null when the
 * body is missing or empty, the array is empty, or any exception is thrown.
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
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 사원 프로필 정보를 수정 한다.  
 */
public class UpdateUserTask_back extends AsyncTask<Void, Void, RequestResult>{
	private IUpdateUserListener iUpdateUserListener;
	private User user;
	private Context context;
	private CustomProgressDialog progressDialog;

	/**
	 * The context must stay usable until onPostExecute, because it backs both the dialog and the
	 * string resource lookup.
	 */
	public UpdateUserTask_back(Context context, User user, IUpdateUserListener iUpdateUserListener){
		this.context = context;
		this.user = user; 
		this.iUpdateUserListener = iUpdateUserListener;
	}

	@Override
	protected void onPreExecute() {
		// Shown on the UI thread before doInBackground starts; onPostExecute is the only place
		// that dismisses it.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		RequestResult result = null;
		HttpClient client = null;

		try
		{
			client = new DefaultHttpClient();
            // The base_url resource is a format string, and the endpoint path is substituted into
            // it as the format argument.
            String base_url = context.getString(R.string.base_url, "/mobile/user/update.do"); 
			HttpPost post = new HttpPost(base_url);
			// Reuses the session cookie kept in preferences so the server can tell which logged-in
			// user is editing.
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			list.add(new BasicNameValuePair("nickname", user.getNickname()));
			list.add(new BasicNameValuePair("msg", user.getMsg()));
			list.add(new BasicNameValuePair("birthday_ymd", user.getBirthday_ymd()));
			list.add(new BasicNameValuePair("lunar_fl", user.getLunar_fl()));
			// The numeric id is sent as its decimal text, so 42 becomes "42".
			list.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
			LogUtil.d("aa", "프로필 수정 url="+base_url+"?nickname=" + user.getNickname() + "&msg=" + user.getMsg() + "&id=" + user.getId()
											   +"&birthday_ymd="+user.getBirthday_ymd()+"&phone="+user.getPhone()+"&lunar_fl="+user.getLunar_fl());

			// UTF-8 form encoding keeps non-ASCII nicknames and messages intact.
			post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			// Timeouts go on this client's params before execute, so they apply to this request
			// only.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

			
			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String retSrc = EntityUtils.toString(entity);
				LogUtil.d("aa", "프로필 수정 결과="+retSrc);
				// An empty body returns null; the finally block still shuts the client down.
				if (retSrc == null || retSrc.equals("")) return null;			

				JSONObject json = new JSONObject(retSrc);
				// getJSONArray throws when "list" is absent, and the catch turns that into a null
				// result.
				JSONArray jsonArray = json.getJSONArray("list");

				Gson gson = new Gson();

				// Only the first element is parsed, so for {"list":[{a},{b}]} entry b is ignored,
				// and an empty array leaves result null.
				if(jsonArray.length() > 0) result = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
			}
			return result;			
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		finally
		{
			// Runs on every exit path, including the early return and exceptions, releasing the
			// connection.
			if (client != null) client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		if(iUpdateUserListener != null){
			// Passes back the User given to the constructor along with a possibly null result.
			iUpdateUserListener.onUpdateUser(result, user);
		}
		
		if(progressDialog != null)
		{
			// Dismiss can throw if the owning window is gone; it is swallowed here, after the
			// listener has already run.
			try{progressDialog.dismiss();}catch(Exception e){}
		}
		
	}
	
    public interface IUpdateUserListener{
    	public void onUpdateUser(RequestResult result, User user);
	}
 }
