/*
 * Uploads one store menu entry as a multipart/form-data POST to /mobile/storeMenu/save.do and
 * hands the parsed result back through IAddMenuStore. onPreExecute shows a progress dialog.
 * doInBackground sends user_id, menu_nm, menu_price and menu_point, adds menu_content and a
 * menu_img file part when present, then reads the JSON reply. onPostExecute passes the
 * RequestResult, or null on any failure, to the listener together with the same StoreMenu, then
 * dismisses the dialog. Success is never judged here; that is left to the listener.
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

public class AddStoreMenuTask extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	/**
	 * The constructor replaces this default instance with its argument, which is sent to the
	 * server and then handed back to the listener.
	 */
	private StoreMenu storeMenu = new StoreMenu();
	private CustomProgressDialog progressDialog;
	private IAddMenuStore iUpdateStoreListener;
	
	/**
	 * Callback run from onPostExecute on the UI thread. The result is null when the upload or
	 * parsing failed or when the server returned no list entry.
	 */
	public interface IAddMenuStore {
		public void onAddMenuStore(RequestResult result, StoreMenu storeMenu);
	}

	public AddStoreMenuTask(Context context, StoreMenu storeMenu,
			IAddMenuStore iUpdateStoreListener) {
		this.context = context;
		this.storeMenu = storeMenu;
		this.iUpdateStoreListener = iUpdateStoreListener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true,
				null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... voids) {
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		String boundary = "boundary";

		try {
			URL url = new URL(context.getString(R.string.base_url,
					"/mobile/storeMenu/save.do"));
			URLConnection curl = url.openConnection();
			curl.setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			curl.setDoOutput(true);

			curl.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			dos = new DataOutputStream(curl.getOutputStream());

			StringBuilder body = new StringBuilder();

			body.append(lineEnd + twoHyphens + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"user_id\""
					+ lineEnd + lineEnd + storeMenu.getUser_id());
			
			body.append(lineEnd + twoHyphens + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"menu_nm\""
					+ lineEnd + lineEnd + storeMenu.getMenu_nm());
			// menu_content is the only optional text field, and null leaves its part out. The
			// other fields are always sent, and a null object shows up as the text null.
			if(storeMenu.getMenu_content() != null) {
				body.append(lineEnd + twoHyphens + boundary + lineEnd
						+ "Content-Disposition: form-data; name=\"menu_content\""
						+ lineEnd + lineEnd + storeMenu.getMenu_content());
			}
			body.append(lineEnd + twoHyphens + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"menu_price\""
					+ lineEnd + lineEnd + storeMenu.getMenu_price());
			body.append(lineEnd + twoHyphens + boundary + lineEnd
					+ "Content-Disposition: form-data; name=\"menu_point\""
					+ lineEnd + lineEnd + storeMenu.getMenu_point());
			
			// Text parts are encoded as UTF-8 here. The image part headers below use writeBytes,
			// so the filename is URL-encoded to stay ASCII.
			dos.write(body.toString().getBytes("UTF-8"));

			LogUtil.d("aa", "업체 추가 url=" + url);
					
			// No image part is sent when menu_img is null, empty or the marker "del"; otherwise it
			// is treated as a local file path.
			if(storeMenu.getMenu_img() != null && !storeMenu.getMenu_img().equals("") && !storeMenu.getMenu_img().equals("del")) {
				LogUtil.d("aa", "파일 패스 " + storeMenu.getMenu_img());

				File filePathFile = new File(storeMenu.getMenu_img());
				String filePath  = "";
				
				if(filePathFile !=null) {
					// The uploaded bytes come from the path returned by ImageUtil.decodeFile,
					// while the part's filename is taken from the original file.
					filePath = ImageUtil.decodeFile(filePathFile);
				}
				
				dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"menu_img"
						+ "\"; filename=\""
						+ URLEncoder.encode(filePathFile.getName(), "utf-8")
						+ "\"" + lineEnd);
				dos.writeBytes("Content-Type: application/octet-stream"
						+ lineEnd);

				dos.writeBytes(lineEnd);

				FileInputStream fileInputStream = new FileInputStream(filePath);
				try {

				int bytesAvailable = fileInputStream.available();

				// Copies chunks of at most 1024 bytes sized by available(); when available()
				// reaches 0, the zero-length read returns 0 and stops the loop.
				int bufferSize = Math.min(bytesAvailable, 1024);
				byte[] buffer = new byte[bufferSize];

				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);

				while (bytesRead > 0) {
					DataOutputStream outputStream = new DataOutputStream(
							curl.getOutputStream());
					outputStream.write(buffer, 0, bufferSize);

					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, 1024);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				} finally {
					fileInputStream.close();
				}
			}
			
			// The multipart body is closed with this delimiter even when no image part was added.
			dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens
					+ lineEnd);
			dos.flush();

			BufferedReader in = new BufferedReader(new InputStreamReader(
					curl.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();

			String inputLine;
			try {
				while ((inputLine = in.readLine()) != null) {
					sb.append(inputLine);
				}
			} finally {
				in.close();
			}

			String result = sb.toString();
			if (result != null && !result.equals("")) {
				LogUtil.d("aa", "업체 추가 결과=" + result);
				JSONObject jsonObj = new JSONObject(result);
				// The reply must be a JSON object whose list array holds the result. Only its
				// first element is parsed, and an empty list or an empty body yields null.
				JSONArray jsonArray = jsonObj.getJSONArray("list");

				Gson gson = new Gson();
				RequestResult requestResult;
				if (jsonArray.length() > 0) {
					requestResult = gson.fromJson(jsonArray.get(0).toString(),
							RequestResult.class);
					return requestResult;
				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The output stream is closed on every path, with close errors ignored, after the
			// response has been read or the request has failed.
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception e) {
				}
			}
		}

		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {

		super.onPostExecute(result);
		// The listener is optional; with none set, the result is dropped and only the dialog is
		// dismissed.
		if(iUpdateStoreListener != null) {
			iUpdateStoreListener.onAddMenuStore(result, storeMenu);
		}
		
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {

			}
		}
	}

}
