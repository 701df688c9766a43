/*
 * Registers the current device with the server. It posts the reg_id passed in, a fixed device_type
 * of "gcm", device identifiers, OS details and the app's version name and code as a form to the
 * device save endpoint under the stored cookie. The first entry of the reply's JSON "list" array
 * becomes a RequestResult, which onPostExecute passes to IAddDeviceListener when one is set. This
 * task shows no progress dialog in onPreExecute.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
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
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <pre>
 * 현재단말 디바이스 정보 업데이트
 * </pre>
 *
 */
public class AddDeviceTask extends AsyncTask<Void, Void, RequestResult> {
	
	public interface IAddDeviceListener {
		public void onAddDevice(RequestResult result);
	}
	
	private Context context;
	/**
	 * Empty by default; the constructor overwrites it with the registration id to send.
	 */
	private String reg_id = "";
	private CustomProgressDialog progressDialog;
	private IAddDeviceListener iAddDeviceListener;

	public AddDeviceTask(Context context, String reg_id) {
		this.context = context;
		this.reg_id = reg_id;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {

		// Created before the try so the finally block can always shut down its connection manager.
		HttpClient httpClient = new DefaultHttpClient();
		try {
			
			String url = context.getString(R.string.base_url, "/mobile/device/save.do");
			HttpPost httpPost = new HttpPost(url);
			
			httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			
			nameValuePairs.add(new BasicNameValuePair("device_type", "gcm"));
			nameValuePairs.add(new BasicNameValuePair("reg_id", reg_id));
			nameValuePairs.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(context)));
			nameValuePairs.add(new BasicNameValuePair("mac_address", DeviceUtil.getMacAddress(context)));
			nameValuePairs.add(new BasicNameValuePair("model", DeviceUtil.getModel()));
			nameValuePairs.add(new BasicNameValuePair("os_nm", DeviceUtil.getOSName(context)));
			nameValuePairs.add(new BasicNameValuePair("os_version", DeviceUtil.getOSVersion(context)));
			
			// The version lookup has its own catch: if the package info cannot be found,
			// version_name and version_code are left out but the request is still sent.
			try {
				PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				if (pi != null) {
					String version_name = pi.versionName;
					int version_code = pi.versionCode;
					
					nameValuePairs.add(new BasicNameValuePair("version_name", version_name));
					nameValuePairs.add(new BasicNameValuePair("version_code", String.valueOf(version_code)));
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			
			// Only a debug trace; it calls DeviceUtil again and omits the version fields, while
			// the real body is the form entity built from nameValuePairs.
			LogUtil.d("aa", "기기 추가 url=" + url + "?device_type=gcm&reg_id=" + reg_id +
					"&device_id=" + DeviceUtil.getDeviceId(context)
					+ "&mac_address=" + DeviceUtil.getMacAddress(context)
					+ "&model=" + DeviceUtil.getModel()
					+ "&os_nm=" + DeviceUtil.getOSName(context)
					+ "&os_version=" + DeviceUtil.getOSVersion(context));
			
			// Form-encodes every pair as UTF-8 in the POST body.
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			
			// Reuses the login timeout constants: the first bounds establishing the connection,
			// the second bounds waiting for data.
			HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN); // 연결시간
			HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN); // 대기시간
			
			HttpResponse response = httpClient.execute(httpPost);
			HttpEntity entity = response.getEntity();
			
			if(entity != null) {
				// Reads the whole response body into one string.
				String result = EntityUtils.toString(entity);
				LogUtil.d("aa", "기기 추가 결과=" + result);
				
				if (result != null && !result.equals("")) {
					
					// Only the first element of "list" is mapped; an empty array or empty body
					// falls through to return null.
					JSONObject jsonObject = new JSONObject(result);
					JSONArray array = jsonObject.getJSONArray("list");
					
					Gson gson = new Gson();	
					if (array.length() > 0) {
						Object item = array.get(0);
						return gson.fromJson(item.toString(), RequestResult.class);
					}		
				}
			}

		} catch (Exception e) {
            e.printStackTrace();
		} finally {
			// Runs on success and on failure, releasing the client's connections either way.
			httpClient.getConnectionManager().shutdown();
		}

		return null;
	}	

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		// The listener receives null whenever the request, the parse or the lookup of the list
		// failed.
		if (iAddDeviceListener != null) {
			iAddDeviceListener.onAddDevice(result);
		}
		
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}
}
