/*
 * Reports to the server that a push alarm was read, optionally together with the beacon that
 * triggered it, and passes the parsed reply to a listener. One constructor takes only the ids and
 * a type. The other also takes a Peripheral, whose UUID, major and minor are then added to the
 * form. doInBackground posts these fields with the stored cookie and returns the first element of
 * the JSON "list" array as a RequestResult, or null on any failure. onPostExecute forwards that
 * value to the listener, and no progress dialog is created in onPreExecute.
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
import com.wizturn.sdk.peripheral.Peripheral;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddPushAlarmReadTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private long pushalarm_id;
    private long user_id;
    private int type;
    private CustomProgressDialog progressDialog;

    /**
     * Stays null unless the second constructor is used; whether it is null decides if the beacon
     * fields are sent.
     */
    private Peripheral peripheral = null;

    public interface IAddPushAlarmReadListener {
        void onAddPushAlarmRead(RequestResult result);
    }

    private IAddPushAlarmReadListener iAddPushAlarmReadListener;

    /**
     * Used for reads that have no beacon behind them, so peripheral remains null and only the
     * three base fields are posted.
     */
    public AddPushAlarmReadTask(Context c, long pushalarm_id, long user_id, int type, IAddPushAlarmReadListener iAddPushAlarmReadListener) {
        context = c;
        this.pushalarm_id = pushalarm_id;
        this.user_id = user_id;
        this.type = type;
        this.iAddPushAlarmReadListener = iAddPushAlarmReadListener;
    }

    public AddPushAlarmReadTask(Context c, long pushalarm_id, long user_id, int type, Peripheral peripheral, IAddPushAlarmReadListener iAddPushAlarmReadListener) {
        context = c;
        this.pushalarm_id = pushalarm_id;
        this.user_id = user_id;
        this.type = type;
        this.peripheral = peripheral;
        this.iAddPushAlarmReadListener = iAddPushAlarmReadListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Any exception, an empty entity or body, or an empty "list" yields null. Only a non-empty
     * list produces a result, taken from its first element.
     */
    @Override
    protected RequestResult doInBackground(Void... params) {


        // Declared outside the try but created inside it, so the finally block must null-check it
        // before shutting down.
        HttpClient httpClient = null;
        try {
            httpClient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/saveRead.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushalarm_id)));
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            nameValuePairs.add(new BasicNameValuePair("type", String.valueOf(type)));

            if (peripheral != null) {
                // Every hyphen is stripped from the UUID string, so "ab-cd-ef" would be sent as
                // "abcdef". Major and minor go as decimal strings.
                nameValuePairs.add(new BasicNameValuePair("uuid", peripheral.getProximityUUID().replaceAll("-", "")));
                nameValuePairs.add(new BasicNameValuePair("major", String.valueOf(peripheral.getMajor())));
                nameValuePairs.add(new BasicNameValuePair("minor", String.valueOf(peripheral.getMinor())));
            }

            // The logged query leaves out the beacon fields, even when they are in the body.
            LogUtil.d("aa","푸시알림 읽음 추가 url="+url+"?pushalarm_id="+pushalarm_id+"&user_id="+user_id+"&type="+type);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "푸시알림 읽음 추가 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject rootObject = new JSONObject(result);
                    // A missing or non-array "list" throws here, which the catch turns into a null
                    // result.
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
            // The null check covers the case where the client constructor itself threw.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult ret) {
        super.onPostExecute(ret);
        if (iAddPushAlarmReadListener != null) {
            // Receives null on any failure, so the listener must handle a null result.
            iAddPushAlarmReadListener.onAddPushAlarmRead(ret);
        }
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }

    }
}
