/*
 * Asks the server for the push alarms tied to one detected beacon, identified by its proximity
 * UUID, major and minor values. The constructor keeps the beacon and the listener and builds a
 * PreferOptions for reading the stored user. doInBackground posts the beacon fields, the del_fl
 * and test_fl filters and, when one is known, a user id, then parses the response's "list" array
 * into PushAlarm objects. onPostExecute gives the listener that list, or null on any failure,
 * together with the original Peripheral so the caller can match the answer to its beacon.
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
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.myUtils.PreferOptions;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;
import com.wizturn.sdk.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 비콘으로 푸시알림 조회 엑시식태스크
 */
public class GetPushAlarmByBeaconTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>> {

    // 리스너 인터페이스 선언부
    public interface IGetPushAlarmByBeaconListener {
    	/**
    	 * Receives the parsed alarms, or null when the request or parsing failed, plus the same
    	 * Peripheral that was passed to the constructor.
    	 */
    	void onGetPushAlarmByBeacon(ArrayList<PushAlarm> list, Peripheral peripheral);
    }
    // 리스너 객체
    private IGetPushAlarmByBeaconListener receivedListener;
    
    // 컨텍스트
    private Context context;
    // 다이얼로그
    private CustomProgressDialog progressDialog;
    // 퍼러피러널
    private Peripheral peripheral;
    
    // 기본 설정값 클래스 선언
 	private PreferOptions preferOptions;
    
    /**
     * 생성자
     * @param context
     */
    public GetPushAlarmByBeaconTask(Context context, Peripheral peripheral, IGetPushAlarmByBeaconListener listener) {
        this.context = context;
        this.peripheral = peripheral;
        this.receivedListener = listener;
        // 설정값 객체 생성
 		preferOptions = new PreferOptions(context);
    }

    /**
     * doInBackground 를 호출하기 전에
     */
    @Override
    protected void onPreExecute() {
        // No progress dialog is shown, so progressDialog stays null and the dismiss in
        // onPostExecute is skipped.
        super.onPreExecute();
    }

    /**
     * 백그라운드 작업시행
     */
    @Override
    protected ArrayList<PushAlarm> doInBackground(Void... arg1) {

        HttpClient httpclient = new DefaultHttpClient();
        try {
        	String URL = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarm.do");
        	HttpPost httppost = new HttpPost(URL);
            // 파라미터 받아서 보냄
        	httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// Both filter flags are always sent as "N".
			nameValuePairs.add(new BasicNameValuePair("del_fl", "N"));
			nameValuePairs.add(new BasicNameValuePair("test_fl", "N"));
			// The UUID is sent without its hyphens, so a 36-character hyphenated UUID becomes 32
			// hex characters.
			nameValuePairs.add(new BasicNameValuePair("uuid", peripheral.getProximityUUID().replaceAll("-", "")));
			nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(peripheral.getMajor())));
			nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(peripheral.getMinor())));
			
			// The id comes first from this task's own PreferOptions and falls back to
			// MainApplication.mUser. It stays 0 when neither holds a user.
			long user_id = 0;
			if(preferOptions.getUser() != null) {
				user_id = preferOptions.getUser().getId();
			}else if(MainApplication.mUser != null) {
				user_id = MainApplication.mUser.getId();
			}
			
			// Only a positive id is sent, so a lookup with no user carries no user_id field at
			// all.
			if(user_id > 0) {
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			}
			// This log line omits user_id even when that field is sent.
			LogUtil.d("beacon", "비콘 푸시알림 조회 url=" + URL + "?del_fl=N&test_fl=N&uuid=" + peripheral.getProximityUUID().replaceAll("-", "") + "&major=" + peripheral.getMajor() + "&minor=" + peripheral.getMinor());
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Connect and read timeouts use the login constants. A timeout throws, and the catch
            // turns it into a null result.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity ent = response.getEntity();
            if (ent != null) {
                String returnString = EntityUtils.toString(ent);
                LogUtil.d("beacon", "비콘 푸시알림 조회 결과=" + returnString);

                // An empty body skips parsing, and the method returns null.
                if(returnString != null && !returnString.equals("") ) {
                	JSONObject obj = new JSONObject(returnString);
                	// A missing "list" key throws here and ends in a null result.
                	JSONArray array = obj.getJSONArray("list");
                	
                	ArrayList<PushAlarm> list = new ArrayList<PushAlarm>();
                	// The TypeToken keeps PushAlarm as the element type for Gson. The empty list
                	// created just above is replaced.
                	list = new Gson().fromJson(array.toString(), new TypeToken<List<PushAlarm>>(){}.getType());
					return list;
                }
			}
			
        }catch(Exception e) {
            e.printStackTrace();
		}finally {
			// Runs on every path so the client's connections are released.
			httpclient.getConnectionManager().shutdown();
		}
		return null;
    }

    /**
     * 백그라운드 작업 종료후
     */
    @Override
    protected void onPostExecute(ArrayList<PushAlarm> arg0) {
        super.onPostExecute(arg0);
        if(receivedListener != null) {
        	// The peripheral field is handed back unchanged so the listener knows which beacon
        	// triggered this result.
        	receivedListener.onGetPushAlarmByBeacon(arg0, peripheral);
        }
        if(null != progressDialog ) {
            try {
            	progressDialog.dismiss();
            }catch (Exception e) {}
        }
    }
}
