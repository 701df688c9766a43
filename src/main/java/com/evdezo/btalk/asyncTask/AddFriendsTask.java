/*
 * Sends a friend-add request for the signed-in user on a worker thread and hands the parsed reply
 * to a caller-supplied listener. onPreExecute shows a progress dialog on the UI thread.
 * doInBackground posts user_id and friend_id as a form and turns the first element of the JSON
 * "list" array into a RequestResult. onPostExecute passes that result, or null on any failure, to
 * the listener and then dismisses the dialog.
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

public class AddFriendsTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private long friend_id;
    private CustomProgressDialog progressDialog;
    /**
     * May be null, in which case the result is dropped once the dialog closes.
     */
    private IAddFriends iAddFriends;

    public interface IAddFriends {
        void onAddFriends(RequestResult result);
    }

    public AddFriendsTask(Context c, long friend_id, IAddFriends iAddFriends) {
        context = c;
        this.friend_id = friend_id;
        this.iAddFriends = iAddFriends;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    /**
     * Every failure path returns null: a thrown exception, a missing entity, an empty body or an
     * empty "list". Only a non-empty list yields a result, and for {"list":[{...},{...}]} just the
     * first object is parsed.
     */
    @Override
    protected RequestResult doInBackground(Void... params) {


        HttpClient httpClient = new DefaultHttpClient();
        try {
            // The path is passed as a format argument to the base_url string resource, so the full
            // address depends on that resource's format.
            String url = context.getString(R.string.base_url, "/mobile/friends/save.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            // If the application-wide user or preferences are unset, the exception lands in the
            // catch below and the task returns null.
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(MainApplication.mUser.getId())));
            nameValuePairs.add(new BasicNameValuePair("friend_id", String.valueOf(friend_id)));
            LogUtil.d("aa","친구 추가 url="+url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both timeouts must be set on the client params before execute. The connect timeout
            // bounds opening the socket, and the socket timeout bounds each wait for data.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "친구 추가 결과="+result);
                if (result != null && !result.equals("")) {
                    JSONObject rootObject = new JSONObject(result);
                    // getJSONArray throws if "list" is missing or not an array, and the catch
                    // turns that into a null result.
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
            // Runs after the early return too, so the client's connections are released on success
            // and failure alike.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult ret) {
        super.onPostExecute(ret);
        if (iAddFriends != null) {
            // Called before the dialog is dismissed and with null on failure, so the listener must
            // check for null.
            iAddFriends.onAddFriends(ret);
        }
        if (ret != null) {

            if ("0".equals(ret.get_STATUS())) {

            } else {

            }
        } else {

        }
        if (progressDialog != null) {
            // Any exception from dismissing is swallowed so it cannot escape onPostExecute.
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception e){}
        }

    }
}
