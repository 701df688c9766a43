/*
 * Tells the server in the background that a writing has been read, then reports the parsed result
 * to a listener and shows a toast. onPreExecute shows a progress dialog. doInBackground posts
 * writing_id with the stored session cookie and parses the first entry of the response's "list"
 * array into a RequestResult. onPostExecute calls the listener, picks a toast from _STATUS, and
 * dismisses the dialog. The toast texts are the same confirm_writing resources used elsewhere.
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
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 글읽음을 요청한다. 
 */
public class UpdateWritingReadTask extends AsyncTask<Void, Void, RequestResult> {
	
	   private OnRequestWritingReadListener onRequestWritingReadListener;
	   /**
	    * Sent only when positive; otherwise the form body carries no fields.
	    */
	   private long writing_id;
	   private Context context;
       private CustomProgressDialog progressDialog; 
	   
	   /**
	    * The context is used for the dialog, the string resources and the toasts until
	    * onPostExecute finishes.
	    */
	   public UpdateWritingReadTask(Context context, long writing_id, OnRequestWritingReadListener onRequestWritingReadListener)
	   {
		   this.context = context;
		   this.writing_id = writing_id;
		   this.onRequestWritingReadListener = onRequestWritingReadListener;
	   }
	   
	   
		@Override
		protected void onPreExecute() {
		      // Shown on the UI thread before the request; dismissed last in onPostExecute.
		      progressDialog = CustomProgressDialog.show(context, "", "",true, true, null);
			super.onPreExecute();
		}



	@Override
	protected RequestResult doInBackground(Void... params) {
		RequestResult result = null;
		// Created before the try, so the finally block can always shut it down.
		HttpClient client = new DefaultHttpClient();
		try
		{
			String base_url = context.getString(R.string.base_url, "/mobile/writing/updateWritingRead.do");
			HttpPost post = new HttpPost(base_url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// For writing_id 0 the list stays empty and an empty form is posted.
			if(writing_id > 0)
			   list.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));
			
			
			LogUtil.d("aa", "글 읽음 url="+base_url+"?writing_id="+writing_id);
			// Sets UTF-8 as the form body encoding.
			post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String retSrc = EntityUtils.toString(entity);
				LogUtil.d("aa", "글 읽음 결과="+retSrc);

				// An empty body returns null and is reported as a failure.
				if (retSrc == null || retSrc.equals("")) return null;			

				JSONObject json = new JSONObject(retSrc);
				// A missing "list" key throws, and the catch returns null.
				JSONArray jsonArray = json.getJSONArray("list");

		 		Gson gson = new Gson();
		 		
				// Reads only the first entry; an empty array leaves result null.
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
			// Frees the connection on every path, early return and exceptions included.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// The listener runs first, so it sees the result before any toast appears.
		if(onRequestWritingReadListener != null) onRequestWritingReadListener.onResultWritingRead(result);
		
		// A null result shows the failure message too.
		if(result != null)
		{
			// Only a _STATUS of exactly "0" counts as success; writing "0" first means a null
			// status falls to the failure toast without throwing.
			if("0".equals(result.get_STATUS())) ToastUtil.show(context, context.getString(R.string.confirm_writing_success_msg));
			else ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
		}
		else ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
		
		if(progressDialog != null)
		{
			// Dismiss errors are swallowed so the task can finish.
			try{progressDialog.dismiss();}catch(Exception e){}
		}
	}

	/**
	 * 글 읽음 요청 결과를 받는 리스너
	 */
	public interface OnRequestWritingReadListener{
		public void onResultWritingRead(RequestResult result);
	   }
}
