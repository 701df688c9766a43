/*
 * Saves a user mapping by posting a URL-encoded form to the server's usermap save endpoint on a
 * background thread, behind a progress dialog. doInBackground builds the form from the User and
 * sends it with the stored session cookie and the login timeouts. It then maps the first element
 * of the reply's "list" array to a RequestResult. onPostExecute gives that result, or null for an
 * empty reply or any error, to the listener along with the original User, and then dismisses the
 * dialog.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddUserMapTask extends AsyncTask<Void, Void, RequestResult> {
    private CustomProgressDialog progressDialog;
    private Context context;
    private User user;
    private IAddUserMap onJoinUserListener;
    public AddUserMapTask(Context context, User user, IAddUserMap onJoinUserListener){
        this.context = context;
        this.user = user;
        this.onJoinUserListener = onJoinUserListener;
    }
    @Override
    protected void onPreExecute() {
        // Shown on the UI thread and kept so that onPostExecute can dismiss it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }
    @Override
    protected RequestResult doInBackground(Void... params) {
        // A new client is made for each run, and its connection manager is shut down in the
        // finally block on every path, including the early return.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/usermap/save.do");
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("company_id", String.valueOf(user.getCompany_id())));
            nameValuePairs.add(new BasicNameValuePair("userId", user.getUserId() ));
            nameValuePairs.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
            nameValuePairs.add(new BasicNameValuePair("nickname", user.getNickname()));
            nameValuePairs.add(new BasicNameValuePair("store_nm", user.getStore_nm()));
            nameValuePairs.add(new BasicNameValuePair("store_phone1", user.getStore_phone1()));
            nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
            // A user_gb of 2 always sends user_st "R", whatever the User holds. Otherwise user_st
            // is sent only when non-empty, so user_gb 1 with an empty user_st leaves the field
            // out.
            if (user.getUser_gb() == 2) {
                nameValuePairs.add(new BasicNameValuePair("user_st", "R"));
            } else if (user.getUser_st() != null && !user.getUser_st().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("user_st", user.getUser_st()));
            }
            // Dots are removed, so "1990.01.02" is sent as "19900102"; a null birthday throws
            // here, and the task returns null.
            nameValuePairs.add(new BasicNameValuePair("birthday_ymd", user.getBirthday_ymd().replace(".", "")));
            nameValuePairs.add(new BasicNameValuePair("phone", user.getPhone()));
            nameValuePairs.add(new BasicNameValuePair("lunar_fl", user.getLunar_fl()));
            // parent_user_id is sent only when positive, and multiple_fl only when non-empty.
            if (user.getParent_user_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("parent_user_id", String.valueOf(user.getParent_user_id())));
            }
            if (user.getMultiple_fl() != null && !user.getMultiple_fl().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("multiple_fl", user.getMultiple_fl()));
            }
            // The logged query string is not the real body: it lists user_id, email and admin_fl,
            // which are not sent, and it leaves out several posted fields.
            LogUtil.d("aa", "회원가입 url=" + url +
                     "?nickname=" + user.getNickname() +
                    "&company_id=" + user.getCompany_id() +
                    "&user_id=" + user.getUser_id() +
                    "&email=" + user.getEmail() +
                    "&birthday_ymd=" + user.getBirthday_ymd().replace(".", "") +
                    "&phone=" + user.getPhone() +
                    "&lunar_fl=" + user.getLunar_fl() +
                    "&admin_fl=" + user.getAdmin_fl() +
                    "&user_gb=" + user.getUser_gb()
            );
            // Form values are percent-encoded as UTF-8, so non-ASCII nicknames and store names
            // reach the server intact.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Both timeouts come from the shared login constants and must be set before execute to
            // take effect.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                    StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            // A missing entity, an empty body or an empty "list" all lead to the null return
            // below.
            if (entity != null) {
                String jsonResult = EntityUtils.toString(entity);
                LogUtil.d("aa", "회원가입 결과=" + jsonResult);
                if (jsonResult != null && !jsonResult.equals("")) {
                    JSONObject object = new JSONObject(jsonResult);
                    JSONArray jArray = object.getJSONArray("list");
                    RequestResult result;
                    Gson gson = new Gson();
                    if (jArray.length() > 0) {
                        // Only the first element of "list" is used; any further elements are
                        // ignored.
                        result = gson.fromJson(jArray.get(0).toString(), RequestResult.class);
                        return result;
                    }
                }
            }
        } catch (Exception e) {
            // Network and JSON errors are printed rather than thrown, so the caller sees them only
            // as a null result.
            e.printStackTrace();
        } finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        if (onJoinUserListener != null) {
            // The listener gets the same User that was posted, so it can match the result to the
            // request even when the result is null.
            onJoinUserListener.onAddUserMap(result, user);
        }
        if (progressDialog != null) {
            try {
                // Any exception from dismiss is ignored, and the listener has already been
                // notified by then.
                progressDialog.dismiss();
            } catch(Exception e) {}
        }
    }
    /**
     * Implemented by callers; onAddUserMap runs on the UI thread.
     */
    public interface IAddUserMap {
        public void onAddUserMap(RequestResult result, User requestUser);
    }
}
