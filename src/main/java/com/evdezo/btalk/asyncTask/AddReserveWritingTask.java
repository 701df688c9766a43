/*
 * Posts a writing to the server as one multipart/form-data request on a background thread, then
 * reports the outcome on the calling activity. onPreExecute shows a progress dialog.
 * doInBackground writes the text fields, then the image, attached-file and location-bitmap parts,
 * closes the body, and parses the server's JSON reply into a RequestResult. onPostExecute turns
 * that result into a toast and finishes the activity on success. reserve_time chooses the endpoint
 * and decides whether a reserve_time field is sent. The context must be an Activity, because
 * onPostExecute casts it.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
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

/**
 *  예약 글 등록 Task
 */
public class AddReserveWritingTask extends AsyncTask<Void, Void, RequestResult> {
	/**
	 * Created in onPreExecute and dismissed in onPostExecute, so it is null until the task starts.
	 */
	protected CustomProgressDialog progressDialog;
	private Context context; 
	private Writing writing;
	/**
	 * The constructor replaces these three list defaults with its arguments, which may be null;
	 * each upload loop checks for null before it reads its list.
	 */
	private ArrayList<String> imagePath = new ArrayList<>();
	private ArrayList<String> filePath = new ArrayList<>();
	private ArrayList<Location> locationList = new ArrayList<>();	
	/**
	 * The constructor overwrites this empty default. A null argument picks the immediate-save
	 * endpoint and leaves out the reserve_time field. Any non-null value, even an empty string,
	 * picks saveReserve.do.
	 */
	private String reserve_time = "";
	
