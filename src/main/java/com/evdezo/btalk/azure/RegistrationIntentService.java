/*
 * When it handles an intent, the service asks the messaging instance ID for a token for the
 * configured sender and saves it in the app preferences if it is non-empty. It then posts a form
 * describing the device to the server's device-save endpoint, sending the stored session cookie
 * with it. The form carries the token, device identifiers, model, OS and app version.
 * IntentService runs onHandleIntent on a worker thread, so the blocking token and HTTP calls are
 * allowed here. addDevice reads the token back from preferences rather than taking a parameter.
 * Every failure is only printed, and the caller gets no result.
 */
package com.evdezo.btalk.azure;

import android.app.IntentService;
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

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegistrationIntentService extends IntentService {
    
    private static final String TAG = "RegIntentService";
    
    /**
     * The string names the worker thread the IntentService creates.
     */
    public RegistrationIntentService() {
        super("RegIntentService");
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        
        InstanceID instanceID = InstanceID.getInstance(this);
        try {
            // getToken blocks on the network and can throw IOException; in that case the catch
            // below runs and addDevice is skipped.
            String GCM_TOKEN = instanceID.getToken(NotificationSettings.SenderId,
                    GoogleCloudMessaging.INSTANCE_ID_SCOPE);
            
            // A null or empty token leaves the previously saved reg id in place rather than
            // clearing it.
            if (GCM_TOKEN != null && !"".equals(GCM_TOKEN)) {
            	MainApplication.mPreferOptions.setRegId(GCM_TOKEN);
            }
            

            
            //서버에 등록
            addDevice();
            
           
        } catch (IOException e) {
            e.printStackTrace();
        }
    
    }
    

    private void addDevice(){
    	// A new client is made for each call, and its connection manager is shut down in the
    	// finally block whatever the outcome.
    	HttpClient client = new DefaultHttpClient();
    	try {
			
			// base_url is a format string, and the endpoint path is substituted as its argument.
			String url = getApplicationContext().getString(R.string.base_url, "/mobile/device/save.do");
			
			HttpPost httpPost = new HttpPost(url);
			// The saved session cookie is sent so the server can tie the device to the logged-in
			// session.
			httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("device_type", "gcm"));
			params.add(new BasicNameValuePair("reg_id", MainApplication.mPreferOptions.getRegId()));
			params.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(getApplicationContext())));
			params.add(new BasicNameValuePair("mac_address", DeviceUtil.getMacAddress(getApplicationContext())));
			
			params.add(new BasicNameValuePair("model", DeviceUtil.getModel()));
			params.add(new BasicNameValuePair("os_nm", DeviceUtil.getOSName(getApplicationContext())));
			params.add(new BasicNameValuePair("os_version", DeviceUtil.getOSVersion(getApplicationContext())));

			try {

				// Version fields are optional: if the package lookup fails, the request still goes
				// out without version_name and version_code.
				PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
				if(packageInfo != null){
					String version = packageInfo.versionName;
					int verCode = packageInfo.versionCode;
					params.add(new BasicNameValuePair("version_name",version));
					params.add(new BasicNameValuePair("version_code",String.valueOf(verCode)));
				}

			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			

			// This log line renders the values as a query string for diagnostics only; the request
			// body is the form list built above.
			LogUtil.d("aa", "기기 추가 url="+url+"?device_type=gcm"+"&reg_id="+MainApplication.mPreferOptions.getRegId()+
					"&device_id="+DeviceUtil.getDeviceId(getApplicationContext())+
					"&mac_address="+DeviceUtil.getMacAddress(getApplicationContext())+
					"&model="+DeviceUtil.getModel()+
					"&os_nm="+DeviceUtil.getOSName(getApplicationContext())+
					"&os_version="+DeviceUtil.getOSVersion(getApplicationContext())+"&assist_reg_id="+MainApplication.mPreferOptions.getAssistRegId());

			
			// The parameters are sent as an application/x-www-form-urlencoded body in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			  // TCP Connection Timeout
			int timeoutConnection = StaticValues.TIMEOUT_CONNECTION_LOGIN;
			// Both the connect and the socket read timeouts reuse the login timeout constants.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), timeoutConnection);
			// TCP SO Timeout
			int timeoutSocket = StaticValues.TIMEOUT_SO_LOGIN;
			HttpConnectionParams.setSoTimeout(client.getParams(), timeoutSocket);
			
			HttpResponse response = client.execute(httpPost);

			HttpEntity entity = response.getEntity();

			if(entity != null){
				
				// EntityUtils.toString reads the whole response body into one string.
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa","기기 추가 결과="+result);
				if(result != null && !result.equals("")){
					// The body is expected to be a JSON object with a "list" array. If it is not,
					// a JSONException is thrown and the outer catch handles it.
					JSONObject json = new JSONObject(result);
					
					JSONArray itemsJSONArray = json.getJSONArray("list");
					RequestResult requestResult = new RequestResult();
					
					Gson gson = new Gson();
					
					if(itemsJSONArray.length() > 0){
						
						// Only the first element of "list" is mapped to a RequestResult with Gson;
						// an empty list keeps the default instance.
						requestResult = gson.fromJson(itemsJSONArray.get(0).toString(), RequestResult.class);
						
					}
					
				}
			
			
			}	
		} catch (Exception e) {
			// Network, parse and other failures all end here and are only printed.
			e.printStackTrace();
		} finally {
			client.getConnectionManager().shutdown();
		}
    	
    
    
    }
    

}
