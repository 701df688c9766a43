/*
 * Sends a store's edited profile to the server as a multipart/form-data POST, with an optional
 * main store image and any number of extra images, and reports the parsed result. Some text fields
 * are written only when set and others always. The main image follows when its upload marker holds
 * a path. Each extra image is then sent as image1, image2 and so on by list position, followed by
 * the closing boundary. The first "list" entry of the JSON reply becomes the RequestResult, which
 * is passed to the listener together with the same Store; any exception makes it null.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.fragment.StoreFragment;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 업체 수정
 */
public class UpdateStoreTask extends AsyncTask<Void, Void, RequestResult> 
{

	private Context context;
	private CustomProgressDialog progressDialog;
	private StoreFragment storeFragment = new StoreFragment();
	private Store store;
	/**
	 * Overwritten by the constructor; a null list simply means no extra images are sent.
	 */
	private ArrayList<File> imagePath = new ArrayList<File>();
 	
	public interface IUpdateStoreListener
	{
		/**
		 * Called on the UI thread with a null result whenever the request failed or returned
		 * nothing usable.
		 */
		void onUpdateStore(RequestResult requestResult, Store store);
	}
	
	private IUpdateStoreListener iUpdateStoreListener;
	
	public UpdateStoreTask(Context context, Store store, ArrayList<File> imagePath, IUpdateStoreListener iUpdateStoreListener)
	{
		this.context = context;
		this.store = store;
		this.imagePath = imagePath;
		this.iUpdateStoreListener = iUpdateStoreListener;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		
		super.onPreExecute();
	}
	
