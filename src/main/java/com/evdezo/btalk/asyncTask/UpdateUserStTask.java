/*
 * Changes the status of one or more users with a progress dialog. The background step posts the
 * ids and status as UTF-8 form fields with the session cookie and login timeouts. It maps element
 * 0 of the response "list" into a RequestResult. onPostExecute gives the listener that result, or
 * null, with the ids and status sent, and only then dismisses the dialog.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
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

/**
 * Sets the join status (R regular, S waiting, P postponed) of the users whose ids are given by
 * comma. The listener hears the result, null on failure, with the ids and status sent.
 */
public class UpdateUserStTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    /**
     * ids is one comma-separated string such as "3,7". Both values are echoed back unchanged in
     * the callback.
     */
    private String ids, user_st;
    private IUpdateUserStListener listener;
    private CustomProgressDialog progressDialog;

    public UpdateUserStTask(Context context, String ids, String user_st, IUpdateUserStListener listener) {
        this.context = context;
        this.ids = ids;
        this.user_st = user_st;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        // Kept in a field so onPostExecute can dismiss it after the listener runs.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/user/updateUserSt.do");
            HttpPost post = new HttpPost(url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // All ids go in a single "id" field, so "3,7" is sent form-encoded as id=3%2C7, not as
            // repeated fields.
            nameValuePairs.add(new BasicNameValuePair("id", ids));
            nameValuePairs.add(new BasicNameValuePair("user_st", user_st));
            // Logs the request, including the ids and status.
            LogUtil.d("aa", "회원 상태 변경 url=" + url + "?id=" + ids + "&user_st=" + user_st);

            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpEntity entity = client.execute(post).getEntity();
            if (entity != null) {
                // No charset is given, so the entity's declared charset or the library default is
                // used.
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "회원 상태 변경 결과=" + result);
                // An empty body skips parsing and returns null.
                if (result != null && !result.equals("")) {
                    // A body without a "list" array throws JSONException, which the catch below
                    // turns into null.
                    JSONArray list = new JSONObject(result).getJSONArray("list");
                    if (list.length() > 0) {
                        // Only element 0 is mapped. An empty list falls through to null.
                        return new Gson().fromJson(list.get(0).toString(), RequestResult.class);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Releases the client's connections on every path out of the try.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (listener != null) {
            // Called before the dismiss, with the same ids and user_st the task was built with,
            // even when the result is null.
            listener.onUpdateUserSt(result, ids, user_st);
        }
        if (progressDialog != null) {
            try {
                // Dismiss can throw once the dialog's window is gone. The error is ignored since
                // the callback has already run.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * The third parameter, named state, receives the user_st value that was sent.
     */
    public interface IUpdateUserStListener {
        void onUpdateUserSt(RequestResult pRequestResult, String ids, String state);
    }
}
