/*
 * Posts a hit for one user id to the server on a worker thread and reports the parsed reply to an
 * optional listener. onPreExecute shows a progress dialog. doInBackground sends hit_user_id as the
 * only form field, along with the stored cookie, and turns the first element of the JSON "list"
 * array into a RequestResult. onPostExecute hands that result, or null on failure, to the listener
 * and then dismisses the dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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

public class AddHitsTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private long hit_user_id;
    private CustomProgressDialog progressDialog;
    /**
     * Holds the IAddHitsListener passed to the constructor. When it is null, no one receives the
     * result.
     */
    private IAddHitsListener iAddFriendListener;

    public interface IAddHitsListener {
        void onAddHits(RequestResult result);
    }

    public AddHitsTask(Context c, long hit_user_id, IAddHitsListener iAddFriendListener) {
        context = c;
        this.hit_user_id = hit_user_id;
        this.iAddFriendListener = iAddFriendListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    /**
     * Returns null whenever the request throws, the entity or body is empty, or "list" has no
     * elements. Otherwise the first list element is parsed.
     */
    @Override
    protected RequestResult doInBackground(Void... params) {


        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/hits/save.do");
            HttpPost httpPost = new HttpPost(url);
            // No user_id field is sent, so only the stored cookie goes with the target id to
            // identify the caller.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("hit_user_id", String.valueOf(hit_user_id)));
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both timeouts are applied to the client params before execute, bounding the connect
            // step and each wait for response data.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "조회수 추가 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject rootObject = new JSONObject(result);
                    // A missing or non-array "list" throws here, and the catch turns that into a
                    // null result.
                    JSONArray arr = rootObject.getJSONArray("list");
                    RequestResult ret;
                    Gson gson = new Gson();
                    if (arr.length() > 0) {
                        ret = gson.fromJson(arr.get(0).toString(), RequestResult.class);
                        return ret;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs after the early return as well, releasing connections on every path.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult ret) {
        super.onPostExecute(ret);
        if (iAddFriendListener != null) {
            // Receives null on any failure, so the listener has to handle a null result.
            iAddFriendListener.onAddHits(ret);
        }
        if (ret != null) {

            if ("0".equals(ret.get_STATUS())) {

            } else {

            }
        } else {

        }
        if (progressDialog != null) {
            // Exceptions from dismissing are swallowed so they cannot escape onPostExecute.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e) {
            }
        }

    }
}
