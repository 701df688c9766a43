/*
 * Uploads a coupon to the server's coupon save endpoint as a hand-built multipart form, optionally
 * with an image file, and hands the parsed reply back on the UI thread. onPreExecute shows a
 * progress dialog. doInBackground writes the text fields and the image part over a URLConnection
 * that carries the stored cookie, then reads the JSON reply. onPostExecute passes the result and
 * the same Coupon to the IAddCoupon callback, then dismisses the dialog. Any exception during the
 * request yields a null result instead of an error.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.model.RequestResult;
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

public class AddCouponTask extends AsyncTask<Void, Void, RequestResult> {
	
	/**
	 * Callback for the finished upload: result is null when the request threw or the reply's list
	 * was empty, and coupon is the object that was sent.
	 */
	public interface IAddCoupon {
		public void onAddCoupon(RequestResult result, Coupon coupon);
	}
	
	private Context context;
	private IAddCoupon iUpdateStoreListener;
	/**
	 * The default instance only lasts until the constructor replaces it with the caller's coupon.
	 */
	private Coupon coupon = new Coupon();
	private CustomProgressDialog progressDialog;

	public AddCouponTask(Context context, Coupon coupon, IAddCoupon iUpdateStoreListener) {
		this.context = context;
		this.coupon = coupon;
		this.iUpdateStoreListener = iUpdateStoreListener;
	}
	
	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {

		try {
            // base_url is a format resource; the endpoint path is substituted into it to build the
            // full address.
            String url = context.getString(R.string.base_url, "/mobile/coupon/save.do");
            URL conn_url = new URL(url);
            
            // The same literal must appear in the Content-Type header and in every delimiter
            // below, or the server cannot split the parts.
            final String boundary = "boundary";
            
    		URLConnection connection = conn_url.openConnection();
    		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
    		connection.setDoOutput(true);
    		connection.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
    		
    		DataOutputStream output = new DataOutputStream(connection.getOutputStream());

    		StringBuilder sb = new StringBuilder();
    		
    		// Each part starts with CRLF, two dashes and the boundary; the CRLF before the first
    		// delimiter is treated as preamble under multipart rules.
    		sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"user_id\"" + "\r\n\r\n" + coupon.getUser_id());
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"coupon_nm\"" + "\r\n\r\n" + coupon.getCoupon_nm());
            
            // Only coupon_content and storemenu_id are skipped when null; every other field is
            // concatenated unconditionally, so a null getter value is sent as the text "null".
            if(coupon.getCoupon_content() != null) {
            	sb.append("\r\n--" + boundary + "\r\n");
	            sb.append("Content-Disposition: form-data; name=\"coupon_content\"" + "\r\n\r\n" + coupon.getCoupon_content());
            }
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"start_time\"" + "\r\n\r\n" + coupon.getStart_time_text());
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"end_time\"" + "\r\n\r\n" + coupon.getEnd_time_text());
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"limit_cnt\"" + "\r\n\r\n" + coupon.getLimit_cnt());
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"discount_gb\"" + "\r\n\r\n" + coupon.getDiscount_gb());
            
            sb.append("\r\n--" + boundary + "\r\n");
            sb.append("Content-Disposition: form-data; name=\"discount\"" + "\r\n\r\n" + coupon.getDiscount());
            
            if(coupon.getStoremenu_id() != null) {
	            sb.append("\r\n--" + boundary + "\r\n");
	            sb.append("Content-Disposition: form-data; name=\"storemenu_id\"" + "\r\n\r\n" + coupon.getStoremenu_id());
            }

            // All text parts go out in one UTF-8 write, so non-ASCII field values keep their full
            // encoding.
            output.write(sb.toString().getBytes("UTF-8"));
            
            LogUtil.d("aa", "쿠폰 추가 url=" + url);
            
    		//파일패스
    		if(coupon.getCoupon_img() != null && !coupon.getCoupon_img().equals("") && !coupon.getCoupon_img().equals("del")) {
    			// The image part is added only when coupon_img holds a path that is neither empty
    			// nor the marker "del".
    			LogUtil.d("aa", "파일 패스 " + coupon.getCoupon_img());
    			File sourceFile = new File(coupon.getCoupon_img());
    			String _selectedImagePath = "";
    			if(sourceFile != null) {
    				// The bytes streamed below come from the path returned by
    				// ImageUtil.decodeFile, while the filename header still uses the original
    				// file's name.
    				_selectedImagePath = ImageUtil.decodeFile(sourceFile);
    			}
    			
    			output.writeBytes("\r\n--" + boundary + "\r\n");
    			// writeBytes keeps only the low byte of each char, so URL-encoding the name keeps
    			// this header ASCII and intact.
    			output.writeBytes("Content-Disposition: form-data; name=\"coupon_img\"; filename=\"" + URLEncoder.encode(sourceFile.getName(), "utf-8") + "\"\r\n");
            	output.writeBytes("Content-Type: application/octet-stream\r\n\r\n");
            	FileInputStream fileInputStream = new FileInputStream(_selectedImagePath);
            	try {
            	
            	// Copies the file in chunks of at most 1024 bytes, sized by available(). A
            	// 2500-byte file goes out as 1024, 1024 and 452 bytes; then available() is 0, the
            	// buffer size becomes 0, read returns 0 and the loop ends.
            	int bytesAvailable = fileInputStream.available();
            	int maxBufferSize = 1024;
            	int bufferSize = Math.min(bytesAvailable, maxBufferSize);
            	byte[] buffer = new byte[bufferSize];
            	
            	int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            	while(bytesRead > 0) {
            		new DataOutputStream(connection.getOutputStream()).write(buffer,0,bufferSize);
            		bytesAvailable = fileInputStream.available();
            		bufferSize = Math.min(bytesAvailable, maxBufferSize);
            		bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            	}
            	
            	} finally {
            		// Closed in finally so the file handle is released even if a write fails.
            		fileInputStream.close();
            	}
    		}

			// The trailing "--" marks the last delimiter; flush pushes every buffered byte before
			// the response is requested.
			output.writeBytes("\r\n--" + boundary + "--\r\n");
			output.flush();
            
            // Reading the response completes the request; readLine drops line breaks, so the body
            // is rebuilt as one string.
            BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
            
            StringBuilder builder = new StringBuilder();
            String line;
             
            try {
            while ((line = reader.readLine()) != null) {
                    builder.append(line);
            }
            } finally {
            	reader.close();
            }
            String result  = builder.toString();
            
            // Expects a JSON object with a "list" array, and only its first element is mapped to
            // RequestResult. An empty body or empty list falls through to return null.
            if (result != null && !result.equals("")) {
            	LogUtil.d("aa", "쿠폰 추가 결과=" + result);
            	JSONObject object = new JSONObject(result);
				JSONArray array = object.getJSONArray("list");
				
				Gson gson = new Gson();	
				if (array.length() > 0) {
					Object item = array.get(0);
					return gson.fromJson(item.toString(), RequestResult.class);
				}		
            }
		} catch (Exception e) {
            // Any network, file or JSON failure ends here, so the caller sees only a null result.
            e.printStackTrace();
		}

		return null;
	}	

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		
		// The listener runs before the dialog is dismissed, and it gets the coupon whether or not
		// the upload worked.
		if (iUpdateStoreListener != null) {
			iUpdateStoreListener.onAddCoupon(result, coupon);
		}
		
		if (progressDialog != null) {
			// A failure while dismissing is swallowed so it cannot break the callback path.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {}
		}
	}
}
