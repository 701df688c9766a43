/*
 * Uploads a certificate update as a hand-built multipart/form-data POST on an AsyncTask and hands
 * the parsed reply to a listener. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground writes the id and message fields, an optional resized image part and one part per
 * entry in filePaths, then closes the body and reads the JSON reply. onPostExecute passes the
 * result to IUpdateCertificate and then dismisses the dialog. An exception, an empty reply or an
 * empty list array gives the listener null, so callers must handle a null result.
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
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateCertificateTask extends AsyncTask<Void, Void, RequestResult>{

	//인증 아이디 입력
	private long id;
	//인증 사진 입력
	private String certificate_img;
	//모바일인증 파일 입력
	private ArrayList<String> filePaths = new ArrayList<String>(); 
	//매장 인증 메시지
	private String certificate_msg;
	
	
	private IUpdateCertificate onJoinUserListener;

	/**
	 * Part delimiter. Each part starts with CRLF, "--" and this value, and the body ends with the
	 * same plus a trailing "--", so it must match the value sent in the Content-Type header.
	 */
	private String BOUNDARY = "boundary";

	private CustomProgressDialog progressDialog;

	private Context context;

	public UpdateCertificateTask( Context context, long id, String certificate_img, ArrayList<String> filePaths, String certificate_msg,	IUpdateCertificate onJoinUserListener) {

		this.context = context;

		this.id = id;
		this.certificate_img = certificate_img;
		this.certificate_msg = certificate_msg;
		// This replaces the empty list the field starts with. A null argument leaves the field
		// null, which doInBackground checks before adding file parts.
		this.filePaths = filePaths;

		this.onJoinUserListener = onJoinUserListener;
	}

	//진행 다이얼로그
	@Override
	protected void onPreExecute() {
		// Shown before the background work starts; this same instance is dismissed in
		// onPostExecute.
		progressDialog =  CustomProgressDialog.show(context, "","",true, true, null);
		
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		try {

			// base_url is a format string, and the endpoint path is substituted into it.
			String urlReq = context.getString(R.string.base_url,
					"/mobile/certificate/update.do");

			URL url = new URL(urlReq);


			URLConnection con = url.openConnection();


			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
			con.setDoOutput(true);

			//쿠키 추가
			con.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			// Getting the output stream connects, so the content type and cookie headers must
			// already be set before this call.
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());

			//인증 아이디 입력
			String newLine = "\r\n--" + BOUNDARY + "\r\n";
			String content = "";

			// Each text part is the delimiter, a Content-Disposition header, a blank line and the
			// value. For id 42 this gives CRLF--boundary CRLF, the header, CRLF CRLF, then 42.
			content = newLine
					+ "Content-Disposition: form-data; name=\"id\""
					+ "\r\n\r\n"
					+ id;


			//매장 인증 메시지 입력
			content += newLine
					+ "Content-Disposition: form-data; name=\"certificate_msg\""
					+ "\r\n\r\n"
					+ certificate_msg;


			// The text fields go out as UTF-8 bytes, while the part headers below use writeBytes,
			// which keeps only the low byte of each char.
			dos.write(content.getBytes("UTF-8"));

			LogUtil.d("aa", "모바일증 수정 url="+urlReq);

			//인증 사진 파일 첨부
			if(( certificate_img != null ) && ( !certificate_img.equals("") ))
			{

				// ImageUtil.decodeFile returns the path whose bytes are uploaded in place of the
				// original file. A null or empty returned path skips the image part.
				File uploadImgFile = new File(certificate_img);

				String imgPath = "";

				if(uploadImgFile != null)
				{
					imgPath = ImageUtil.decodeFile(uploadImgFile);
				}

				if(( imgPath != null ) && ( !imgPath.equals("") ))
				{
					dos.writeBytes("\r\n--" + BOUNDARY + "\r\n");
					// The file name is URL-encoded so the header stays ASCII for writeBytes; a
					// name such as "a b.jpg" is sent as a+b.jpg.
					dos.writeBytes("Content-Disposition: form-data; name=\"certificate_img\"; filename=\""
							+ URLEncoder.encode(uploadImgFile.getName(),"utf-8")  + "\"\r\n");
					dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

					FileInputStream fileInputStream = new FileInputStream(imgPath);


					try {
					// Copies in chunks of at most 1024 bytes, sized by available(). For a
					// 2500-byte file the chunks are 1024, 1024 and 452; then available() is 0, the
					// read asks for zero bytes and returns 0, and the loop ends.
					int available = fileInputStream.available();
					int maxBufferSize = 1024;
					int bufferLength = Math.min(available, maxBufferSize);
					byte[] buffer = new byte[bufferLength];
					int readLength = fileInputStream.read(buffer, 0, bufferLength);
					while (readLength > 0) {
						dos = new DataOutputStream(con.getOutputStream());
						dos.write(buffer, 0, bufferLength);
						available = fileInputStream.available();
						bufferLength = Math.min(available, maxBufferSize);
						readLength = fileInputStream.read(buffer, 0, bufferLength);
					}
					} finally {
						fileInputStream.close();
					}

				}
			}

			// A null list adds no file parts. Each entry becomes a part named file1, file2 and so
			// on by its 1-based index, so a skipped entry leaves a gap in the numbering.
			if(( filePaths != null) )
			{


				//인증 파일 첨부
				for( int i = 0; i < filePaths.size(); i++ )
				{
					LogUtil.d("aa", "파일 패스 "+ (i+1) + "=" + filePaths.get(i));
					
					File uploadFile = new File(filePaths.get(i));

					// A File built from an empty string has an empty path, so empty entries are
					// skipped by the check below.
					String imgPath = uploadFile.getPath();

					if(( imgPath == null ) || ( imgPath.equals("") ))
					{
						continue;
					}

					dos.writeBytes("\r\n--" + BOUNDARY + "\r\n");
					dos.writeBytes("Content-Disposition: form-data; name=\"file"
							+ (i+1)
							+ "\"; filename=\"" + URLEncoder.encode(uploadFile.getName(),"utf-8") + "\"\r\n");
					dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

					FileInputStream fileInputStream = new FileInputStream(imgPath);


					try {
					int available = fileInputStream.available();
					int maxBufferSize = 1024;
					int bufferLength = Math.min(available, maxBufferSize);
					byte[] buffer = new byte[bufferLength];
					int readLength = fileInputStream.read(buffer, 0, bufferLength);
					while (readLength > 0) {
						dos = new DataOutputStream(con.getOutputStream());
						dos.write(buffer, 0, bufferLength);
						available = fileInputStream.available();
						bufferLength = Math.min(available, maxBufferSize);
						readLength = fileInputStream.read(buffer, 0, bufferLength);
					}
					} finally {
						fileInputStream.close();
					}
				}
			}

			// The closing delimiter, ending in "--", must follow every part. Closing the stream
			// finishes the request body before the reply is read.
			dos.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			dos.flush();
			dos.close();

			// Reading the input stream completes the exchange. Reply lines are joined with no
			// separator between them.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream(), "UTF-8"));
			StringBuilder sb = new StringBuilder();
			String line = null;

			try {
				while ((line = reader.readLine()) != null) {
					sb.append(line);
				}
			} finally {
				reader.close();
			}

			String result = sb.toString();

			if(( result == null ) || ( result.equals("") ))
			{
				return null;
			}

			LogUtil.d("aa", "모바일증 수정 결과="+result);

			// The reply must be a JSON object whose list array holds the result. Only the first
			// element is mapped to RequestResult, and a missing list throws, which ends in null.
			JSONArray jsonArray = new JSONObject(result).getJSONArray("list");

			Gson gson = new Gson();
			RequestResult requestResult;
			if( jsonArray.length() > 0 )
			{
				requestResult = gson.fromJson(jsonArray.get(0).toString(),RequestResult.class);
				return requestResult;
			}
			else
			{
				return null;
			}			

		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}


	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);

		if(onJoinUserListener != null) 
		{
			// The listener is called even with a null result, and this happens before the dialog
			// is dismissed.
			onJoinUserListener.onUpdateCertificate(result);
		}

		if( progressDialog != null )
		{
			try{
				// Any exception from dismiss is swallowed so the callback path still completes.
				progressDialog.dismiss();
			}catch(Exception e){}
		}
		
	}

	public interface IUpdateCertificate
	{
		public void onUpdateCertificate(RequestResult requestResult);
	}

}
