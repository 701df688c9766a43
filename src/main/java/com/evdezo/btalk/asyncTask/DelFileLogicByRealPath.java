/*
 * Sends a single real_path form field with the session cookie to the file endpoint on a background
 * thread, with no progress dialog and no explicit timeouts. It then maps element 0 of the
 * response's "list" array into a RequestResult. onPostExecute passes that result, or null, to the
 * listener along with the caller-supplied position.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Marks an uploaded file deleted by its path relative to base_url, and hands the first result
 * record (null on any failure) to the listener with the row position it came from.
 */
public class DelFileLogicByRealPath extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private String realPath;
    private IDelLogicByRealPath listener;
    /**
     * An opaque value the task never reads itself. It is returned in the callback so the caller
     * can find the list row that started the request.
     */
    private int position;

    public interface IDelLogicByRealPath {
        void onDelLogicByRealPath(RequestResult result, int position);
    }

    public DelFileLogicByRealPath(Context context, String realPath, IDelLogicByRealPath listener, int position) {
        this.context = context;
        this.realPath = realPath;
        this.listener = listener;
        this.position = position;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // The client is created before the try so that the finally block can always shut down its
        // connection manager.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpPost post = new HttpPost(context.getString(R.string.base_url, "/mobile/file/delLogicByRealPath.do"));
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // The path is sent as given, with no base_url prefix, and encoded as UTF-8 form data.
            postParams.add(new BasicNameValuePair("real_path", realPath));
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            HttpEntity entity = client.execute(post).getEntity();
            // There is no null check on the entity. If the response has no body,
            // EntityUtils.toString throws, the catch logs it, and null is returned. A body without
            // a "list" key also ends in null.
            JSONArray list = new JSONObject(EntityUtils.toString(entity, "UTF-8")).getJSONArray("list");
            // An empty list returns null, the same as a failure. With several records, only the
            // first is used.
            if (list.length() > 0) return new Gson().fromJson(list.get(0).toString(), RequestResult.class);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        // Runs on the UI thread. The listener may be null, in which case the result is dropped.
        if (listener != null) listener.onDelLogicByRealPath(result, position);
    }
}
