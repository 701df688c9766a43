/*
 * Posts an approval status for a writing to the server in the background, then reports the parsed
 * result to a listener and shows a success or failure toast. onPreExecute shows a progress dialog.
 * doInBackground sends writing_id and approval_st with the stored session cookie and parses the
 * first entry of the response's "list" array into a RequestResult. onPostExecute runs the
 * listener, the toast and the dialog dismissal, in that order, on the UI thread.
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
 * 결재/미결재를 요청한다. 
 */
public class UpdateWritingApprovalTask extends AsyncTask<Void, Void, RequestResult> {
	
	   private OnRequestWritingApprovalListener onRequestWritingApprovalListener;
	   /**
	    * Sent as given and echoed back to the listener, so the caller knows which status this
	    * result belongs to.
	    */
	   private String approval_st;
	   private long writing_id;
	   private Context context;
       private CustomProgressDialog progressDialog; 
	   
	   /**
	    * The context is kept for the dialog, string resources and toasts, so it must outlive the
	    * task.
	    */
	   public UpdateWritingApprovalTask(Context context, long writing_id, String approval_st, OnRequestWritingApprovalListener onRequestWritingApprovalListener)
	   {
		   this.context = context;
		   this.writing_id = writing_id;
		   this.approval_st = approval_st;
		   this.onRequestWritingApprovalListener = onRequestWritingApprovalListener;
	   }
	   
	   
		@Override
		protected void onPreExecute() {
		      // Created on the UI thread before the request; dismissed at the end of
		      // onPostExecute.
		      progressDialog = CustomProgressDialog.show(context, "", "",true, true, null);
			super.onPreExecute();
		}



	@Override
	protected RequestResult doInBackground(Void... params) {
		RequestResult result = null;
		// Created outside the try, so the finally block can shut it down without a null check.
		HttpClient client = new DefaultHttpClient();
		try
		{
			String base_url = context.getString(R.string.base_url, "/mobile/writing/updateWritingApproval.do");
			HttpPost post = new HttpPost(base_url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> list = new ArrayList<NameValuePair>();
			// A writing_id of zero or below is left out of the form; approval_st is added either
			// way.
			if(writing_id > 0)
			   list.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));
			
			list.add(new BasicNameValuePair("approval_st", approval_st));
			
			LogUtil.d("aa", "글 결재 url="+base_url+"?writing_id="+writing_id+"?approval_st="+approval_st);
			// UTF-8 encoding of the form fields.
			post.setEntity(new UrlEncodedFormEntity(list, HTTP.UTF_8));
			// Both timeouts are set on this client before execute so they bound this request.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();
			if (entity != null)
			{
				String retSrc = EntityUtils.toString(entity);
				LogUtil.d("aa", "글 결재 결과="+retSrc);

				// An empty body yields null, which onPostExecute reports as a failure.
				if (retSrc == null || retSrc.equals("")) return null;			

				JSONObject json = new JSONObject(retSrc);
				// Throws when "list" is missing; the catch then returns null.
				JSONArray jsonArray = json.getJSONArray("list");

		 		Gson gson = new Gson();
		 		
				// Only the first array entry is read; an empty array keeps result null.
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
			// Runs on every path, including the early return and exceptions.
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		// Runs before the toast and receives the approval_st given to the constructor, even when
		// result is null.
		if(onRequestWritingApprovalListener != null) onRequestWritingApprovalListener.onResultWritingApproval(result, approval_st);
		
		// A null result from an empty body, a missing or empty "list", or any exception shows the
		// failure message.
		if(result != null)
		{
			// Success requires _STATUS to be exactly "0"; a status of "1" or null shows the
			// failure message instead.
			if("0".equals(result.get_STATUS())) ToastUtil.show(context, context.getString(R.string.confirm_writing_success_msg));
			else ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
		}
		else ToastUtil.show(context, context.getString(R.string.confirm_writing_fail_msg));
		
		if(progressDialog != null)
		{
			// A failing dismiss is swallowed so it cannot disturb the callback that already ran.
			try{progressDialog.dismiss();}catch(Exception e){}
		}
	}

	/**
	 * 글 결재 결과를 받는 리스너
	 */
	public interface OnRequestWritingApprovalListener{
		public void onResultWritingApproval(RequestResult result, String approval_st);
	   }
}
