/*
 * Posts one chat message as a multipart body to saveMsg.do and hands the reply to a listener.
 * onPreExecute shows a progress dialog. doInBackground adds the non-null text fields, numbered
 * file parts and map snapshots saved as image files, posts with the stored session cookie, then
 * parses "room" into rooms and the first entry of "list" into the result. Any exception, or an
 * empty list, yields null. onPostExecute dismisses the dialog and passes both the result and rooms
 * to the listener.
 */
package com.evdezo.btalk.asyncTask;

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
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Sends one chatting message as multipart: the message fields, images (image1..), files
 * (file1..), places (location1.. with locationJson) and videos (video1.. with thumbnail1..).
 * Without chatting_room_id the server finds or makes the room of member_id; it answers the
 * result in "list" and the room in "room".
 */
public class AddChattingMsgTask extends AsyncTask<Void, Void, RequestResult> {
	/**
	 * Text parts are sent as UTF-8 so non-ASCII messages and titles survive.
	 */
	private static final ContentType TEXT = ContentType.create("text/plain", "UTF-8");

	private Context context;
	private CustomProgressDialog progressDialog;
	private ChattingMsg chattingMsg;
	private ArrayList<String> imagePath, filePath, videoPath, videoThumbnailPath;
	private ArrayList<Location> locationList;
	/**
	 * Starts empty, so the listener receives an empty list rather than null when the reply has no
	 * "room" or the request fails.
	 */
	private ArrayList<ChattingRoom> rooms = new ArrayList<>();
	private IAddChattingMsgListener listener;

	public AddChattingMsgTask(Context context, ChattingMsg chattingMsg, ArrayList<String> imagePath, ArrayList<String> filePath,
			ArrayList<Location> locationList, ArrayList<String> videoPath, ArrayList<String> videoThumbnailPath,
			IAddChattingMsgListener listener) {
		this.context = context;
		this.chattingMsg = chattingMsg;
		this.imagePath = imagePath;
		this.filePath = filePath;
		this.locationList = locationList;
		this.videoPath = videoPath;
		this.videoThumbnailPath = videoThumbnailPath;
		this.listener = listener;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
		super.onPreExecute();
	}

	private void text(MultipartEntityBuilder entity, String name, Object value) {
		// Null fields are left out of the body entirely.
		if (value != null) {
			entity.addTextBody(name, String.valueOf(value), TEXT);
		}
	}

	/**
	 * Part numbers follow list indices from 1, and a null path is skipped but still uses up its
	 * number. For example, paths [a, null, b] give image1 and image3.
	 */
	private void files(MultipartEntityBuilder entity, String name, ArrayList<String> paths) {
		for (int i = 0; paths != null && i < paths.size(); i++) {
			if (paths.get(i) != null) {
				entity.addPart(name + (i + 1), new FileBody(new File(paths.get(i))));
			}
		}
	}

	@Override
	protected RequestResult doInBackground(Void... params) {
		HttpClient client = null;
		try {
			MultipartEntityBuilder entity = MultipartEntityBuilder.create();
			entity.setCharset(Charset.forName("UTF-8"));
			entity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
			// Only a positive room id is sent; otherwise member_id lets the server resolve the
			// room.
			if (chattingMsg.getChatting_room_id() > 0) {
				text(entity, "chatting_room_id", chattingMsg.getChatting_room_id());
			}
			text(entity, "user_id", chattingMsg.getUser_id());
			text(entity, "member_id", chattingMsg.getMember_id());
			text(entity, "room_type", chattingMsg.getRoom_type());
			text(entity, "msg_type", chattingMsg.getMsg_type());
			text(entity, "msg", chattingMsg.getMsg());
			text(entity, "title", chattingMsg.getTitle());
			text(entity, "attachment_nm", chattingMsg.getAttachment_nm());
			text(entity, "consult_user_id", chattingMsg.getConsult_user_id());
			text(entity, "chattinglocation_id", chattingMsg.getChattinglocation_id());
			text(entity, "friend_room_fl", chattingMsg.getFriend_room_fl());
			text(entity, "store_room_fl", chattingMsg.getStore_room_fl());
			text(entity, "latitude", chattingMsg.getLatitude());
			text(entity, "longitude", chattingMsg.getLongitude());

			files(entity, "image", imagePath);
			files(entity, "file", filePath);
			files(entity, "video", videoPath);
			files(entity, "thumbnail", videoThumbnailPath);
			// Keeps one entry per location, null when there is no bitmap, so locationN lines up
			// with the Nth element of locationJson.
			ArrayList<String> locationPath = new ArrayList<>();
			for (int i = 0; locationList != null && i < locationList.size(); i++) {
				locationPath.add(locationList.get(i).getBitmap() == null ? null
						: ImageUtil.storeImage(locationList.get(i).getBitmap(), true));
			}
			files(entity, "location", locationPath);
			// Only @Expose fields of each Location are serialized.
			text(entity, "locationJson", new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create().toJson(locationList));

			client = new DefaultHttpClient();
			String url = context.getString(R.string.base_url, "/mobile/chatting/saveMsg.do");
			HttpPost post = new HttpPost(url);
			// The stored cookie carries the logged-in session.
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			post.setEntity(entity.build());
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			HttpResponse response = client.execute(post);
			HttpEntity resEntity = response.getEntity();
			if (resEntity != null) {
				String body = EntityUtils.toString(resEntity, "UTF-8");
				LogUtil.d("aa", "채팅 메시지 추가 결과=" + body);
				JSONObject object = new JSONObject(body);
				Gson gson = new Gson();
				// "room" is optional; without it rooms stays empty.
				if (object.has("room")) {
					rooms = gson.fromJson(object.getJSONArray("room").toString(), new TypeToken<ArrayList<ChattingRoom>>() {}.getType());
				}
				// A reply without "list" throws here and ends in the catch, giving null.
				if (object.getJSONArray("list").length() > 0) {
					return gson.fromJson(object.getJSONArray("list").get(0).toString(), RequestResult.class);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Shuts down connections on both the success and the failure path.
			if (client != null) {
				client.getConnectionManager().shutdown();
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		super.onPostExecute(result);
		if (progressDialog != null) {
			// Dismiss can throw when the dialog's window is already gone; that is ignored so the
			// listener still runs.
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
		if (listener != null) {
			// Called even when result is null, so the listener must handle a failed send.
			listener.onAddChattingMsg(result, rooms);
		}
	}

	public interface IAddChattingMsgListener {
		void onAddChattingMsg(RequestResult result, ArrayList<ChattingRoom> items);
	}
}
