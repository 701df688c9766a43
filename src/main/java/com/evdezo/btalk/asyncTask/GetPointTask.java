/*
 * Requests the point records for a user and returns them to a listener as a list of Point objects.
 * onPreExecute raises a progress dialog. doInBackground posts the user id with the session cookie
 * and converts the JSON "list" array with Gson. onPostExecute delivers the list, or null after any
 * exception, missing entity or empty body, before it dismisses the dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Point;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetPointTask extends AsyncTask<Void, Void, ArrayList<Point>> {
	private Context context;
	/**
	 * The constructor always overwrites this default, so a null mPoint stays null and makes the
	 * request fail into a null result.
	 */
	private Point point = new Point();
	private IGetPoint receivedListener = null;
	private CustomProgressDialog progressDialog;

	/**
	 * Called on the UI thread; points is null when the fetch or the parse did not succeed.
	 */
	public interface IGetPoint {
		void onGetPoint(ArrayList<Point> points);
	}

	public GetPointTask(Context context, Point mPoint, IGetPoint listener) {
		this.context = context;
		this.point = mPoint;
		this.receivedListener = listener;
	}

	@Override
	protected void onPreExecute() {
		this.progressDialog = CustomProgressDialog.show(this.context, "", "",
				true, true, null);
		super.onPreExecute();
		
	}

	@Override
	protected ArrayList<Point> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {


			String url = this.context.getString(R.string.base_url,
					"/mobile/point/search.do");

			HttpPost post = new HttpPost(url);

			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

			List<NameValuePair> parameter = new ArrayList<NameValuePair>();
			// user_id is the only filter, and it is sent only when positive; with 0 the form body
			// is empty.
			if (this.point.getUser_id() > 0)
				parameter.add(new BasicNameValuePair("user_id", String
						.valueOf(this.point.getUser_id())));

			LogUtil.d("aa", "포인트 조회 url=" + url);
			

			// With user_id 12 the UTF-8 body is user_id=12.
			post.setEntity(new UrlEncodedFormEntity(parameter, HTTP.UTF_8));

			// Both timeouts must be set before execute for them to take effect on this call.
			HttpConnectionParams.setConnectionTimeout(client.getParams(),
					StaticValues.TIMEOUT_CONNECTION_LOGIN);

			HttpConnectionParams.setSoTimeout(client.getParams(),
					StaticValues.TIMEOUT_SO_LOGIN);

			HttpResponse response = client.execute(post);

			HttpEntity entity = response.getEntity();

			if (entity != null) {

				// The whole body is read into a string here, which consumes the entity.
				String result = EntityUtils.toString(entity);
				
				LogUtil.d("aa", "포인트 조회 결과=" + result);
				
				if (result != null && !result.equals("")) {
					JSONObject resultJsonObject = new JSONObject(
							result);
					// A response without a "list" array throws, and the result becomes null.
					JSONArray jsonArray = resultJsonObject
							.getJSONArray("list");

					ArrayList<Point> points = new ArrayList<Point>();

					GsonBuilder gsonBuilder = new GsonBuilder();
					Gson gson = gsonBuilder.create();
					// The anonymous TypeToken keeps List<Point> at runtime so that Gson creates
					// Point elements.
					points = gson.fromJson(jsonArray.toString(),
							new TypeToken<List<Point>>() {
							}.getType());
					return points;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This shuts the connection manager down on every exit path of the try.
			client.getConnectionManager().shutdown();
		}
		return null;
			
		
	}

	@Override
	protected void onPostExecute(ArrayList<Point> result) {
		super.onPostExecute(result);
		// The listener is invoked before the dialog is dismissed.
		if (this.receivedListener != null)
			this.receivedListener.onGetPoint(result);

		if (this.progressDialog != null) {
			try {
				// Failures while dismissing are swallowed on purpose.
				this.progressDialog.dismiss();
			} catch (Exception e){
			}
		}
	}

}
