/*
 * Sends an edited Coupon to the server as a hand-built multipart/form-data POST and passes the
 * reply, together with the same Coupon object, to IUpdateCoupon. doInBackground gathers the text
 * fields in one StringBuilder and writes them as UTF-8. It then adds an optional image part and
 * the closing delimiter before reading the JSON reply. onPreExecute and onPostExecute open and
 * dismiss the progress dialog around it. An exception, an empty reply or an empty list array
 * results in null.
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

public class UpdateCouponTask extends AsyncTask<Void, Void, RequestResult>{

	/**
	 * Replaced by the constructor argument. This same object is handed back to the listener in
	 * onPostExecute.
	 */
	private Coupon coupon = new Coupon();

	private IUpdateCoupon iUpdateStoreListener;

	/**
	 * Part delimiter; it must match the boundary named in the Content-Type header set in
	 * doInBackground.
	 */
	private String BOUNDARY = "boundary";

	private CustomProgressDialog progressDialog;

	private Context context;

	public UpdateCouponTask( Context context, Coupon coupon, IUpdateCoupon iUpdateStoreListener) {

		this.context = context;
		this.coupon = coupon;

		this.iUpdateStoreListener = iUpdateStoreListener;
	}

	//진행 다이얼로그
	@Override
	protected void onPreExecute() {
		progressDialog =  CustomProgressDialog.show(context, "","",true, true, null);
		
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... arg0) {

		try {

			String urlReq = context.getString(R.string.base_url,
					"/mobile/coupon/update.do");

			URL url = new URL(urlReq);


			URLConnection con = url.openConnection();


			con.setRequestProperty("Content-Type", "multipart/form-data; boundary="+BOUNDARY);
			con.setDoOutput(true);

			//쿠키 추가
			con.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

			// Getting the output stream connects, so every request header must be set before this
			// line.
			DataOutputStream dos = new DataOutputStream(con.getOutputStream());

			//쿠폰 아이디 입력
			StringBuilder builder = new StringBuilder();
			// Each part opens with this delimiter. coupon_content and storemenu_id are added only
			// when non-null. The other fields are always sent, and a null getter value becomes the
			// text "null" through string concatenation.
			builder.append("\r\n--" + BOUNDARY + "\r\n");

			builder.append("Content-Disposition: form-data; name=\"id\""
					+ "\r\n\r\n"
					+ coupon.getId());
			// This delimiter opens the coupon_nm part that follows.
			builder.append("\r\n--" + BOUNDARY + "\r\n");

			//쿠폰명 입력
			builder.append("Content-Disposition: form-data; name=\"coupon_nm\""
					+ "\r\n\r\n"
					+ coupon.getCoupon_nm());

			//쿠폰 세부내용 입력
			if( coupon.getCoupon_content() != null )
			{
				builder.append("\r\n--" + BOUNDARY + "\r\n");
				builder.append("Content-Disposition: form-data; name=\"coupon_content\""
						+ "\r\n\r\n"
						+ coupon.getCoupon_content());
			}

			//쿠폰 시작 날짜 입력
			builder.append("\r\n--" + BOUNDARY + "\r\n");
			builder.append("Content-Disposition: form-data; name=\"start_time\""
					+ "\r\n\r\n"
					+ coupon.getStart_time_text());

			//쿠폰 종료 날짜 입력
			builder.append("\r\n--" + BOUNDARY + "\r\n");
			builder.append("Content-Disposition: form-data; name=\"end_time\""
					+ "\r\n\r\n"
					+ coupon.getEnd_time_text());


			//쿠폰 발행수 입력
			builder.append("\r\n--" + BOUNDARY + "\r\n");
			builder.append("Content-Disposition: form-data; name=\"limit_cnt\""
					+ "\r\n\r\n"
					+ coupon.getLimit_cnt());


			//할인 종류 입력
			builder.append("\r\n--" + BOUNDARY + "\r\n");
			builder.append("Content-Disposition: form-data; name=\"discount_gb\""
					+ "\r\n\r\n"
					+ coupon.getDiscount_gb());


			//할인 금액 입력
			builder.append("\r\n--" + BOUNDARY + "\r\n");
			builder.append("Content-Disposition: form-data; name=\"discount\""
					+ "\r\n\r\n"
					+ coupon.getDiscount());


			//매장 메뉴 입력
			if( coupon.getStoremenu_id() != null )
			{
				builder.append("\r\n--" + BOUNDARY + "\r\n");
				builder.append("Content-Disposition: form-data; name=\"storemenu_id\""
						+ "\r\n\r\n"
						+ coupon.getStoremenu_id());
			}


			// All text parts are sent in one write, as UTF-8 bytes, before any file data.
			dos.write(builder.toString().getBytes("UTF-8"));

			LogUtil.d("aa", "쿠폰 추가 url="+urlReq);

			//쿠폰 사진 입력
			if((coupon.getUpload_coupon_img() != null) && (!coupon.getUpload_coupon_img().equals("")) && (!coupon.getUpload_coupon_img().equals("del")))
			{
				// This part is sent only when getUpload_coupon_img is non-empty and not "del". The
				// bytes come from getCoupon_img after passing through ImageUtil.decodeFile.
				LogUtil.d("aa", "파일 패스 "+coupon.getCoupon_img());

				File uploadFile = new File(coupon.getCoupon_img());

				String imgPath = "";
				if(uploadFile != null){
					imgPath = ImageUtil.decodeFile(uploadFile);		//이미지 사이즈 줄여서 파일 패스 반환	
				}

				dos.writeBytes("\r\n--" + BOUNDARY + "\r\n");
				dos.writeBytes("Content-Disposition: form-data; name=\"coupon_img\"; filename=\""
						+ URLEncoder.encode(uploadFile.getName(),"utf-8")  + "\"\r\n");
				dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

				FileInputStream fileInputStream = new FileInputStream(imgPath);
				try {

				// Copies the file in chunks of at most 1024 bytes, sized by available(). A
				// 300-byte file gives one 300-byte chunk; the next read asks for 0 bytes, returns
				// 0 and ends the loop.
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

			// The closing delimiter ends in "--". The stream is flushed, and the reply is read
			// afterwards.
			dos.writeBytes("\r\n--" + BOUNDARY + "--\r\n");
			dos.flush();

			// Reply lines are concatenated without separators before the JSON is parsed.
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

			LogUtil.d("aa", "쿠폰 추가 결과="+result);

			// The reply must be an object with a list array, and only its first element becomes
			// the RequestResult.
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

		if(iUpdateStoreListener != null) 
		{
			// Passes back the coupon given to the constructor alongside the result, which may be
			// null.
			iUpdateStoreListener.onUpdateCoupon(result, coupon);
		}

		if( progressDialog != null )
		{
			try{
				// Exceptions from dismiss are swallowed so the callback sequence still completes.
				progressDialog.dismiss();
			}catch(Exception e){}
		}
		
	}

	public interface IUpdateCoupon
	{
		public void onUpdateCoupon(RequestResult requestResult, Coupon coupon);
	}

}