	public AddReserveWritingTask(Context context , Writing writing,
			ArrayList<String> imagePath,ArrayList<String> filePath,ArrayList<Location> locationList,String reserve_time) {
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
		this.filePath  = filePath;
		this.locationList = locationList;
		this.reserve_time = reserve_time;
		
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "",true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... voids) {
		DataOutputStream dos = null;
		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// Every part starts with CRLF, --boundary and CRLF, and the final close adds a trailing
		// --, so these strings must match the boundary named in the Content-Type header.
		String boundary = "boundary";

		try {
			// Without a reserve time (AddWritingTask) the writing is saved at once.
			URL url = new URL(context.getString(R.string.base_url, reserve_time == null ? "/mobile/writing/save.do" : "/mobile/writing/saveReserve.do"));
			URLConnection curl = url.openConnection();

			curl.setRequestProperty("Content-Type", "multipart/form-data; boundary="	+ boundary);
		
			curl.setDoOutput(true);
			
			// Sends the cookie stored in the application's preference options with the request.
			curl.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			dos = new DataOutputStream(curl.getOutputStream());

			StringBuilder body = new StringBuilder();
			// A writing that already has an id is being modified.
			if (writing.getId() > 0) {
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"id\"" + lineEnd + lineEnd + writing.getId());
			}
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"group_id\"" + lineEnd + lineEnd+writing.getGroup_id());
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"user_id\"" + lineEnd + lineEnd+writing.getUser_id());
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"writing_type\"" + lineEnd + lineEnd
					+ writing.getWriting_type());
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"content\"" + lineEnd + lineEnd
					+ writing.getContent());
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"file_no\"" + lineEnd + lineEnd+writing.getFile_no());
			// parent_id and delivery_id are sent only when positive; zero or a negative value
			// leaves the field out of the body.
			if (writing.getParent_id() > 0) {
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"parent_id\"" + lineEnd + lineEnd
						+ writing.getParent_id());
			}
			if (writing.getDelivery_id() > 0) {
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"delivery_id\"" + lineEnd + lineEnd
						+ writing.getDelivery_id());
			}			
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"receiver_confirm_fl\"" + lineEnd + lineEnd
					+ writing.getReceiver_confirm_fl());
			// Writing type 1 sends receiver_ids and referencer_ids. Any other type sends grantor_ids
			// instead. Exactly one of these two field sets is ever posted.
			if(writing.getWriting_type() == 1){
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"receiver_ids\"" + lineEnd + lineEnd
						+ writing.getReceiver_ids());
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"referencer_ids\"" + lineEnd + lineEnd
						+ writing.getReferencer_ids());
			}else{
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"grantor_ids\"" + lineEnd + lineEnd
						+ writing.getGrantor_ids());
			}
			if (reserve_time != null) {
				body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"reserve_time\"" + lineEnd + lineEnd
						+ reserve_time);
			}
			// Only Location fields annotated with @Expose are serialised; the bitmaps are sent
			// separately as file parts further down.
			String locationJson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(locationList);
			body.append(lineEnd + twoHyphens + boundary + lineEnd + "Content-Disposition: form-data; name=\"locationJson\"" + lineEnd + lineEnd
					+ locationJson);			 
			// Text fields go out as UTF-8 bytes. The later part headers use writeBytes, which
			// keeps only the low byte of each char, so file names are URL-encoded to plain ASCII
			// first.
			dos.write(body.toString().getBytes("UTF-8"));
			
			// Debug log only: it shows the fields as a query string, but the request carries them
			// in the multipart body.
			LogUtil.d("aa", "예약글 추가 url="+url +"?group_id="+writing.getGroup_id()+
					"&user_id="+writing.getUser_id()+"&writing_type="+writing.getWriting_type()+"&content="+writing.getContent()+"&parent_id="+writing.getParent_id()+"&delivery_id="+writing.getDelivery_id()+
					"&receiver_confirm_fl="+writing.getReceiver_confirm_fl()+
					"&file_no="+writing.getFile_no()+"&receiver_ids="+writing.getReceiver_ids()+"&referencer_ids="+writing.getReferencer_ids()+"&locationJson="+locationJson+"&grantor_ids="+writing.getGrantor_ids());
						

			// Image parts are named by list index, not by how many were sent. If decoding the
			// second of three paths gives null or an empty string, only image1 and image3 are
			// posted.
			for(int i=0; imagePath !=null && i< imagePath.size() ; i++){
				LogUtil.d("aa", "파일 패스 "+(i+1)+"="+imagePath.get(i));				
				
				File filePath = new File(imagePath.get(i));
				String filePathDecode = "";
				
				if(filePath !=null) {
					// The uploaded bytes come from the path ImageUtil.decodeFile returns, while
					// the filename header uses the original file's name.
					filePathDecode = ImageUtil.decodeFile(filePath);
				}
				
				if(filePathDecode != null && !filePathDecode.equals("")) {
					dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"image"+(i+1)+"\"; filename=\"" + URLEncoder.encode(filePath.getName(), "utf-8") + "\""	+ lineEnd);
					dos.writeBytes("Content-Type: application/octet-stream" +
							lineEnd);
	
					dos.writeBytes(lineEnd);
	
					FileInputStream fileInputStream = new FileInputStream(filePathDecode);
					try {

					int bytesAvailable = fileInputStream.available();
										
					// Chunks hold at most 1024 bytes and are sized from available(). Once
					// available() reports 0, the read asks for zero bytes and returns 0, which
					// ends the loop.
					int bufferSize = Math.min(bytesAvailable, 1024);
					byte[] buffer = new byte[bufferSize];
					
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
					while (bytesRead > 0) {
						DataOutputStream outputStream = new DataOutputStream(curl.getOutputStream());
						outputStream.write(buffer, 0, bufferSize); 
						
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, 1024);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}
	
					} finally {
						// Closed in finally, so an I/O error mid-copy does not leave the file
						// open; the error still reaches the outer catch.
						fileInputStream.close();
					}
				}
			}
			
			// Here filePath is the list field again, since the File variable of the same name
			// belonged to the image loop. Attached files are sent as file1..N without any
			// decoding.
			for(int i=0; filePath !=null && i< filePath.size() ; i++){
				LogUtil.d("aa", "파일 패스 "+(i+1)+"="+filePath.get(i));				
				
				File file1 = new File(filePath.get(i));				
				
				dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
				dos.writeBytes("Content-Disposition: form-data; name=\"file"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file1.getName(), "utf-8") + "\""	+ lineEnd);
				dos.writeBytes("Content-Type: application/octet-stream" +
						lineEnd);

				dos.writeBytes(lineEnd);

				FileInputStream fileInputStream = new FileInputStream(this.filePath.get(i));
				try {

				int bytesAvailable = fileInputStream.available();
					
				int bufferSize = Math.min(bytesAvailable, 1024);
				byte[] buffer = new byte[bufferSize];
				
				int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				
				while (bytesRead > 0) {
					DataOutputStream outputStream = new DataOutputStream(curl.getOutputStream());
					outputStream.write(buffer, 0, bufferSize); 
					
					bytesAvailable = fileInputStream.available();
					bufferSize = Math.min(bytesAvailable, 1024);
					bytesRead = fileInputStream.read(buffer, 0, bufferSize);
				}

				} finally {
					fileInputStream.close();
				}
						
			}
			
			// Only entries that carry a bitmap are uploaded. Each bitmap is first saved through
			// ImageUtil.storeImage, and the returned path is streamed as part location(i+1), which
			// again keeps the list index in the name.
			for(int i=0; locationList !=null && i< locationList.size() ; i++){
				if(locationList.get(i).getBitmap()!=null){
					String filePath = ImageUtil.storeImage(locationList.get(i).getBitmap(), true);
				
					LogUtil.d("aa", "파일 패스 "+(i+1)+"="+filePath);				
					
					File file = new File(filePath);				
					
					dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"location"+(i+1)+"\"; filename=\"" + URLEncoder.encode(file.getName(), "utf-8") + "\""	+ lineEnd);
					dos.writeBytes("Content-Type: application/octet-stream" +
							lineEnd);

					dos.writeBytes(lineEnd);

					FileInputStream fileInputStream = new FileInputStream(filePath);
					try {

					int bytesAvailable = fileInputStream.available();
						
					int bufferSize = Math.min(bytesAvailable, 1024);
					byte[] buffer = new byte[bufferSize];
					
					int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					
					while (bytesRead > 0) {
						DataOutputStream outputStream = new DataOutputStream(curl.getOutputStream());
						outputStream.write(buffer, 0, bufferSize); 
						
						bytesAvailable = fileInputStream.available();
						bufferSize = Math.min(bytesAvailable, 1024);
						bytesRead = fileInputStream.read(buffer, 0, bufferSize);
					}

					} finally {
						fileInputStream.close();
					}
								
				}
			
			}
			
			// The closing delimiter --boundary-- marks the end of the multipart body after the
			// last part.
			dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);			
			dos.flush();

			// Opening the input stream sends the request and waits for the response. Its lines are
			// joined without separators, which the JSON parser accepts.
			BufferedReader in = new BufferedReader(new InputStreamReader(curl.getInputStream(), "UTF-8"));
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
				LogUtil.d("aa", "예약글 추가 결과=" + result);
				JSONObject jsonObj = new JSONObject(result);		
				// The reply must be a JSON object with a list array. A missing key or a non-JSON
				// body throws, and the catch below turns that into a null result.
				JSONArray jsonArray = jsonObj.getJSONArray("list");
				
				Gson gson = new Gson();
				RequestResult requestResult;
				// Only the first list element is used; an empty list or an empty body falls
				// through to return null.
				if (jsonArray.length() > 0){
					requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
					return requestResult;				
				}
				
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {

		super.onPostExecute(result);
		// A null result, from any failure in the background step, shows the failure message and
		// closes the dialog.
		if(result != null){
			// Status "0" means success: the activity returns RESULT_OK to its caller and closes.
			// Any other status keeps it open and shows the failure toast.
			if("0".equals(result.get_STATUS())){
				((Activity)context).setResult(Activity.RESULT_OK);
				((Activity)context).finish();
				ToastUtil.show(context, context.getString(R.string.add_success_msg));
			}else{
				ToastUtil.show(context, context.getString(R.string.add_fail_msg));
			}
		}else{
			ToastUtil.show(context, context.getString(R.string.add_fail_msg));
		}
		
		// Any exception from dismissing the dialog is ignored, so it cannot interrupt this
		// callback after the toast is shown.
		if(progressDialog!=null){
			try{
				progressDialog.dismiss();
			}catch(Exception e){
				
			}
		}
	}

}
