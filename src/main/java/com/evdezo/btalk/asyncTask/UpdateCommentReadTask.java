/*
 * Sends a post's writing_id to the server's updateCommentRead endpoint as a url-encoded POST and
 * reports the outcome both to a listener and as a toast. doInBackground builds the form, sets the
 * timeouts from StaticValues, posts with the stored cookie and maps the first element of the
 * reply's list array to a RequestResult. onPostExecute calls the listener with that result and
 * writing_id, shows a success or fail toast, and then dismisses the progress dialog opened in
 * onPreExecute.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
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

public class UpdateCommentReadTask extends AsyncTask<Void,Void,RequestResult>{

	/**
	 * Kept after the request so onPostExecute can pass it back to the listener along with the
	 * result.
	 */
	private long writing_id;
	
	private OnRequestCommentReadListener onRequestCommentReadListener;

	private CustomProgressDialog progressDialog;

	private Context context;



	public UpdateCommentReadTask(Context context, long writing_id,
			OnRequestCommentReadListener onRequestCommentReadListener) {
		
		this.context = context;
		this.writing_id = writing_id;
		this.onRequestCommentReadListener = onRequestCommentReadListener;
	}



	@Override
	protected void onPreExecute() {
		progressDialog =  CustomProgressDialog.show(context, "","",true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		// Created outside the try so the finally block can shut down its connection manager on
		// every exit, including the early returns of null.
		HttpClient client = new DefaultHttpClient();
		try {
			

			String urlReq = context.getString(R.string.base_url,
					"/mobile/writing/updateCommentRead.do");


			HttpPost httpPost = new HttpPost(urlReq); 
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			// A writing_id of zero or less is left out of the form, so the request then carries an
			// empty body.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			//게시글 index 번호
			if(writing_id > 0)
				nameValuePairs.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));

			// The query string appears only in the log; the id itself travels in the form body.
			LogUtil.d("aa", "글 읽음 url=" + urlReq+"?writing_id="+writing_id);

			//엔코딩 utf-8로 엔코딩해서 보낸다.
			( httpPost ).setEntity( new UrlEncodedFormEntity( nameValuePairs, "UTF-8") ); 
			//key와 value값 배열형태로 넣으면 자동으로 넣을 수 있다.

			HttpParams params = client.getParams();
			// The connection and read timeouts reuse the login values from StaticValues.
			HttpConnectionParams.setConnectionTimeout(params, StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(params, StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse responsePost = client.execute(httpPost);

			HttpEntity resEntity = responsePost.getEntity();        //결과값은 HttpEntity값으로 들어온다.


			//결과값이 들어왔으면
			if (resEntity != null)  {
				//결과 출력하여 확인
				String result = EntityUtils.toString(resEntity);

				LogUtil.d("aa", "글 읽음 결과="+result);

				if(( result == null ) || ( result.equals("") ))
				{
					return null;
				}

				// The reply is parsed as an object with a list array. A missing list throws and is
				// caught, so the task returns null.
				JSONArray jsonArray = new JSONObject(result).getJSONArray("list");

				RequestResult data;
				Gson gson = new Gson();

				if( jsonArray.length() > 0 )
				{
					data = gson.fromJson(jsonArray.get(0).toString(),RequestResult.class);
					return data;
				}
				else
				{
					return null;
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
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if(onRequestCommentReadListener != null){
			// Called before the toast and before the dialog is dismissed, and also when result is
			// null.
			onRequestCommentReadListener.onResultCommentRead(result, writing_id);
		}


		// Status "0" shows success; any other status, including null, and a null result show the
		// fail message.
		if( result != null )
		{
			if("0".equals(result.get_STATUS()))
			{
				ToastUtil.show(context, context.getString(R.string.confirm_comment_success_msg));
			}
			else
			{
				ToastUtil.show(context, context.getString(R.string.confirm_comment_fail_msg));
			}
		}
		else
		{
			ToastUtil.show(context, context.getString(R.string.confirm_comment_fail_msg));
		}



		// Dismissal comes last, after both the listener and the toast have run.
		if( progressDialog != null )
		{
			try{
				progressDialog.dismiss();
			}catch(Exception e){}
		}
		
	}

	public interface OnRequestCommentReadListener
	{
		public void onResultCommentRead(RequestResult requestResult, long writing_id);
	}

}
