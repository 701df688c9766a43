/*
 * Deletes a push alarm on the server and reports the outcome either to a listener or, if there is
 * none, through toasts and by finishing the calling Activity. doInBackground sends the alarm's id,
 * or checkIds when no alarm is set, to the push alarm delete endpoint with the session cookie. It
 * maps the first element of the reply's "list" array to a RequestResult, and every failure in that
 * step comes back as null. onPostExecute then handles success, a server-side failure and a null
 * result separately.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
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
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelPushAlarmTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private PushAlarm pushAlarm;
    private String checkIds;

    private CustomProgressDialog progressDialog;
    private IDelPushAlarmListener iDelPushAlarmListener;

    public interface IDelPushAlarmListener {
        /**
         * result is null when the request, the body or the JSON parsing failed.
         */
        void onDelPushAlarm(RequestResult result);
    }

    /**
     * With a null listener, onPostExecute casts context to Activity, so the caller must then pass
     * an Activity.
     */
    public DelPushAlarmTask(Context context, PushAlarm pushAlarm, IDelPushAlarmListener iDelPushAlarmListener) {
        this.context = context;
        this.pushAlarm = pushAlarm;
        this.iDelPushAlarmListener = iDelPushAlarmListener;
    }

    @Override
    protected void onPreExecute() {
        // Stored so onPostExecute can dismiss it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/pushalarm/del.do");
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // pushAlarm takes precedence. When it is null, the checkIds field is sent under the id
            // name.
            if (pushAlarm == null) {
                nameValuePairs.add(new BasicNameValuePair("id", checkIds));
            } else {
                // The id is sent as decimal text, so an alarm with id 9 posts id=9.
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(pushAlarm.getId())));
            }
            if (pushAlarm == null)
                LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + checkIds);
            else
                LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + pushAlarm.getId());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Timeouts are set on the client before execute so this request honours them.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "그룹 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // getJSONArray throws if "list" is missing, and that ends as a null return
                    // through the catch.
                    JSONArray jArrays = jObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Only the first element is mapped. An empty list returns null.
                    if(jArrays.length() > 0)
                        return gson.fromJson(jArrays.get(0).toString(), RequestResult.class);
                    else
                        return null;
                }
            }
        } catch (Exception e) {
            // The exception is only printed, and the method then falls through to return null.
            e.printStackTrace();
        } finally {
            // Runs on every exit, including the early returns, shutting down this call's client.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // A null result shows the failure toast, or goes to the listener as a failure.
        if (result != null) {
            if(iDelPushAlarmListener == null) {
                // Status "0" means success: the Activity reports RESULT_OK, finishes, and then
                // shows the success toast. Any other status only shows the failure toast.
                if("0".equals(result.get_STATUS())) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();

                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                } else {
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }

            } else {
                iDelPushAlarmListener.onDelPushAlarm(result);
            }
        } else if (iDelPushAlarmListener == null) {
            // With no listener, a null result counts as a failed delete, and the Activity stays
            // open.
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        } else {
            // The listener is also told about null so it can react to a call that produced no
            // result.
            iDelPushAlarmListener.onDelPushAlarm(null);
        }

        //로딩바 닫기
        if(progressDialog != null) {
            try {
                // A failing dismiss is swallowed so the task finishes quietly.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
