/*
 * Uploads a certificate message, an optional main image and any number of extra files to the
 * server's certificate save endpoint as one multipart/form-data POST, then turns the reply into a
 * RequestResult. onPreExecute shows a progress dialog on the UI thread. doInBackground builds the
 * body, sends it and reads the reply off the UI thread. onPostExecute hands the result to the
 * IAddCertificate listener, then dismisses the dialog. Any exception or an empty reply makes the
 * result null, and the stored session cookie is attached to every request.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 모바일증 추가 비동기테스크
 */
public class AddCertificateTask extends AsyncTask<Void, Void, RequestResult> {

	private CustomProgressDialog progressDialog;
	private Context context;

	/**
	 * Listener told of the outcome; if it is null the result is dropped.
	 */
	private IAddCertificate onJoinUserListener;
	private String certificate_msg;
	private String certificate_img;
	/**
	 * Extra attachments, each sent as its own part named file1, file2, … in list order; a null
	 * list adds no parts.
	 */
	private ArrayList<String> filePaths = new ArrayList<String>();

	public AddCertificateTask(Context context, String certificate_img, ArrayList<String> filePaths, String certificate_msg, IAddCertificate onJoinUserListener) {
		this.context = context;
		this.certificate_img = certificate_img;
		this.certificate_msg = certificate_msg;
		this.filePaths = filePaths;
		this.onJoinUserListener = onJoinUserListener;
	}

	@Override
	protected void onPreExecute() {
		// Shown before the background work starts and dismissed in onPostExecute, which is why it
		// is kept in a field.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... params) {

		try {

			String strUrl = context.getString(R.string.base_url, "/mobile/certificate/save.do");
			URL url = new URL(strUrl);
			URLConnection connection = url.openConnection();
			// Every part opens with CRLF, "--boundary" and CRLF, and the body ends with
			// "--boundary--".
			String BOUNDARY = "boundary";

			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			// Request properties and doOutput must be set before getOutputStream, which opens the
			// connection.
			connection.setDoOutput(true);
			connection.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
			DataOutputStream outputStream = new DataOutputStream(connection.getOutputStream());

			String boundaryPrefix = "\r\n--" + BOUNDARY + "\r\n";
			// The message part is always written first; a null message is concatenated as the text
			// "null".
			String urlValue = "Content-Disposition: form-data; name=\"certificate_msg\"" + "\r\n\r\n" + certificate_msg;
			outputStream.write((boundaryPrefix + urlValue).getBytes("UTF-8"));

			LogUtil.d("aa", "모바일증 추가 url=" +strUrl);

			// The main image part is written only when its path is non-empty and
			// ImageUtil.decodeFile returns a non-empty path. The bytes come from that returned
			// path, while the filename header uses the original file's name.
			if ( certificate_img != null && !certificate_img.equals("")) {
				File file = new File(certificate_img);
				String filePath = "";


				if ( file != null ) {
					filePath = ImageUtil.decodeFile(file);
				}

				if ( filePath != null && !filePath.equals("")) {

					outputStream.writeBytes("\r\n--" + BOUNDARY + "\r\n");
					// The name is URL-encoded so the header stays ASCII, because writeBytes keeps
					// only the low byte of each char.
					outputStream.writeBytes("Content-Disposition: form-data; name=\"certificate_img\"; filename=\""+ URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n");
					outputStream.writeBytes("Content-Type: application/octet-stream\r\n\r\n");



					FileInputStream fileInputStream = new FileInputStream(filePath);
					try {
					// Reads in chunks of at most 1024 bytes, sized by available(). For a 2500-byte
					// file it reads 1024, 1024 and 452, then available() is 0, a zero-length read
					// returns 0 and the loop stops.
					int bufferSizes = Math.min(fileInputStream.available(), 1024);
					byte[] buffers = new byte[bufferSizes];
					int byteRead = fileInputStream.read(buffers, 0, bufferSizes);

					while (byteRead > 0) {
						new DataOutputStream(connection.getOutputStream()).write(buffers, 0, bufferSizes);
						byteRead = fileInputStream.available();
						bufferSizes = Math.min(byteRead, 1024);
						byteRead = fileInputStream.read(buffers, 0, bufferSizes);
					}

					} catch (Exception e) {
						// A failure while copying closes the request stream and rethrows to the
						// outer catch, so the task returns null.
						outputStream.close();
						throw e;
					} finally {
						fileInputStream.close();
					}
				}
			}

			int filePicSeq = 0;
			while ( filePaths != null && filePaths.size() > filePicSeq ) {
				// Part names are 1-based, so index 0 becomes file1.
				int fileSeq = (filePicSeq + 1);
				LogUtil.d("aa", "파일 패스 " + fileSeq +"=" + filePaths.get(filePicSeq));
				File file = new File(filePaths.get(filePicSeq));
				// Unlike the main image, these files are sent as they are, without decodeFile.
				String filePath = file.getPath();

				if ( filePath != null && !filePath.equals("")) {

					outputStream.writeBytes("\r\n--" + BOUNDARY + "\r\n");
					outputStream.writeBytes("Content-Disposition: form-data; name=\"file" + fileSeq
							+ "\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\"\r\n");

					outputStream.writeBytes("Content-Type: application/octet-stream\r\n\r\n");



					FileInputStream fileInputStream = new FileInputStream(filePath);
					try {
					int bufferSizes = Math.min(fileInputStream.available(), 1024);
					byte[] buffers = new byte[bufferSizes];
					int byteRead = fileInputStream.read(buffers, 0, bufferSizes);

					while (byteRead > 0) {
						new DataOutputStream(connection.getOutputStream()).write(buffers, 0, bufferSizes);
						byteRead = fileInputStream.available();
						bufferSizes = Math.min(byteRead, 1024);
						byteRead = fileInputStream.read(buffers, 0, bufferSizes);
					}

					} catch (Exception e) {
						outputStream.close();
						throw e;
					} finally {
						fileInputStream.close();
					}
				}

				filePicSeq++;
			}



			// The closing boundary must come after every part, or the body is not a complete
			// multipart message.
			outputStream.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			outputStream.flush();


			// getInputStream sends the request and waits for the reply; an HTTP error status
			// throws here and leads to a null result.
			BufferedReader br = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;
			try {
			// Lines are joined without separators, which keeps the JSON intact.
			while ( (line = br.readLine()) != null ) {
				sb.append(line);
			}
			} finally {
				br.close();
				if (connection instanceof HttpURLConnection) {
					((HttpURLConnection) connection).disconnect();
				}
			}

			String result = sb.toString();
			if (result != null && !result.equals("")) {

				LogUtil.d("aa", "모바일증 추가 결과="+result);

				JSONObject object = new JSONObject(result);
				// The reply must be an object with a "list" array; a missing key throws and gives
				// null. Only element 0 is mapped, and an empty array also returns null.
				JSONArray jsonArray = object.getJSONArray("list");

				Gson gson = new Gson();
				RequestResult requestResult = null;

				if ( jsonArray.length() > 0 ) {
					requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
				}

				return requestResult;
			}


		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		// Called even when result is null, so the listener has to check for it.
		if ( onJoinUserListener != null )
			onJoinUserListener.onAddCertificate(result);
		if ( progressDialog != null ) {
			try {
				progressDialog.dismiss();
			} catch ( Exception e ) {

			}
		}
	}


	/**
	 * Callback run on the UI thread from onPostExecute.
	 */
	public interface IAddCertificate {
		public void onAddCertificate(RequestResult result);
	}
}
