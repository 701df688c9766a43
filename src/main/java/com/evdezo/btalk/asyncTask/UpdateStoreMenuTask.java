/*
 * Uploads edits to one store menu item as a hand-built multipart/form-data POST over URLConnection
 * and reports the parsed result. The text fields are assembled in a StringBuilder and written as
 * one block. An image part follows when the upload marker is set, then the closing boundary. The
 * response is read line by line, and the first entry of its "list" array becomes the
 * RequestResult. The listener receives that result, null on any failure, together with the same
 * StoreMenu that was passed in.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 메뉴 수정
 */
public class UpdateStoreMenuTask extends AsyncTask<Void, Void, RequestResult> 
{

	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The initializer is overwritten by the constructor, so this holds the caller's object.
	 */
	private StoreMenu storeMenu = new StoreMenu();
	
	public interface IUpdateMenuStore
	{
		void onUpdateMenuStore(RequestResult requestResult, StoreMenu storeMenu);
	}
	
	private IUpdateMenuStore iUpdateStoreListener;
	
	public UpdateStoreMenuTask(Context context, StoreMenu storeMenu, IUpdateMenuStore iUpdateStoreListener)
	{
		this.context = context;
		this.storeMenu = storeMenu;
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
			
			String url = context.getString(R.string.base_url, "/mobile/storeMenu/update.do");
			// Each part begins with CRLF, two dashes and this literal, and the body ends with the
			// same literal followed by two dashes.
			String boundary = "boundary"; 
			URL urlConnect = new URL(url);
			URLConnection conn = urlConnect.openConnection();
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			// Output must be enabled before getOutputStream; for an HTTP URL this sends the
			// request as a POST.
			conn.setDoOutput(true);
			conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			
			StringBuilder strBuild = new StringBuilder();
			// The CRLF before the first delimiter is preamble, and each later part's leading CRLF
			// ends the value of the part before it, so values carry no trailing CRLF.
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"id\"\r\n\r\n" + storeMenu.getId());
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"menu_nm\"\r\n\r\n" + storeMenu.getMenu_nm());
			
            // menu_content is left out when null. The other text fields are always appended, so a
            // null value there is sent as the text null.
            if(storeMenu.getMenu_content() != null)
            {
				strBuild.append("\r\n--" + boundary + "\r\n");
				strBuild.append("Content-Disposition: form-data; name=\"menu_content\"\r\n\r\n" + storeMenu.getMenu_content());
			}
			
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"menu_price\"\r\n\r\n" + storeMenu.getMenu_price());			
			strBuild.append("\r\n--" + boundary + "\r\n");
			strBuild.append("Content-Disposition: form-data; name=\"menu_point\"\r\n\r\n" + storeMenu.getMenu_point());			
			
			LogUtil.d("aa", "업체 추가 url="+url);
			
			// The text fields are written as standard UTF-8 bytes.
			out.write(strBuild.toString().getBytes("UTF-8"));
			
			// The image part is written only when the upload marker is non-null, non-empty and not
			// "del". The file that is opened is the one at getMenu_img, not at the marker.
			if(storeMenu.getUpload_menu_img() != null && !storeMenu.getUpload_menu_img().equals("") && !storeMenu.getUpload_menu_img().equals("del"))
			{
				LogUtil.d("aa", "파일 패스 " + storeMenu.getMenu_img());
	
				File file = new File(storeMenu.getMenu_img());
				String path = "";
				if(file != null)
				{
					// The bytes sent come from the path ImageUtil.decodeFile returns, not from the
					// original file.
					path = ImageUtil.decodeFile(file);
				}
				
				out.writeBytes("\r\n--" + boundary + "\r\n");
				// The filename is URL-encoded because writeBytes keeps only the low byte of each
				// char, so the header text must be ASCII.
				out.writeBytes("Content-Disposition: form-data; name=\"menu_img\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n");
				out.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
				
	            FileInputStream fis = new FileInputStream(path);			
				try {
				// Chunks are sized min(available, 1024). With 2500 bytes available it reads 1024,
				// 1024 and then 452. Then available is 0, so read is asked for 0 bytes, returns 0,
				// and the loop ends.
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
	
			// Closing delimiter; without it the server cannot tell where the last part ends.
			out.writeBytes("\r\n--" + boundary + "--\r\n");
			out.flush();		
			
			// Closing the output stream finishes the body before the response is requested.
			out.close();
			// getInputStream waits for the response; for an error status it throws, and the catch
			// below yields null.
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String returnStr = "";
			StringBuilder strBuilder = new StringBuilder();
	
			try {
			while ((returnStr = reader.readLine()) != null) 
			{
				// readLine drops line terminators, so the joined text has no newlines, which JSON
				// parsing does not need.
				strBuilder.append(returnStr.toString());
			}
			} finally {
				reader.close();
			}
	
			String buffer = "";
			buffer = strBuilder.toString();			
			
			if(buffer == null || buffer.equals("")) return null;
			LogUtil.d("aa", "업체 추가 결과="+buffer);
	        JSONObject jsonobject = null;
	        jsonobject = new JSONObject(buffer);
	        
	        // A missing "list" key throws and becomes a null result.
	        JSONArray jsonArray = jsonobject.getJSONArray("list");
	        Gson gson = new Gson();
			RequestResult requestResult;
	        
	        if(jsonArray.length() > 0)
	        {
	        	requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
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
			// The original storeMenu is passed back unchanged, so the caller can pair the result
			// with what it sent.
			iUpdateStoreListener.onUpdateMenuStore(requestResult, storeMenu);
		}
		
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
		
	}
}
