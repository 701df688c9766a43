/*
 * Removes one user-map entry on the server, identified by a numeric id, while a progress dialog is
 * shown. The id given to the constructor is sent as the "id" form field in a POST made on a worker
 * thread. The first element of the response's "list" array becomes a RequestResult. Back on the UI
 * thread, the result and the same id go to IDelUserMap, and then the dialog is dismissed.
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
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelUserMapTask extends AsyncTask<Void, Void, RequestResult> {

    private CustomProgressDialog progressDialog;
    private Context context;
    private IDelUserMap iDelFriendListener;
    private String friend_ids;
    /**
     * Sent to the server and passed back unchanged to the listener, so the caller can tell which
     * entry a result belongs to.
     */
    private long usermap_id;

    public DelUserMapTask(Context c, long usermap_id, IDelUserMap iDelFriendListener) {
        this.context = c;
        this.usermap_id = usermap_id;
        this.iDelFriendListener = iDelFriendListener;
    }

    @Override
    protected void onPreExecute() {
        // Opened before the background work starts, so it covers the whole request.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // One client per task; the finally block shuts its connection manager down on every path.
        HttpClient client = new DefaultHttpClient();
        try {
            String urlString = context.getString(R.string.base_url, "/mobile/usermap/del.do");
            HttpPost post = new HttpPost(urlString);
            String cookie = MainApplication.mPreferOptions.getCookie();
            post.setHeader("Cookie", cookie);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();
            // The id is sent as decimal text in a UTF-8 form body; for example, 42 becomes id=42.
            postParams.add(new BasicNameValuePair("id", String.valueOf(usermap_id)));

            // The query string appears only in the log message; the id actually travels in the
            // POST body.
            LogUtil.d("aa", "친구 삭제 url=" + urlString + "?usermap_id=" + usermap_id);
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));


            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);

            HttpEntity resultEntity = response.getEntity();

            // A response without an entity skips parsing and ends in a null result.
            if (resultEntity != null) {

                String result = EntityUtils.toString(resultEntity);
                LogUtil.d("aa", "친구 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // Throws JSONException if "list" is absent, and the catch below converts that
                    // into a null result.
                    JSONArray list = jObject.getJSONArray("list");

                    RequestResult rqResult;
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        // Only the first element is used; for a body like {"list":[{...},{...}]}
                        // the second entry is ignored.
                        rqResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return rqResult;
                    }
                }
            }

            // Covers an empty body or an empty list.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        if (iDelFriendListener != null)
            iDelFriendListener.onDelUserMap(requestResult, usermap_id);
        if (progressDialog != null) {
            try {
                // Exceptions from dismiss are swallowed so they cannot surface after the listener
                // has run.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implemented by the caller and invoked on the UI thread with the result and the id that was
     * sent.
     */
    public interface IDelUserMap {
        void onDelUserMap(RequestResult requestResult, long usermap_id);
    }
}
