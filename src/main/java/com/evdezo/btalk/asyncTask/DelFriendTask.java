/*
 * Deletes a friend relation on the server in the background and passes the parsed reply to a
 * caller-supplied listener on the UI thread. onPreExecute opens a progress dialog. doInBackground
 * posts user_id and friend_id as a form to the friend delete endpoint with the saved session
 * cookie, then turns the first entry of the reply's "list" array into a RequestResult.
 * onPostExecute gives that result and friend_id to the listener, then closes the dialog. The two
 * constructors pick between a single numeric id and an id string.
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

public class DelFriendTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    private long user_id;
    /**
     * Set only by the first constructor. The string constructor leaves it at 0, and doInBackground
     * uses that to send friend_ids instead.
     */
    private long friend_id;
    private String friend_ids;

    private IDelFriendListener iDelFriendListener;

    private CustomProgressDialog progressDialog;

    /**
     * Receives the parsed result, or null on any failure, along with friend_id. friend_id is 0
     * when the task was built with an id string.
     */
    public interface IDelFriendListener {
        void onDelFriend(RequestResult result, long friend_id);
    }

    public DelFriendTask(Context context, long user_id, long friend_id, IDelFriendListener iDelFriendListener) {
        this.context = context;
        this.user_id = user_id;
        this.friend_id = friend_id;
        this.iDelFriendListener = iDelFriendListener;
    }

    public DelFriendTask(Context context, long user_id, String friend_ids, IDelFriendListener iDelFriendListener) {
        this.context = context;
        this.user_id = user_id;
        this.friend_ids = friend_ids;
        this.iDelFriendListener = iDelFriendListener;
    }


    @Override
    protected void onPreExecute() {
        // Kept in a field so onPostExecute can dismiss it once the request ends.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            // base_url is a format resource, and the endpoint path is filled into it to build the
            // full address.
            String url = context.getString(R.string.base_url, "/mobile/friend/del.do");
            HttpPost httppost = new HttpPost(url);

            // Sends the saved session cookie with the request.
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(user_id)));
            // A positive friend_id takes priority. For example, friend_id 12 posts friend_id=12.
            // The string constructor leaves friend_id at 0, so friend_ids is sent unchanged under
            // the same parameter name.
            if(friend_id > 0)
                nameValuePairs.add(new BasicNameValuePair("friend_id", String.valueOf(friend_id)));
            else
                nameValuePairs.add(new BasicNameValuePair("friend_id", friend_ids));

            LogUtil.d("aa", "친구 삭제 url=" + url + "?user_id=" + user_id + "&friend_id=" + friend_id + "&friend_ids=" + friend_ids);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Timeouts are set on this client's params before execute so they apply to this
            // request.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "친구 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // getJSONArray throws if "list" is missing, and the catch below turns that
                    // into a null result.
                    JSONArray jArrays = jObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Only the first element is mapped. An empty list yields null.
                    if(jArrays.length() > 0)
                        return gson.fromJson(jArrays.get(0).toString(), RequestResult.class);
                    else
                        return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the returns above, and releases this call's
            // connections.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // Called before the dialog is dismissed. A null result means there was no parsable reply.
        if (iDelFriendListener != null)
            iDelFriendListener.onDelFriend(result, friend_id);

        //로딩바 닫기
        if(progressDialog != null) {
            try {
                // A failing dismiss is ignored, so the task ends without throwing on the UI
                // thread.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
