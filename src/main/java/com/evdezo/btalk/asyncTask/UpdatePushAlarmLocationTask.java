/*
 * Sends a JSON string of sensing locations for one push alarm id to the server's location update
 * endpoint in the background and reports the parsed reply to an optional listener. onPreExecute
 * opens a progress dialog. doInBackground posts the form with the stored cookie and turns the
 * first entry of the reply's "list" array into a RequestResult. onPostExecute passes that result,
 * or null on any failure, to the listener and then closes the dialog.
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

public class UpdatePushAlarmLocationTask extends AsyncTask<Void, Void, RequestResult>{

    private Context context;
    /**
     * The JSON string is not parsed or checked here, and is forwarded as a single form field
     * exactly as the caller built it.
     */
    private String pushalarm_id, sensingLocationJson;
    private IUpdatePushAlarmLocationListener iUpdatePushAlarmLocationListener;
    private CustomProgressDialog progressDialog;

    public UpdatePushAlarmLocationTask(Context context,String pushalarm_id, String sensingLocationJson,IUpdatePushAlarmLocationListener iUpdatePushAlarmLocationListener) {
        this.context = context;
        this.pushalarm_id = pushalarm_id;
        this.sensingLocationJson = sensingLocationJson;
        this.iUpdatePushAlarmLocationListener = iUpdatePushAlarmLocationListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {

        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/location/updatePushAlarmLocation.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie",MainApplication.mPreferOptions.getCookie());   

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // tb_nm is always the literal "pushalarm", while tb_id carries the alarm id given to
            // the constructor.
            nameValuePairs.add(new BasicNameValuePair("tb_nm", "pushalarm"));
            nameValuePairs.add(new BasicNameValuePair("tb_id", pushalarm_id));
            nameValuePairs.add(new BasicNameValuePair("sensingLocationJson", sensingLocationJson));

            LogUtil.d("aa", "푸시알림 위치 수정 url=" + url + "?tb_id=" + pushalarm_id + "&tb_nm=pushalarm"+ "&sensingLocationJson="+sensingLocationJson);

            // UTF-8 form encoding escapes the JSON's braces, quotes and any non-ASCII text, so the
            // whole document arrives as one field value.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both limits must be set before execute, one bounding the connect and one bounding
            // each wait for reply data.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            //Post Execute
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseStr = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "푸시알림 위치 결과=" + responseStr);
                if (responseStr != null && !responseStr.equals("")) {
                    JSONObject reader = new JSONObject(responseStr);
                    // A reply without a "list" array throws here, and the catch turns that into a
                    // null result.
                    JSONArray list = reader.getJSONArray("list");

                    RequestResult requestResult;

                    Gson gson = new Gson();

                    if (list!=null && list.length() > 0) {
                        // Only the first entry is read. An empty list skips this branch and leads
                        // to return null.
                        requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return requestResult;
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the return above, and frees the connections of the
            // client that this task created.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // Called before the dialog closes. A null result covers an absent or empty body, a missing
        // or empty list, and any exception.
        if(iUpdatePushAlarmLocationListener!=null) iUpdatePushAlarmLocationListener.onUpdatePushAlarmLocation(result);

        //Dialog Close
        if (progressDialog != null) {
            try {
                // Dismissal errors are swallowed so they never propagate out of onPostExecute.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }

    /**
     * Receives the outcome on the UI thread, and implementations must handle a null result.
     */
    public interface IUpdatePushAlarmLocationListener {
        public void onUpdatePushAlarmLocation(RequestResult result);
    }
}
