/*
 * Fetches the users linked to one writing, selected by a user type code, and shows a progress
 * dialog while the request runs. onPreExecute opens the dialog on the UI thread. doInBackground
 * posts user_type and writing_id with the session cookie and parses the list array into User
 * objects with Gson. onPostExecute first hands the list, or null on an empty body or any
 * exception, to the listener and then closes the dialog.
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
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWritingUserListTask extends AsyncTask<Void, Void, ArrayList<User>> {

    /**
     * Sent as given, with no check on its range.
     */
    private int user_type;
    private long writing_id;
    private CustomProgressDialog progressDialog;
    private IUserReceivedListener receivedListener;
    private Context context;

    public GetWritingUserListTask(Context context, int user_type, long writing_id, IUserReceivedListener receivedListener) {
        this.context = context;
        this.user_type = user_type;
        this.writing_id = writing_id;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {

        // Shown on the UI thread before doInBackground starts; this assignment is what lets
        // onPostExecute dismiss it later.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);

        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {

        String ResultResponse = "";
        String RequestUrl = "";

        HttpClient httpClient = null;
        try {
            // Created inside the try, so a failure here leaves it null for the finally block.
            httpClient = new DefaultHttpClient();

            RequestUrl = context.getString(R.string.base_url, "/mobile/writing/searchUser.do");

            HttpPost httpPost = new HttpPost(RequestUrl);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Both values are always sent; a writing_id of 0 is sent as 0 rather than left out.
            params1.add(new BasicNameValuePair("user_type", String.valueOf(user_type)));
            params1.add(new BasicNameValuePair("writing_id", String.valueOf(writing_id)));

            LogUtil.d("aa", "글 사원 조회 url=" + RequestUrl + "?" + "user_type=" + user_type + "&writing_id=" + writing_id);

            httpPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ResultResponse = EntityUtils.toString(entity);
                LogUtil.d("aa", "글 사원 조회 결과=" + ResultResponse);

                // An empty body returns null, the same value a network failure produces.
                if (ResultResponse != null && !ResultResponse.equals("")) {
                    JSONObject json = new JSONObject(ResultResponse);

                    // A missing or non-array list key throws, and the result becomes null.
                    JSONArray fileArray = json.getJSONArray("list");
                    ArrayList<User> list = new ArrayList<User>();
                    Gson gson = new Gson();
                    // Gson yields an ArrayList here, and an empty JSON array gives an empty list
                    // rather than null.
                    list = gson.fromJson(fileArray.toString(), new TypeToken<List<User>>() {
                    }.getType());

                    return list;

                } else
                    return null;
            } else
                return null;
        } catch (Exception e) {
            // Any exception, including timeouts, becomes a null result.
            e.printStackTrace();
            return null;
        } finally {
            // The client can still be null if its construction threw, hence the check.
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<User> result) {
        super.onPostExecute(result);

        // The listener runs before the dialog is dismissed, so UI changes it makes happen while
        // the dialog is still showing.
        if (receivedListener != null) {
            receivedListener.OnUserReceived(result);
        }

        // Exceptions from dismiss are swallowed, so a dialog that cannot be closed does not crash
        // the task after the result was delivered.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Receives null on failure and an empty list when the writing has no matching users.
     */
    public interface IUserReceivedListener {
        public void OnUserReceived(ArrayList<User> list);
    }

    public IUserReceivedListener getReceivedListener() {
        return receivedListener;
    }

    public void setReceivedListener(IUserReceivedListener receivedListener) {
        this.receivedListener = receivedListener;
    }
}