	@Override
	protected RequestResult doInBackground(Void... arg0) 
	{
		try{
			
			String url = context.getString(R.string.base_url, "/mobile/store/update.do");
			String boundary = "boundary"; 
			URL urlConnect = new URL(url);
			URLConnection conn = urlConnect.openConnection();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			conn.setDoOutput(true);
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			
			StringBuilder strBuild = new StringBuilder();
			// user_id is sent only when positive; zero or a negative value leaves the field out.
			if(store.getUser_id() > 0)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"user_id\"\r\n\r\n" + store.getUser_id());
			}
            // business_time and delivery_time are left out only when null, so an empty string is
            // still sent as an empty field.
            if(store.getBusiness_time() != null)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"business_time\"\r\n\r\n" + store.getBusiness_time());
			}
            if(store.getDelivery_time() != null)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"delivery_time\"\r\n\r\n" + store.getDelivery_time());
			}
			
			// chattinglocation_id, phoneJson and addressJson are skipped when null or empty.
			if(store.getChattinglocation_id() != null && !store.getChattinglocation_id().equals(""))
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"chattinglocation_id\"\r\n\r\n" + store.getChattinglocation_id());
			}
			
			if(store.getPhoneJson() != null && !store.getPhoneJson().equals(""))
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"phoneJson\"\r\n\r\n" + store.getPhoneJson());
			}
			
			if(store.getAddressJson() != null && !store.getAddressJson().equals(""))
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"addressJson\"\r\n\r\n" + store.getAddressJson());
			}
			
			// These fields are always sent, so a null string is sent as the text null. Coordinates
			// pass through String.valueOf, so 37.5 becomes "37.5".
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"id\"\r\n\r\n" + store.getId());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"business_num\"\r\n\r\n" + store.getBusiness_num());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"store_nm\"\r\n\r\n" + store.getStore_nm());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"store_phone\"\r\n\r\n" + store.getStore_phone());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"store_content\"\r\n\r\n" + store.getStore_content());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"jibun_address\"\r\n\r\n" + store.getJibun_address());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"way_address\"\r\n\r\n" + store.getWay_address());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"detail_address\"\r\n\r\n" + store.getDetail_address());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"store_latitude\"\r\n\r\n" + String.valueOf(store.getStore_latitude()));
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"store_longitude\"\r\n\r\n" + String.valueOf(store.getStore_longitude()));
			
            // category_id is always present, with a blank value when it is not positive, so 0 is
            // sent as an empty field.
            if(store.getCategory_id() > 0)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"category_id\"\r\n\r\n" + String.valueOf(store.getCategory_id()));
			}
            else
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"category_id\"\r\n\r\n");
			}
			
            if(store.getStore_url() != null)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"store_url\"\r\n\r\n" + store.getStore_url());
			}
            
            // "del" sends store_img as an empty text field. Because the image block below excludes
            // "del", a store sends either this clear request or a file, never both. Putting the
            // literal first makes a null marker simply false.
            if("del".equals(store.getUpload_store_img()))
            {
            	strBuild.append("\r\n--" + boundary + "\r\n");
            	strBuild.append("Content-Disposition: form-data; name=\"store_img\"\r\n\r\n");
            }
            
			// The text fields are written as standard UTF-8 bytes.
			out.write(strBuild.toString().getBytes("UTF-8")); 
			
			LogUtil.d("aa", "업체 수정 url="+url);
	
			//매장사진
			if(store.getUpload_store_img() != null && !store.getUpload_store_img().equals("") && !store.getUpload_store_img().equals("del"))
			{
				LogUtil.d("aa", "파일 패스 " + store.getUpload_store_img());
	
				// Here the upload marker itself is the path of the image file.
				java.io.File file = new java.io.File(store.getUpload_store_img());
				String path = "";
				if(file != null)
				{
					path = ImageUtil.decodeFile(file);
				}
				
				// Parts are written straight to the stream after the text block, in the same CRLF
				// and boundary format.
				out.writeBytes("\r\n--" + boundary + "\r\n");
				out.writeBytes("Content-Disposition: form-data; name=\"store_img\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				
	            // The same chunked copy as below: at most 1024 bytes per read, stopping once
	            // available reaches 0.
	            FileInputStream fis = new FileInputStream(path);			
				try {
				int byteAvailable = fis.available();
				int buffSize = Math.min(byteAvailable, 1024);	
				final byte[] buffer = new byte[buffSize];
				int len = fis.read(buffer, 0, buffSize);
				
				while (len > 0) 
				{
					DataOutputStream out2 = new DataOutputStream(conn.getOutputStream());
					out2.write(buffer, 0, buffSize);
	
					byteAvailable = fis.available();
					buffSize = Math.min(byteAvailable, 1024);
					len = fis.read(buffer, 0, buffSize);
				}
				} finally {
				fis.close();
				}
			}
	
			// Field names come from list position, so index 0 becomes image1. A skipped entry
			// keeps the numbering: if the second image yields no path, image2 is absent and the
			// third is still image3.
			if(imagePath != null)
			{
				for(int i = 0; i < imagePath.size(); i++)
				{
					int idx = i + 1;
					LogUtil.d("aa", "파일 패스 "+idx+"="+imagePath.get(i).getReal_path());
		
					// The real path goes through storeImageOriginalRotation and then storeImage,
					// and the path that comes back is then given to decodeFile.
					String path = ImageUtil.storeImage(ImageUtil.storeImageOriginalRotation(imagePath.get(i).getReal_path()));
									
					java.io.File file = new java.io.File(path);
					if(file != null)
					{
						// path is reassigned, but file still points at the path from storeImage,
						// and that file's name is the one sent as filename.
						path = ImageUtil.decodeFile(file);
					}
					
					// Checked before any header is written, so a missing path leaves no empty part
					// behind.
					if(path == null || path.equals("")) continue;
					
					out.writeBytes("\r\n--" + boundary + "\r\n");
					out.writeBytes("Content-Disposition: form-data; name=\"image" + (i+1) + "\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n");
					out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
					
	                // The bytes streamed come from the decodeFile path.
	                FileInputStream fis = new FileInputStream(path);			
					try {
					int byteAvailable = fis.available();
					int buffSize = Math.min(byteAvailable, 1024);	
					final byte[] buffer = new byte[buffSize];
					int len = fis.read(buffer, 0, buffSize);
					
					while (len > 0) {
						DataOutputStream out2 = new DataOutputStream(
								conn.getOutputStream());
						out2.write(buffer, 0, buffSize);
	
						byteAvailable = fis.available();
						buffSize = Math.min(byteAvailable, 1024);
						len = fis.read(buffer, 0, buffSize);
					}
					} finally {
					fis.close();
					}
				}
			}
	
			// This output is flushed but not closed before the response is read.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();		
			
			// getInputStream waits for the reply; an error status throws and the task returns
			// null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String returnStr = "";
			StringBuilder strBuilder = new StringBuilder();
	
			try {
			// Lines are joined without terminators, which JSON parsing does not need.
			while ((returnStr = reader.readLine()) != null) 
			{
				strBuilder.append(returnStr.toString());
			}
			} finally {
				reader.close();
			}
	
			String buffer = "";
			buffer = strBuilder.toString();			
			
			// An empty reply ends the task with a null result.
			if(buffer == null || buffer.equals("")) return null;
			LogUtil.d("aa", "업체 수정 결과="+buffer);
	        JSONObject jsonobject = null;
	        jsonobject = new JSONObject(buffer);
	        
	        // If "list" is missing, getJSONArray throws and the task returns null.
	        JSONArray jsonArray = jsonobject.getJSONArray("list");
	        Gson gson = new Gson();
			RequestResult requestResult;
	        
	        if(jsonArray.length() > 0)
	        {
	        	requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
	        	
	        	// The reply must also contain a "result" array. Without it getJSONArray throws,
	        	// and the task returns null even though "list" held a result.
	        	JSONArray jArray = jsonobject.getJSONArray("result");
				ArrayList<Store> list = new Gson().fromJson(jArray.toString(), new TypeToken<List<Store>>() {}.getType());
				
	        	return requestResult;
	        }
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(RequestResult requestResult) {
		super.onPostExecute(requestResult);
		
		if(iUpdateStoreListener != null)
		{
			// The Store passed to the constructor is handed back unchanged next to the result.
			iUpdateStoreListener.onUpdateStore(requestResult, store);
		}
		
		if (progressDialog != null) {
			try {
				// Exceptions from dismiss are swallowed so they cannot escape onPostExecute.
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		
	}
}
