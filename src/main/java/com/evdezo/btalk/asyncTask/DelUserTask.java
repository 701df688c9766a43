/*
 * Deletes either a single user or a set of checked users on the server and reports the outcome.
 * The constructor chosen decides the "id" form field: either a User's id or the checkIds string
 * exactly as given. After the POST, onPostExecute forwards the RequestResult to
 * IDelCompleteListener if one was given. Otherwise it handles the result itself: it shows a toast
 * and, on status "0", finishes the hosting Activity with RESULT_OK.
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
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelUserTask extends AsyncTask<Void, Void, RequestResult> {

    private CustomProgressDialog progressDialog;
    private Context context;
    private User user;
    private IDelCompleteListener iDelCompleteListener;
    /**
     * Defaults to empty. Only the checkIds constructor sets it, and it is sent only when user is
     * null.
     */
    private String checkIds = "";

    /**
     * No listener is set, so onPostExecute will cast context to Activity; the context must
     * therefore be an Activity.
     */
    public DelUserTask(Context c, User user) {
        this.context = c;
        this.user = user;
    }

    /**
     * With a listener, a non-null result is passed on as is: no status check, no toast and no
     * finish happen here.
     */
    public DelUserTask(Context c, User user, IDelCompleteListener iDelCompleteListener) {
        this.context = c;
        this.user = user;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    /**
     * 체크된 사용자 삭제
     */
    public DelUserTask(Context c, String checkIds) {
        // user stays null here, which makes doInBackground send checkIds as the id value with no
        // splitting or checking.
        this.context = c;
        this.checkIds = checkIds;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String urlString = context.getString(R.string.base_url, "/mobile/user/del.do");
            HttpPost post = new HttpPost(urlString);
            String cookie = MainApplication.mPreferOptions.getCookie();
            post.setHeader("Cookie", cookie);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            // A User takes priority over checkIds. If the listener constructor is given a null
            // user, the empty default checkIds is what gets sent.
            if (user == null)
                postParams.add(new BasicNameValuePair("id", checkIds));
            else
                postParams.add(new BasicNameValuePair("id", String.valueOf(user.getId())));

            // Logging only; the parameter actually travels in the POST body.
            if (user == null)
                LogUtil.d("aa", "사원 삭제 url=" + urlString + "?id=" + checkIds);
            else
                LogUtil.d("aa", "사원 삭제 url=" + urlString + "?id=" + user.getId());

            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));
            // Both timeouts are set on the client's parameters before execute so they govern this
            // request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);
            HttpEntity resultEntity = response.getEntity();

            if (resultEntity != null) {
                String result = EntityUtils.toString(resultEntity);
                LogUtil.d("aa", "사원 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    // The response must be a JSON object with a "list" array. A missing key
                    // throws, and the catch yields null.
                    JSONObject jObject = new JSONObject(result);
                    JSONArray list = jObject.getJSONArray("list");

                    RequestResult rqResult;
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        // Only the first list element is read; any further elements are ignored.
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

        // Single exit for every failure path: no entity, an empty body, an empty list or any
        // exception.
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        // On a null result the failure toast is shown and the listener is not called.
        if (requestResult != null) {
            // The task handles the result itself here, which requires context to be an Activity
            // because of the casts below.
            if (iDelCompleteListener == null) {
                // "0" means success; any other status, including a null one, gets the failure
                // toast. setResult is called before finish so that RESULT_OK reaches the Activity
                // that started this one.
                if ("0".equals(requestResult.get_STATUS())) {
                    ((Activity) context).setResult(Activity.RESULT_OK);
                    ((Activity) context).finish();
                    // The success toast is shown using the same context that was just finished.
                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                } else {
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }
            } else {
                // The listener receives the result without any status check and is responsible for
                // reporting it.
                iDelCompleteListener.OnDelCompleted(requestResult);
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        }
        // The dialog is dismissed last, and any exception from dismiss is ignored.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Callback used in place of the built-in toast and finish handling; it is only called with a
     * non-null result.
     */
    public interface IDelCompleteListener {
        void OnDelCompleted(RequestResult requestResult);
    }
}
