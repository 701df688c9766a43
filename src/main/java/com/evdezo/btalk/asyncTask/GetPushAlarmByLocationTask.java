/*
 * Asks the server for the push alarms that apply at a GPS position and hands them back with that
 * position, its optional geocoded Address and an extra status object. doInBackground builds the
 * POST form from a user id, the del_fl and test_fl filters, latitude, longitude and, when an
 * Address is given, a full place name. It then parses the response's "list" into PushAlarm
 * objects. A "checkMainFl" array in the same response fills the requestResult field, which
 * onPostExecute reads after doInBackground finishes.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.location.Address;
import android.location.Location;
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
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.PreferOptions;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 위치로 푸시알림 조회 엑시식태스크
 */
public class GetPushAlarmByLocationTask extends AsyncTask<Void, Void, ArrayList<PushAlarm>> {

    // 리스너 인터페이스 선언부
    public interface IGetPushAlarmByLocationListener {
        /**
         * The list is null on failure. requestResult can be null even when the list is not,
         * because the server may omit "checkMainFl".
         */
        void onGetPushAlarmByLocation(ArrayList<PushAlarm> list, Location location, Address address, RequestResult requestResult);
    }
    // 리스너 객체
    private IGetPushAlarmByLocationListener receivedListener;
    // 컨텍스트
    private Context context;
    // 다이얼로그
    private CustomProgressDialog progressDialog;
    
    // 위치
	private Location location;
	/**
	 * Optional. When it is null, no full_nm field is sent.
	 */
	private Address address;
	// 응답 결과값
	private RequestResult requestResult;
	
    // 기본 설정값 클래스 선언
	private PreferOptions preferOptions;
	
    /**
     * 생성자
     * @param context
     */
    public GetPushAlarmByLocationTask(Context context, Location location, Address address, IGetPushAlarmByLocationListener listener) {
        this.context = context;
        this.location = location;
        this.address = address;
        this.receivedListener = listener;
        // 설정값 객체 생성
		preferOptions = new PreferOptions(context);
    }

    /**
     * doInBackground 를 호출하기 전에
     */
    @Override
    protected void onPreExecute() {
        // No progress dialog is shown, so the dismiss in onPostExecute is skipped.
        super.onPreExecute();
    }

    /**
     * 백그라운드 작업시행
     */
    @Override
    protected ArrayList<PushAlarm> doInBackground(Void... arg1) {

        HttpClient httpclient = new DefaultHttpClient();
        try {
        	String URL = context.getString(R.string.base_url, "/mobile/pushalarm/searchPushAlarmByLocation.do");
        	HttpPost httppost = new HttpPost(URL);
            // 파라미터 받아서 보냄
        	httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// First user_id source: MainApplication.mUser, then the user held by
			// MainApplication.mPreferOptions.
			if(MainApplication.mUser != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
			}else if(MainApplication.mPreferOptions.getUser() != null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mPreferOptions.getUser().getId())));
			}
			nameValuePairs.add(new BasicNameValuePair("del_fl", "N"));
			nameValuePairs.add(new BasicNameValuePair("test_fl", "N"));
			nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(location.getLatitude())));
			nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(location.getLongitude())));
			if(address != null) {
				// The Address is expanded into ChattingLocation entries, and the last entry's full
				// name is sent. An empty list makes get(size - 1) throw, and the catch turns that
				// into a null result.
				ArrayList<ChattingLocation> locationList = CustomUtil.addressToChattingLocationList(address);
				LogUtil.d("MyGps", "Full_nm=" + locationList.get(locationList.size() - 1).getFull_nm());
				nameValuePairs.add(new BasicNameValuePair("full_nm", locationList.get(locationList.size() - 1).getFull_nm()));
			}
			
			// A second lookup prefers this task's own PreferOptions and then mUser.
			long user_id = 0;
			if(preferOptions.getUser() != null) {
				user_id = preferOptions.getUser().getId();
			}else if(MainApplication.mUser != null) {
				user_id = MainApplication.mUser.getId();
			}
			
			// This id is added only when both sources checked above were empty, so user_id appears
			// at most once. For example, with mUser null and no user in mPreferOptions, a user
			// with id 7 in the task's own PreferOptions yields user_id=7.
			if(user_id > 0 && MainApplication.mUser == null && MainApplication.mPreferOptions.getUser() == null) {
				nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
			}
			// The log leaves out user_id and full_nm.
			LogUtil.d("aa", "GPS 푸시알림 조회 url=" + URL + "?del_fl=N&test_fl=N&latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude());
			
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity ent = response.getEntity();
            if (ent != null) {
                String returnString = EntityUtils.toString(ent);
                LogUtil.d("aa", "GPS 푸시알림 조회 결과=" + returnString);

                if(returnString != null && !returnString.equals("") ) {
                	JSONObject obj = new JSONObject(returnString);
                	JSONArray array = obj.getJSONArray("list");
                	
                	ArrayList<PushAlarm> list = new ArrayList<PushAlarm>();
                	// One Gson instance decodes both the list and the optional status object.
                	Gson gson = new Gson();
                	list = gson.fromJson(array.toString(), new TypeToken<List<PushAlarm>>(){}.getType());
                	
                	
					// "checkMainFl" is optional and only its first element is read. A missing or
					// empty array leaves requestResult null.
					if (obj.has("checkMainFl")) {
						JSONArray array2 = obj.getJSONArray("checkMainFl");
						if (array2 != null && array2.length() > 0) {
							requestResult = gson.fromJson(array2.getJSONObject(0).toString(), RequestResult.class);
						}
					}
					
					// requestResult is assigned before this return, so onPostExecute sees it on
					// the UI thread.
					return list;
                }
			}
			
        }catch(Exception e) {
            e.printStackTrace();
		}finally {
			// Runs on every path so the client's connections are released.
			httpclient.getConnectionManager().shutdown();
		}
		// Reached when there was no entity, when the body was empty, or after an exception.
		return null;
    }

    /**
     * 백그라운드 작업 종료후
     */
    @Override
    protected void onPostExecute(ArrayList<PushAlarm> arg0) {
        super.onPostExecute(arg0);
        if(receivedListener != null) {
        	// location and address are passed back exactly as given to the constructor, alongside
        	// the list and the status object.
        	receivedListener.onGetPushAlarmByLocation(arg0, location, address, requestResult);
        }
        if(null != progressDialog ) {
            try {
            	progressDialog.dismiss();
            }catch (Exception e) {}
        }
    }
}
