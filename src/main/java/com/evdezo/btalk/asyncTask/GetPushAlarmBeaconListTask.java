/*
 * Fetches, off the UI thread, the beacons attached to one push alarm and hands them to a listener
 * on the UI thread. The constructor stores the alarm id and the listener. onPreExecute shows a
 * progress dialog. doInBackground posts the id with the saved session cookie and turns the
 * response's "list" array into Beacon objects. onPostExecute passes that list, or null on any
 * failure, to the listener and then dismisses the dialog.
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
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 푸시알림 비콘 목록 조회 엑시식태스크
 */
public class GetPushAlarmBeaconListTask extends AsyncTask<Void, Void, ArrayList<Beacon>> {

    // 리스너 인터페이스 선언부
    public interface IGetPushAlarmBeaconListListener {
        /**
         * Called on the UI thread with the parsed beacons. The list is null when no body came
         * back, when the body was empty, or when any step threw.
         */
        void onGetPushAlarmBeaconList(ArrayList<Beacon> list);
    }
    // 리스너 객체
    private IGetPushAlarmBeaconListListener receivedListener;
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
    public GetPushAlarmBeaconListTask(Context context, long pushalarm_id, IGetPushAlarmBeaconListListener listener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.receivedListener = listener;
    }

    /**
     * doInBackground 를 호출하기 전에
     */
    @Override
    protected void onPreExecute() {
    	// Shown before the request starts and dismissed in onPostExecute, so the dialog covers the
    	// whole round trip.
    	progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    /**
     * 백그라운드 작업시행
     */
    @Override
    protected ArrayList<Beacon> doInBackground(Void... arg1) {

        HttpClient httpclient = new DefaultHttpClient();
        try {
        	// base_url is used as a format string, and the endpoint path is filled into it to
        	// build the full address.
        	String URL = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmBeacon.do");
            HttpPost httppost = new HttpPost(URL);
            // 파라미터 받아서 보냄
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			// The alarm id travels as a form field in the POST body. The log line below writes it
			// as a query string only to make it easy to read.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));
			LogUtil.d("aa", "푸시알림 비콘 조회 url=" + URL + "?pushalarm_id=" + pushalarm_id);
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Both the connect and the read timeout reuse the login constants. A slow server
            // therefore ends the call with an exception, which the catch below handles.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity ent = response.getEntity();
            if (ent != null) {
                String returnString = EntityUtils.toString(ent);
                LogUtil.d("aa", "푸시알림 비콘 조회 결과=" + returnString);

                // An empty body skips parsing and falls through to the null return.
                if(returnString != null && !returnString.equals("") ) {
                	JSONObject obj = new JSONObject(returnString);
                	// getJSONArray throws when "list" is missing, and the catch turns that into a
                	// null result.
                	JSONArray array = obj.getJSONArray("list");
                	
                	ArrayList<Beacon> list = new ArrayList<Beacon>();
                	// The TypeToken keeps Beacon as the element type, which erasure would
                	// otherwise lose. The empty list made on the line above is simply replaced.
                	list = new Gson().fromJson(array.toString(), new TypeToken<List<Beacon>>(){}.getType());
					return list;
                }
			}
			
        }catch(Exception e) {
            e.printStackTrace();
		} finally {
			// Runs on every path, including the early return, so the client's connections are
			// released.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached when there was no entity, when the body was empty, or after an exception.
		return null;
    }

    /**
     * 백그라운드 작업 종료후
     */
    @Override
    protected void onPostExecute(ArrayList<Beacon> arg0) {
        super.onPostExecute(arg0);
        // The listener is notified before the dialog is dismissed, and is skipped when none was
        // given.
        if(receivedListener != null) {
        	receivedListener.onGetPushAlarmBeaconList(arg0);
        }
        if(null != progressDialog ) {
            try {
            	// Any exception from dismiss is swallowed so onPostExecute always completes.
            	progressDialog.dismiss();
            }catch (Exception e) {}
        }
    }
}
