/*
 * Fetches the locations registered for one push alarm and hands them to a listener on the UI
 * thread. The request posts tb_nm "pushalarm" and the alarm id as tb_id. The response's "list"
 * array is decoded into the app's model Location objects, not android.location.Location.
 * onPreExecute shows a progress dialog, and onPostExecute dismisses it after calling the listener
 * with the list, or with null when the body is missing or empty or any step throws.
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
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 푸시알림 위치 목록 조회 엑시식태스크
 */
public class GetPushAlarmLocationListTask extends AsyncTask<Void, Void, ArrayList<Location>> {

    // 리스너 인터페이스 선언부
    public interface IGetPushAlarmLocationListListener {
        /**
         * Called on the UI thread. The list is null when the request or parsing failed.
         */
        void onGetPushAlarmLocationList(ArrayList<Location> list);
    }
    // 리스너 객체
    private IGetPushAlarmLocationListListener receivedListener;
    // 컨텍스트
    private Context context;
    // 다이얼로그
    private CustomProgressDialog progressDialog;
    
	// 푸시알림 아이디
	private long pushalarm_id;
	
    /**
     * 생성자
     * @param context
     */
    public GetPushAlarmLocationListTask(Context context, long pushalarm_id, IGetPushAlarmLocationListListener listener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.receivedListener = listener;
    }

    /**
     * doInBackground 를 호출하기 전에
     */
    @Override
    protected void onPreExecute() {
    	// Shown before the request and dismissed in onPostExecute after the listener runs.
    	progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    /**
     * 백그라운드 작업시행
     */
    @Override
    protected ArrayList<Location> doInBackground(Void... arg1) {

        HttpClient httpclient = new DefaultHttpClient();
        try {
        	// The endpoint path is filled into the base_url format string.
        	String URL = context.getString(R.string.base_url, "/mobile/location/search.do");
            HttpPost httppost = new HttpPost(URL);
            // 파라미터 받아서 보냄
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// tb_nm is fixed to "pushalarm", and tb_id carries the alarm id as decimal text, so an
			// id of 42 is sent as "42".
			nameValuePairs.add(new BasicNameValuePair("tb_nm", "pushalarm"));
			nameValuePairs.add(new BasicNameValuePair("tb_id", String.valueOf(pushalarm_id)));
			LogUtil.d("aa", "푸시알림 위치 조회 url=" + URL + "?tb_nm=pushalarm&tb_id=" + pushalarm_id);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Connect and read timeouts reuse the login constants. A timeout throws and ends in a
            // null result.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity ent = response.getEntity();
            if (ent != null) {
                String returnString = EntityUtils.toString(ent);
                LogUtil.d("aa", "푸시알림 위치 조회 결과=" + returnString);

                // An empty body skips parsing and falls through to the null return.
                if(returnString != null && !returnString.equals("") ) {
                	JSONObject obj = new JSONObject(returnString);
                	// A missing "list" key throws here, and the catch turns that into a null
                	// result.
                	JSONArray array = obj.getJSONArray("list");
                	
                	ArrayList<Location> list = new ArrayList<Location>();
                	// The TypeToken keeps the model Location as the element type for Gson. The
                	// empty list above is replaced.
                	list = new Gson().fromJson(array.toString(), new TypeToken<List<Location>>(){}.getType());
					return list;
                }
			}
			
        }catch(Exception e) {
            e.printStackTrace();
		} finally {
			// Runs on every path so the client's connections are released.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
    }

    /**
     * 백그라운드 작업 종료후
     */
    @Override
    protected void onPostExecute(ArrayList<Location> arg0) {
        super.onPostExecute(arg0);
        // The listener is notified before the dialog is dismissed, and is skipped when none was
        // given.
        if(receivedListener != null) {
        	receivedListener.onGetPushAlarmLocationList(arg0);
        }
        if(null != progressDialog ) {
            try {
            	// Any exception from dismiss is swallowed so onPostExecute always completes.
            	progressDialog.dismiss();
            }catch (Exception e) {}
        }
    }
}
