/*
 * Registers a new user by posting the User's fields as a UTF-8 form to the server's join endpoint
 * on a background thread, with a progress dialog on screen until the result is delivered.
 * onPreExecute opens the dialog. doInBackground builds the form, sends it with the stored session
 * cookie and turns the first element of the response's "list" array into a RequestResult.
 * onPostExecute passes that result and the submitted User to the listener, then dismisses the
 * dialog. The listener receives null when the request fails, the body is empty or the list is
 * empty.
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
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JoinUserTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private User user;
    private CustomProgressDialog progressDialog;

    /**
     * Called on the UI thread with the parsed result, or null on any failure, together with the
     * same User instance given to the constructor.
     */
    private OnJoinUserListener onJoinUserListener;

    public interface OnJoinUserListener {
        public void onJoinUser(RequestResult requestResult, User user);
    }

    public JoinUserTask(Context context, User user, OnJoinUserListener onJoinUserListener) {
        this.context = context;
        this.user = user;
        this.onJoinUserListener = onJoinUserListener;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts; onPostExecute dismisses it only
        // after the listener has been called.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        RequestResult requestResult = null;

        // Each task builds its own client, and the finally block shuts its connection manager down
        // whether the request succeeds, returns early or throws.
        HttpClient httpclient = new DefaultHttpClient();
        try {

            // base_url is a format string resource, and the endpoint path is substituted into it
            // to build the full URL.
            String url = context.getString(R.string.base_url, "/mobile/user/join.do");
            HttpPost httppost = new HttpPost(url);

            // Sends the session cookie string that LoginAppTask saved from its Set-Cookie headers.
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new BasicNameValuePair("company_id", String.valueOf(user.getCompany_id())));
            pairs.add(new BasicNameValuePair("userId", user.getUserId()));
            pairs.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
            pairs.add(new BasicNameValuePair("nickname", user.getNickname()));
            pairs.add(new BasicNameValuePair("store_nm", user.getStore_nm()));
            pairs.add(new BasicNameValuePair("store_phone1", user.getStore_phone1()));
            pairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
            // user_st is added only when user_gb is 2; for any other value the field is left out
            // of the form.
            if (user.getUser_gb() == 2)
                pairs.add(new BasicNameValuePair("user_st", "R"));
            // Dots are stripped from the birthday, so "1990.01.02" is sent as "19900102". A null
            // birthday throws here, and the catch below turns that into a null result.
            pairs.add(new BasicNameValuePair("birthday_ymd", user.getBirthday_ymd().replace(".", "")));
            pairs.add(new BasicNameValuePair("phone", user.getPhone()));
            pairs.add(new BasicNameValuePair("lunar_fl", user.getLunar_fl()));

            // parent_user_id is sent only when it is positive, so 0 means the field is absent.
            if (user.getParent_user_id() > 0)
                pairs.add(new BasicNameValuePair("parent_user_id", String.valueOf(user.getParent_user_id())));
            // multiple_fl is left out when it is null or empty.
            if (user.getMultiple_fl() != null && !user.getMultiple_fl().equals(""))
                pairs.add(new BasicNameValuePair("multiple_fl", user.getMultiple_fl()));

            // Debug log only. The request body is the pairs list above, not this query string.
            LogUtil.d("aa", "회원가입 url=" + url + "?nickname=" + user.getNickname() + "&company_id=" + user.getCompany_id() + "&user_id=" + user.getUser_id() + "&email=" + user.getEmail()
                    + "&birthday_ymd=" + user.getBirthday_ymd().replace(".", "") + "&phone=" +user.getPhone() + "&lunar_fl=" + user.getLunar_fl() + "&admin_fl=" + user.getAdmin_fl() + "&user_gb=" + user.getUser_gb());

            httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            // The timeouts are set on the client's params before execute so that they apply to
            // this request.
            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity entity = httpResponse.getEntity();

            // With no entity, requestResult stays null and is returned as is.
            if (entity != null) {
                String res = EntityUtils.toString(entity);
                LogUtil.d("aa", "회원가입 결과=" + res);

                // An empty body returns null straight away, and the finally block still shuts the
                // client down.
                if (res == null || res.equals(""))
                    return null;

                JSONObject jsonObject = new JSONObject(res);
                // The body must be a JSON object with a "list" array. Without one, getJSONArray
                // throws and the catch below leaves the result null.
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                Gson gson = new Gson();

                // Only the first list element is read as the RequestResult; any further elements
                // are ignored.
                if (jsonArray.length() > 0) {
                    requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                }
            }
        } catch (Exception e) {
            // Every exception, whether network, timeout, JSON or null field, is printed and
            // swallowed, so the task returns requestResult as it stands, which is null unless
            // parsing finished.
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return requestResult;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // The listener gets the User passed to the constructor, not anything parsed from the
        // response.
        if (onJoinUserListener != null)
            onJoinUserListener.onJoinUser(result, user);

        if (progressDialog != null) {
            // Any exception thrown by dismiss is discarded, so finishing the task cannot crash
            // after the listener has already run.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
