/*
 * Uploads a push alarm as a multipart form to path() and toasts the outcome. doInBackground sends
 * the alarm's non-null fields, then whatever addFields adds, then numbered images, files, videos,
 * thumbnails and map snapshots. It parses the first "list" entry of the reply; any exception gives
 * null. Subclasses override path, addFields, successMsg and failMsg to reuse this upload for other
 * requests. onPostExecute passes the result to ToastUtil.showSaved, then dismisses the progress
 * dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.entity.ContentType;
import ch.boye.httpclientandroidlib.entity.mime.MultipartEntityBuilder;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;

/**
 * Sends a new push alarm as multipart form: its fields, targets (receiver_ids, beacon_ids,
 * sensingLocationJson) and attachment (image1, file1, video1 with its thumbnail, location1 for a
 * map). On status "0" the hosting screen finishes with RESULT_OK.
 */
public class AddPushAlarmTask extends AsyncTask<Void, Void, RequestResult> {
    private static final ContentType TEXT = ContentType.create("text/plain", "UTF-8");

    private CustomProgressDialog progressDialog;
    /**
     * Protected so subclasses can read the context and alarm in addFields.
     */
    protected Context context;
    protected PushAlarm pushAlarm;
    private ArrayList<String> imagePath, filePath, videoPath, videoThumbPath;
    private ArrayList<Location> locationList;

    public AddPushAlarmTask(Context context, PushAlarm pushAlarm, ArrayList<String> imagePath, ArrayList<String> filePath,
                            ArrayList<Location> locationList, ArrayList<String> videoPath, ArrayList<String> videoThumbPath) {
        this.context = context;
        this.pushAlarm = pushAlarm;
        this.imagePath = imagePath;
        this.filePath = filePath;
        this.locationList = locationList;
        this.videoPath = videoPath;
        this.videoThumbPath = videoThumbPath;
    }

    /** The endpoint this task posts to. */
    protected String path() {
        // Appended to base_url to form the request URL.
        return "/mobile/pushalarm/save.do";
    }

    /** Fields an update adds. */
    protected void addFields(MultipartEntityBuilder builder) {
    }

    /**
     * String resource ids that onPostExecute hands to ToastUtil.showSaved.
     */
    protected int successMsg() {
        return R.string.add_success_msg;
    }

    protected int failMsg() {
        return R.string.add_fail_msg;
    }

    /**
     * Shared with subclasses so addFields skips null values in the same way.
     */
    protected static void text(MultipartEntityBuilder builder, String name, Object value) {
        if (value != null) builder.addTextBody(name, String.valueOf(value), TEXT);
    }

    private static void files(MultipartEntityBuilder builder, String name, ArrayList<String> paths) {
        for (int i = 0; paths != null && i < paths.size(); i++) {
            // Null and empty paths are skipped, but numbering still follows list indices. For
            // example, ["", p] gives only file2.
            if (paths.get(i) != null && !"".equals(paths.get(i))) builder.addBinaryBody(name + (i + 1), new File(paths.get(i)));
        }
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // Created before the try so the finally block can always shut it down.
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(context.getString(R.string.base_url, path()));
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            MultipartEntityBuilder builder = MultipartEntityBuilder.create();
            text(builder, "title", pushAlarm.getTitle());
            text(builder, "msg", pushAlarm.getMsg());
            text(builder, "msg_type", pushAlarm.getMsg_type());
            text(builder, "category_type", pushAlarm.getCategory_type());
            text(builder, "popup_fl", pushAlarm.getPopup_fl());
            text(builder, "test_fl", pushAlarm.getTest_fl());
            text(builder, "radius", pushAlarm.getRadius());
            text(builder, "receiver_ids", pushAlarm.getReceiver_ids());
            text(builder, "beacon_ids", pushAlarm.getBeacon_ids());
            text(builder, "sensingLocationJson", pushAlarm.getSensingLocationJson());
            // Subclass fields come after the common fields and before any file parts.
            addFields(builder);

            ArrayList<String> images = new ArrayList<>();
            // Each image path goes through ImageUtil.decodeFile, and the path it returns is the
            // one uploaded; a null return is then skipped by files.
            for (int i = 0; imagePath != null && i < imagePath.size(); i++) images.add(ImageUtil.decodeFile(new File(imagePath.get(i))));
            files(builder, "image", images);
            files(builder, "file", filePath);
            files(builder, "video", videoPath);
            // Thumbnails go out as thumb1, thumb2 and so on.
            files(builder, "thumb", videoThumbPath);
            ArrayList<String> maps = new ArrayList<>();
            for (int i = 0; locationList != null && i < locationList.size(); i++) {
                // Locations without a bitmap are dropped, so numbering counts only those that have
                // one. For example, [no bitmap, bitmap] gives location1.
                if (locationList.get(i).getBitmap() != null) maps.add(ImageUtil.storeImage(locationList.get(i).getBitmap(), true));
            }
            files(builder, "location", maps);
            httpPost.setEntity(builder.build());

            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                String body = EntityUtils.toString(entity, "UTF-8");
                LogUtil.d("aa", "푸시 알림 저장 결과=" + body);
                // A reply without "list" throws and ends in the catch, giving null.
                JSONArray list = new JSONObject(body).getJSONArray("list");
                if (list.length() > 0) return new Gson().fromJson(list.get(0).toString(), RequestResult.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // context must be an Activity for this cast. The toast is issued before the dialog closes.
        ToastUtil.showSaved((Activity) context, result, successMsg(), failMsg());
        if (progressDialog != null) {
            try {
                // A dismiss on a window that is already gone is ignored.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
