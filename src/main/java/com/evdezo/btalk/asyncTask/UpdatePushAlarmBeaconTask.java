/*
 * Sends a push alarm id and a beacon id to the server's update endpoint in the background and
 * reports the parsed reply to an optional listener. onPreExecute opens a progress dialog.
 * doInBackground posts both ids as form fields with the stored cookie and turns the first entry of
 * the reply's "list" array into a RequestResult. onPostExecute passes that result, which is null
 * on any failure, to the listener and then closes the dialog.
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

public class UpdatePushAlarmBeaconTask extends AsyncTask<Void, Void, RequestResult>{

    private Context context;
    private String pushalarm_id;
    private String beacon_id;
    private IUpdatePushAlarmBeaconListener iUpdatePushAlarmBeaconListener;
    private CustomProgressDialog progressDialog;

    public UpdatePushAlarmBeaconTask(Context context,String pushalarm_id,String beacon_id,IUpdatePushAlarmBeaconListener iUpdatePushAlarmBeaconListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.beacon_id = beacon_id;
        this.iUpdatePushAlarmBeaconListener = iUpdatePushAlarmBeaconListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {

        // Declared outside the try and created inside it, so the finally block checks for null in
        // case the construction itself throws.
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/updatePushAlarmBeacon.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());   

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // Both ids are already strings and are sent as given. For ids "7" and "12" the encoded
            // body is pushalarm_id=7&beacon_id=12.
            nameValuePairs.add(new BasicNameValuePair("pushalarm_id", pushalarm_id));
            nameValuePairs.add(new BasicNameValuePair("beacon_id", beacon_id));

            LogUtil.d("aa", "푸시알림 비콘 수정 url=" + url + "?pushalarm_id=" + pushalarm_id + "&beacon_id=" + beacon_id);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            // Both timeouts must be in place before execute, one for connecting and one for each
            // wait on reply data.
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            //Post Execute
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseStr = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "푸시알림 비콘 결과=" + responseStr);
                if (responseStr != null && !responseStr.equals("")) {
                    JSONObject reader = new JSONObject(responseStr);
                    // If "list" is absent or is not an array, this throws, and the catch below
                    // makes the result null.
                    JSONArray list = reader.getJSONArray("list");

                    RequestResult requestResult;

                    Gson gson = new Gson();

                    // An empty array skips this branch and ends in return null.
                    if (list!=null && list.length() > 0) {
                        requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return requestResult;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Also runs after the return inside the try, so this task's client is shut down on
            // every path.
            if (httpClient != null) httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // The listener gets null for every failure: no entity, an empty body, a missing or empty
        // list, or any exception.
        if(iUpdatePushAlarmBeaconListener!=null) iUpdatePushAlarmBeaconListener.onUpdatePushAlarmBeacon(result);


        //Dialog Close
        if (progressDialog != null) {
            try {
                // A failing dismiss is ignored so it cannot escape onPostExecute after the
                // listener has already run.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Called on the UI thread, and implementations must accept a null result.
     */
    public interface IUpdatePushAlarmBeaconListener {
        public void onUpdatePushAlarmBeacon(RequestResult result);
    }
}
