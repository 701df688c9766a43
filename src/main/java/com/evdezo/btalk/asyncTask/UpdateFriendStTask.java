/*
 * Posts a friend status change for one friend id to the server in the background and hands the
 * parsed reply to a caller-supplied listener. onPreExecute opens a progress dialog on the UI
 * thread, doInBackground sends the form POST and parses the reply, and onPostExecute passes on the
 * RequestResult with the original id, then closes the dialog. The result is null on any failure.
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

public class UpdateFriendStTask extends AsyncTask<Void, Void,RequestResult>{

	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * Sent as the "id" form field and also returned to the listener, so a caller that starts
	 * several updates can tell which one finished.
	 */
	private long id;
	private String friend_st;
	private IUpdateFriendSt iUpdateUserStListener;
	
	public UpdateFriendStTask(Context context,long id,String friend_st,IUpdateFriendSt iUpdateUserStListener){
		
		this.context = context;
		this.id = id;
		this.friend_st = friend_st;
		this.iUpdateUserStListener = iUpdateUserStListener;
		
	}
	

    @Override
    protected void onPreExecute(){
        // Kept in a field because onPostExecute, which runs later on the UI thread, is the only
        // place it is dismissed.
        progressDialog = CustomProgressDialog.show(context, "", "",  true, true, null);
        super.onPreExecute();
    }
    @Override
    protected RequestResult doInBackground(Void... params) {

        HttpClient httpClient = new DefaultHttpClient();
        try
        {
            
            // The path is passed as a format argument to the base_url string resource, so the full
            // URL depends on where that resource puts its placeholder.
            String url = context.getString(R.string.base_url, "/mobile/friends/updateFriendSt.do");
            
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());   

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();        
            
            nameValuePairs.add(new BasicNameValuePair("id",String.valueOf(id)));
            nameValuePairs.add(new BasicNameValuePair("friend_st",friend_st));
            
            LogUtil.d("aa","회원상태 수정 url="+url);
            
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both limits must be set before execute: the connection timeout bounds connecting,
            // and the socket timeout bounds each wait for reply data.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(),StaticValues.TIMEOUT_SO_LOGIN);
            //Post Execute
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if(resEntity!=null)
            {
            	String responseStr = EntityUtils.toString(resEntity);//get response string
            	LogUtil.d("aa","친구요청 수정 결과="+responseStr);
            	if(responseStr!=null && !responseStr.equals(""))
            	{
                    JSONObject reader = new JSONObject(responseStr);
                    // getJSONArray throws if "list" is missing or is not an array, and the catch
                    // below turns that into a null result.
                    JSONArray list = reader.getJSONArray("list");
                    
                    RequestResult requestResult;               
                    
                    Gson gson = new Gson();
                    
                    if(list!=null && list.length()>0)
                    {
                    	// Only the first element is read. A reply such as {"list":[]} skips this
                    	// branch and yields null.
                    	requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                    	return requestResult;
                    	
                    }
            	}
                
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Runs on every path, including the early return above, and releases the connections
            // of this task's own client.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }
    
    @Override
    protected void onPostExecute(RequestResult result) {
    	super.onPostExecute(result);
    	  
    	// Called before the dialog is dismissed. The listener must handle a null result, which
    	// stands for every kind of failure.
    	if(iUpdateUserStListener!=null)iUpdateUserStListener.onUpdateFriendSt(result,id);
    	

        //Dialog Close
        if (progressDialog != null){
            // Any exception from dismiss is swallowed, so it never escapes onPostExecute after the
            // callback has run.
            try{
                progressDialog.dismiss();
            }catch(Exception e){

            }

        }

    }
    
    
    public interface IUpdateFriendSt
	{
		public void onUpdateFriendSt(RequestResult result,long id);
	}

}
