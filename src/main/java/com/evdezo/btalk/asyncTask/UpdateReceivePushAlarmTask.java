/*
 * Reports receipt of a pushed alarm with no dialog. In the background it picks a user id and posts
 * it with the alarm id, the session cookie and the login timeouts. It then maps element 0 of the
 * response "list" into a RequestResult. onPostExecute passes that result, or null, to the
 * listener.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.google.gson.Gson;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Marks a pushed alarm as received by the signed-in user. Runs from the push service, so it shows
 * no progress; the listener gets null on failure.
 */
public class UpdateReceivePushAlarmTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private PushAlarm pushAlarm;
    private IUpdateReceivePushAlarmListener listener;

    public interface IUpdateReceivePushAlarmListener {
        void onUpdateReceivePushAlarm(RequestResult result);
    }

    public UpdateReceivePushAlarmTask(Context context, PushAlarm pushAlarm, IUpdateReceivePushAlarmListener listener) {
        this.context = context;
        this.pushAlarm = pushAlarm;
        this.listener = listener;
    }

    @Override
    protected RequestResult doInBackground(Void... voids) {
        // The id is taken from the in-memory user if set, otherwise from the user saved in
        // preferences, otherwise 0. So with no session loaded, user_id=0 is sent rather than
        // failing.
        long user_id = MainApplication.mUser != null ? MainApplication.mUser.getId()
                : MainApplication.mPreferOptions.getUser() != null ? MainApplication.mPreferOptions.getUser().getId() : 0;
        HttpClient httpClient = new DefaultHttpClient();
        try {
            HttpPost httpPost = new HttpPost(context.getString(R.string.base_url, "/mobile/pushalarm/updateReceive.do"));
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<BasicNameValuePair> params = new ArrayList<>();
            // This reads pushAlarm before the request. A null pushAlarm throws inside the try and
            // ends in a null result.
            params.add(new BasicNameValuePair("pushalarm_id", String.valueOf(pushAlarm.getId())));
            params.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            // The connect and read timeouts use the login constants, so a stalled call becomes an
            // exception and then null.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpEntity entity = httpClient.execute(httpPost).getEntity();
            if (entity != null) {
                // A body that is not a JSON object with "list" throws, and the catch turns it into
                // null.
                JSONArray list = new JSONObject(EntityUtils.toString(entity)).getJSONArray("list");
                // An empty list returns null, and only the first of several records is used.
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
        // Runs on the main thread. A null listener drops the result silently.
        if (listener != null) listener.onUpdateReceivePushAlarm(result);
    }
}
