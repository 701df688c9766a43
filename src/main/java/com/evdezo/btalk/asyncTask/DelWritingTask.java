/*
 * Deletes one writing entry on the server by id and reports the outcome both to an optional
 * listener and with a toast. doInBackground posts the id, parses the first element of the
 * response's "list" array into a RequestResult, and returns null on any failure. onPostExecute
 * then calls the listener, shows a success or failure toast according to the status, and dismisses
 * the progress dialog opened in onPreExecute.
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
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelWritingTask extends AsyncTask<Void, Void, RequestResult> {

    private CustomProgressDialog progressDialog;
    private Context context;
    /**
     * Id of the entry to delete, sent as the "id" form field only when it is positive.
     */
    private long id;
    private OnRequestDelWritingListener onRequestDelWritingListener;

    public DelWritingTask(Context c, long id, OnRequestDelWritingListener onRequestDelWritingListener) {
        this.context = c;
        this.id = id;
        this.onRequestDelWritingListener = onRequestDelWritingListener;
    }


    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before the request starts; it is dismissed at the end of
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // A new client per task, shut down in the finally block on success and on failure.
        HttpClient client = new DefaultHttpClient();
        try {
            String urlString = context.getString(R.string.base_url, "/mobile/writing/del.do");
            HttpPost post = new HttpPost(urlString);

            String cookie = MainApplication.mPreferOptions.getCookie();
            post.setHeader("Cookie", cookie);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // With an id of 0 or less, no parameter is added, so the server receives a POST with
            // no id at all.
            if (id > 0)
                postParams.add(new BasicNameValuePair("id", String.valueOf(id)));

            // The log always prints the id, even when the guard above left it out of the body.
            LogUtil.d("aa", "글 삭제 url=" + urlString + "?id=" + id);

            // An empty parameter list still produces a valid, empty form body.
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity resultEntity = response.getEntity();

            if (resultEntity != null) {

                String result = EntityUtils.toString(resultEntity);
                LogUtil.d("aa", "글 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // The response must be a JSON object with a "list" array. A missing key throws
                    // JSONException, and the catch turns that into null.
                    JSONArray list = jObject.getJSONArray("list");

                    RequestResult rqResult;
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        // Only the first element is converted; further elements are ignored.
                        rqResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return rqResult;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        // Returned for a missing entity, an empty body, an empty list or any caught exception.
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        // The listener runs before any toast and also receives null results.
        if (onRequestDelWritingListener != null)
            onRequestDelWritingListener.onResultDelWriting(requestResult);

        // A null result shows no toast here, so only the listener learns of that failure.
        if (requestResult != null) {
            // "0" is treated as success; any other status, including a null one, shows the failure
            // message.
            if ("0".equals(requestResult.get_STATUS())) {
                ToastUtil.show(context, context.getString(R.string.del_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.del_fail_msg));
            }
        }
        if (progressDialog != null) {
            // Any exception from dismiss is swallowed, so it cannot undo the callback and toast
            // above.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implemented by the caller; onResultDelWriting runs on the UI thread, possibly with null.
     */
    public interface OnRequestDelWritingListener {
        void onResultDelWriting(RequestResult requestResult);
    }
}
