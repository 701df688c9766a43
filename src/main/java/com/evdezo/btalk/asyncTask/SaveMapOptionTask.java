/*
 * Saves the settings held in a Mapoption by posting them, with the saved session cookie, as a
 * UTF-8 form to the map-option save endpoint. onPreExecute shows a progress dialog. doInBackground
 * sends the request and reads the first element of the response's "list" array as a RequestResult.
 * onPostExecute hands that result to the listener and then dismisses the dialog. Every failure,
 * empty body or empty list gives the listener null.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Mapoption;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SaveMapOptionTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private Mapoption mapoption;
    private CustomProgressDialog progressDialog;

    /**
     * Notified on the UI thread with the parsed result, or with null on failure.
     */
    private ISaveMapOption iSaveMapOption;

    public SaveMapOptionTask(Context context, Mapoption mapoption, ISaveMapOption iSaveMapOption) {
        this.context = context;
        this.mapoption = mapoption;
        this.iSaveMapOption = iSaveMapOption;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        RequestResult requestResult = null;

        // Declared as null outside the try so the finally block shuts down only a client that was
        // actually created.
        HttpClient httpclient = null;
        try {
            httpclient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/mapoption/save.do");
            HttpPost httppost = new HttpPost(url);

            // Uses the session cookie string that LoginAppTask saved.
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // chattingroom_id is sent only when it is positive, so a value of 0 leaves the field
            // out of the form.
            if (mapoption.getChattingroom_id() > 0)
                pairs.add(new BasicNameValuePair("chattingroom_id", String.valueOf(mapoption.getChattingroom_id())));
            // all_type and both view flags are sent on every save, whatever their values.
            pairs.add(new BasicNameValuePair("all_type", String.valueOf(mapoption.getAll_type())));
            pairs.add(new BasicNameValuePair("me_view_fl", mapoption.getMe_view_fl()));
            pairs.add(new BasicNameValuePair("you_view_fl", mapoption.getYou_view_fl()));

            LogUtil.d("aa", "맵톡 설정 url=" + url);

            httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                String res = EntityUtils.toString(entity);
                LogUtil.d("aa", "맵톡 설정 결과=" + res);

                // An empty body returns null right away, and the finally block still runs.
                if (res == null || res.equals(""))
                    return null;

                JSONObject jsonObject = new JSONObject(res);
                // A body without a "list" array throws here, and the catch below returns null.
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                Gson gson = new Gson();

                // Only the first element of the list is used; any further elements are ignored.
                if (jsonArray.length() > 0) {
                    requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so the task returns null unless parsing
            // completed.
            e.printStackTrace();
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return requestResult;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // The callback gets only the result, not the Mapoption that was sent.
        if (iSaveMapOption != null)
            iSaveMapOption.onSaveMapOption(result);

        if (progressDialog != null) {
            try {
                // Any exception thrown by dismiss is discarded.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * A single callback, run from onPostExecute on the UI thread.
     */
    public interface ISaveMapOption {
        public void onSaveMapOption(RequestResult requestResult);
    }

}
