/*
 * Deletes one group, or several groups given as an id string, through the group delete endpoint.
 * Afterwards it either notifies a listener or, if there is none, closes the calling Activity on
 * success. doInBackground takes the id from group when one was given, otherwise from checkIds. It
 * posts that id with the session cookie and maps the first element of the reply's "list" array to
 * a RequestResult. onPostExecute treats a status of "0" as success. A null result does nothing
 * beyond closing the progress dialog.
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
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelGroupTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private Group group;
    /**
     * Read only when group is null, as happens with the String constructor.
     */
    private String checkIds;

    private CustomProgressDialog progressDialog;
    private IDelCompleteListener iDelCompleteListener;

    /**
     * Receives every non-null result, whether it succeeded or failed, and leaves the status check
     * to the caller.
     */
    public interface IDelCompleteListener {
        void OnDelCompleted(RequestResult result);
    }

    /**
     * This constructor and the next leave the listener null. onPostExecute then casts context to
     * Activity, so context must be an Activity.
     */
    public DelGroupTask(Context context, Group group) {
        this.context = context;
        this.group = group;
    }

    public DelGroupTask(Context context, String checkIds) {
        this.context = context;
        this.checkIds = checkIds;
    }

    public DelGroupTask(Context context, Group group, IDelCompleteListener iDelCompleteListener) {
        this.context = context;
        this.group = group;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/group/del.do");
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // group takes precedence. When group is null, checkIds is sent as is under the same id
            // field.
            if (group == null) {
                nameValuePairs.add(new BasicNameValuePair("id", checkIds));
            } else {
                // A group whose id is 5, for example, posts id=5.
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(group.getId())));
            }
            if (group == null)
                LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + checkIds);
            else
                LogUtil.d("aa", "그룹 삭제 url=" + url + "?id=" + group.getId());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Applied to this client before execute so the request uses these limits.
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
                    // A missing "list" key throws here and ends in the catch below.
                    JSONArray jArrays = jObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Only the first element becomes the result. An empty list gives null.
                    if(jArrays.length() > 0)
                        return gson.fromJson(jArrays.get(0).toString(), RequestResult.class);
                    else
                        return null;
                }
            }
        } catch (Exception e) {
            // Any failure returns a result with no status, which onPostExecute reports as a failure.
            e.printStackTrace();
            // The finally block below still runs before this value is returned.
            return new RequestResult();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }

        // Reached when there is no entity or the body is empty. Unlike the catch path, this gives
        // null, which onPostExecute ignores apart from closing the dialog.
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // Null results skip both the listener and the toasts.
        if (result != null) {
            if(iDelCompleteListener == null) {
                // Status "0" counts as success: the Activity returns RESULT_OK to its caller,
                // finishes, and then the success toast shows. Any other status shows the failure
                // toast, including the status-less result from the catch path.
                if("0".equals(result.get_STATUS())) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();

                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                } else {
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }

            } else {
                // With a listener, no toast is shown and the Activity stays open.
                iDelCompleteListener.OnDelCompleted(result);
            }
        }

        //로딩바 닫기
        if(progressDialog != null) {
            try {
                // Dismiss errors are ignored so the callback path always completes.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
