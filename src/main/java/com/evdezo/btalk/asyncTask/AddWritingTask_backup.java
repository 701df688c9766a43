/*
 * Uploads a new writing as one multipart POST: each listed image path is run through
 * ImageUtil.decodeFile and the returned path is attached as a file part, and the Writing's fields
 * are added as UTF-8 text parts. The request carries the stored session cookie. The AsyncTask
 * lifecycle sets the order: onPreExecute shows a progress dialog on the UI thread, doInBackground
 * sends the request and parses the reply into a RequestResult, and onPostExecute finishes the
 * calling Activity on success and then dismisses the dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.HttpMultipartMode;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.entity.mime.content.FileBody;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 글 추가 
 */
public class AddWritingTask_backup extends AsyncTask<Void, Void, RequestResult> {
	private Context context;
	private CustomProgressDialog progressDialog;
	private Writing writing;
	/**
	 * Local paths of the images to attach. The constructor replaces this empty default with the
	 * caller's list, so a null argument throws inside doInBackground, where the exception is
	 * caught and becomes a null result.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>(); 

	public AddWritingTask_backup(Context context, Writing writing, ArrayList<String> imagePath) {
		this.context = context;
		this.writing = writing;
		this.imagePath = imagePath;
	}

	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before doInBackground. The dialog is kept in a field so that
		// onPostExecute can dismiss it.
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	@Override
	protected RequestResult doInBackground(Void... param) {
		try {
			// The builder uses the UTF-8 charset and httpclient's BROWSER_COMPATIBLE mode for the
			// whole multipart body.
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setCharset(Charset.forName("UTF-8"));
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			File file = null;
			// Parts are named by list index, so the paths [a, b] become image0 and image1. The
			// file that is uploaded is the one at the path ImageUtil.decodeFile returns, not the
			// original path.
			for (int i = 0; i < imagePath.size(); i++) {
				file = new File(imagePath.get(i));
				if (file != null) {
					String decodedPath = ImageUtil.decodeFile(file);
					entity.addPart("image" + i, new FileBody(new File(decodedPath)));
				}
			}
			
			// Every text field is sent with content type Multipart/related and charset UTF-8.
			entity.addTextBody("group_id", String.valueOf(writing.getGroup_id()), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("user_id", String.valueOf(writing.getUser_id()), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("writing_type", String.valueOf(writing.getWriting_type()), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("content", writing.getContent(), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("file_no", writing.getFile_no(), ContentType.create(
	                "Multipart/related", "UTF-8"));
			// parent_id and delivery_id are added only when they are positive. A value of 0 or
			// less leaves the part out entirely.
			if (writing.getParent_id() > 0) {
				entity.addTextBody("parent_id", String.valueOf(writing.getParent_id()), ContentType.create(
		                "Multipart/related", "UTF-8"));
			}
			if (writing.getDelivery_id() > 0) {
				entity.addTextBody("delivery_id", String.valueOf(writing.getDelivery_id()), ContentType.create(
		                "Multipart/related", "UTF-8"));
			}
			entity.addTextBody("receiver_confirm_fl", writing.getReceiver_confirm_fl(), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("receiver_ids", writing.getReceiver_ids(), ContentType.create(
	                "Multipart/related", "UTF-8"));
			entity.addTextBody("referencer_ids", writing.getReferencer_ids(), ContentType.create(
	                "Multipart/related", "UTF-8"));

			 
            HttpClient client = new DefaultHttpClient();
    		// base_url is a format string resource, and the endpoint path is passed as its
    		// argument to build the full URL.
    		String url = context.getString(R.string.base_url, "/mobile/writing/save.do");
			HttpPost postRequest = new HttpPost(url);
			// The cookie kept in MainApplication.mPreferOptions is attached as the Cookie header
			// so the server sees the logged-in session.
			postRequest.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			LogUtil.d("aa", "글 추가 url=" + url
					+ "?group_id=" + writing.getGroup_id()
					+ "&user_id=" + writing.getUser_id()
					+ "&writing_type=" + writing.getWriting_type()
					+ "&content=" + writing.getContent()
					+ "&parent_id=" + writing.getParent_id()
					+ "&delivery_id=" + writing.getDelivery_id()
					+ "&receiver_confirm_fl=" + writing.getReceiver_confirm_fl()
					+ "&file_no=" + writing.getFile_no()
					+ "&receiver_ids=" + writing.getReceiver_ids()
					+ "&referencer_ids=" + writing.getReferencer_ids());
			postRequest.setEntity(entity.build());
			// The connection and socket timeouts from StaticValues are set on the client's params
			// before execute, which is when they take effect.
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(postRequest);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity);
				LogUtil.d("aa", "글 추가 결과=" + body);
				// An empty body yields null, and onPostExecute handles that by only closing the
				// dialog.
				if (body == null || body.equals("")) {
					return null;
				}
				// The reply must be a JSON object holding a list array, and only the first element
				// is mapped to RequestResult. For example, {"list":[{...},{...}]} returns the
				// first entry, while {"list":[]} falls through to null.
				JSONArray array = new JSONObject(body).getJSONArray("list");
				Gson gson = new Gson();
				if (array.length() > 0) {
					return gson.fromJson(array.get(0).toString(), RequestResult.class);
				}
			}
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (result != null) {
			// Status "0" means success, and here the context must be an Activity: it gets
			// RESULT_OK and is finished before the success toast is shown. Any other status shows
			// the failure toast, and a null result shows no toast at all.
			if ("0".equals(result.get_STATUS())) {
				((Activity) context).setResult(Activity.RESULT_OK);
				((Activity) context).finish();
				ToastUtil.show(context, context.getString(R.string.add_success_msg));
			} else {
				ToastUtil.show(context, context.getString(R.string.add_fail_msg));
			}
		}
		// Any exception from dismiss is ignored so that it cannot escape the UI callback.
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch(Exception e) {
			}
		}
	}

}
