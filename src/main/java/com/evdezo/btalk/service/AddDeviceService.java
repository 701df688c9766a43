/*
 * Registers the device with the server on an IntentService worker thread. startService queues an
 * intent; onHandleIntent stores the application context and then runs AddDevice. AddDevice posts
 * device identity fields and the app version as a UTF-8 form to /mobile/device/save.do, using the
 * stored session cookie. It parses the first element of the response's "list" array into a
 * RequestResult. Any exception is printed and yields null, and the HTTP client's connections are
 * shut down on every path.
 */
package com.evdezo.btalk.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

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
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 기기 추가
 */
public class AddDeviceService extends IntentService {
	/**
	 * Set by onHandleIntent before AddDevice runs. AddDevice reads it for resources, device data
	 * and the package manager.
	 */
	private Context context;
	
	public AddDeviceService() {
		super("AddDeviceService");
	}

	/**
	 * Static helper, so callers need only a Context to queue a registration.
	 */
	public static void startService(Context context){
		Intent intent = new Intent(context, AddDeviceService.class);
		context.startService(intent);
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		// A null intent skips registration entirely.
		if(intent != null){
			context = getApplicationContext();
			AddDevice();
		}
	}
	
	private RequestResult AddDevice(){
		HttpClient httpClient = new DefaultHttpClient();
		try{
			// base_url is a format string that takes the path as its argument.
			String url = context.getString(R.string.base_url, "/mobile/device/save.do");
			HttpPost httpPost = new HttpPost(url);
			// Sends the saved session cookie so the server can tie the device to the logged-in
			// user.
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("device_type","gcm"));
			nameValuePairs.add(new BasicNameValuePair("device_id",DeviceUtil.getDeviceId(context)));
			nameValuePairs.add(new BasicNameValuePair("mac_address",DeviceUtil.getMacAddress(context)));
			nameValuePairs.add(new BasicNameValuePair("model",DeviceUtil.getModel()));
			nameValuePairs.add(new BasicNameValuePair("os_nm",DeviceUtil.getOSName(context)));
			nameValuePairs.add(new BasicNameValuePair("os_version",DeviceUtil.getOSVersion(context)));
			
			//앱 버전
			PackageInfo packageInfo = null;   
			// If the package lookup fails, only version_name and version_code are left out; the
			// other fields are still posted.
			try {    
				packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);   
				if(packageInfo != null){
					String versionName = packageInfo.versionName;   
					int versionCode = packageInfo.versionCode;
					
					nameValuePairs.add(new BasicNameValuePair("version_name",versionName));
					nameValuePairs.add(new BasicNameValuePair("version_code",String.valueOf(versionCode)));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// The logged query string lists only the device fields, not the version fields.
			LogUtil.d("aa", "기기 추가 url=" + url 
						+ "?device_type=gcm&device_id=" + DeviceUtil.getDeviceId(context) 
						+ "&mac_address=" + DeviceUtil.getMacAddress(context) 
						+ "&model=" + DeviceUtil.getModel() 
						+ "&os_nm=" + DeviceUtil.getOSName(context)
						+ "&os_version=" + DeviceUtil.getOSVersion(context));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			// Reuses the login connect and read timeouts.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity entity = httpResponse.getEntity();
			
			if (entity != null) {
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "기기 추가 결과=" + result);
				// A null or empty body skips parsing and falls through to return null.
				if(result != null && !result.equals("")){
					JSONObject output = new JSONObject(result);
					// A body without a "list" array throws JSONException. The catch below turns
					// that into null.
					JSONArray jsonArray = output.getJSONArray("list");
					
					RequestResult requestResult; 
					Gson gson = new Gson();
					// An empty list also returns null; only element 0 is ever mapped.
					if(jsonArray.length() > 0){
						requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
						return requestResult;
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			// Runs after the return inside try as well, so the connection manager is released on
			// success and on failure.
			httpClient.getConnectionManager().shutdown();
		}
		return null;
	}
	
}
