/*
 * Logs a user in by posting phone or user ID, password, push registration ID, device ID and user
 * type to the login endpoint, then shares the resulting session. After execute, the cookies the
 * client collected are copied into the WebView CookieManager, and each Set-Cookie header value is
 * saved in MainApplication.mPreferOptions. That saved value is what JoinUserTask and the other
 * tasks send as their Cookie header. The body's "list" array is turned into an ArrayList of User
 * with Gson and passed, with the submitted User, to the listener in onPostExecute, which then
 * dismisses the progress dialog. On any failure the list is null.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import ch.boye.httpclientandroidlib.Header;
import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.NameValuePair;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.entity.UrlEncodedFormEntity;
import ch.boye.httpclientandroidlib.client.methods.HttpPost;
import ch.boye.httpclientandroidlib.cookie.Cookie;
import ch.boye.httpclientandroidlib.impl.client.AbstractHttpClient;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;
import ch.boye.httpclientandroidlib.message.BasicNameValuePair;
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.DeviceUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginAppTask extends AsyncTask<Void, Void, ArrayList<User>> {
    private Context context;
    /**
     * The default instance is replaced by the constructor argument. If null is passed, the first
     * access in doInBackground throws and the catch there yields a null list.
     */
    private User user = new User();
    private CustomProgressDialog progressDialog;

    /**
     * Receives the parsed list, which is null on failure, and the submitted User on the UI thread.
     */
    private ILoginAppListener iLoginAppListener;

    public interface ILoginAppListener {
        void onLoginApp(ArrayList<User> arrayList, User user);
    }

    public LoginAppTask(Context context, User user, ILoginAppListener iLoginAppListener) {
        this.context = context;
        this.user = user;
        this.iLoginAppListener = iLoginAppListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        ArrayList<User> arrayList = null;
        HttpClient httpClient = new DefaultHttpClient();

        try {


            String url = context.getString(R.string.base_url, "/mobile/user/login.do");
            HttpPost httpPost = new HttpPost(url);

            // Unlike the other tasks, no Cookie header is sent here; this response is where the
            // session cookie comes from.
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // phone and userId are each sent only when non-null and non-empty, so a caller can log
            // in with either one or both.
            if (user.getPhone() != null && !user.getPhone().equals(""))
                pairs.add(new BasicNameValuePair("phone", user.getPhone()));
            if (user.getUserId() != null && !user.getUserId().equals(""))
                pairs.add(new BasicNameValuePair("userId", user.getUserId()));
            // The password, push registration ID, device ID and user_gb are sent on every login.
            pairs.add(new BasicNameValuePair("user_pw", user.getUser_pw()));
            pairs.add(new BasicNameValuePair("regid", MainApplication.mPreferOptions.getRegId()));
            pairs.add(new BasicNameValuePair("device_id", DeviceUtil.getDeviceId(this.context)));
            pairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));

            LogUtil.d("aa", "로그인 url=" + url + "?phone=" + user.getPhone() + "&user_id=" + user.getUser_id() + "&regid=" + MainApplication.mPreferOptions.getRegId() + "&device_id=" + DeviceUtil.getDeviceId(this.context));

            httpPost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            HttpParams httpParameters = httpClient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(httpPost);
            // The cast holds because httpClient was built as a DefaultHttpClient. Since the client
            // is new, its store holds only the cookies set during this request.
            List<Cookie> cookies = ((AbstractHttpClient)httpClient).getCookieStore().getCookies();

            // Hand the session cookies over to the WebView cookie store
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(context);
            CookieManager cookieManager = CookieManager.getInstance();
            // Each cookie is rebuilt as "name=value; path=path" under its domain, so a cookie SID
            // with value abc and path / becomes "SID=abc; path=/". Other attributes, such as
            // expiry, are not copied.
            for (Cookie cookie : cookies) {
                String cookieString = cookie.getName() + "=" + cookie.getValue() + "; path=" + cookie.getPath();
                cookieManager.setCookie(cookie.getDomain(), cookieString);
            }
            // sync flushes the CookieManager's cookies to storage. It relies on createInstance
            // having been called just above, before getInstance.
            cookieSyncManager.getInstance().sync();

            Header[] headers = response.getHeaders("Set-Cookie");
            // setCookie runs once per header, so when there are several Set-Cookie headers only
            // the last value stays saved.
            for (Header header : headers) {
                Log.i("aa", "Key=" + header.getName());

                MainApplication.mPreferOptions.setCookie(header.getValue());
            }

            // The cookies are already stored by this point, so they remain saved even if reading
            // or parsing the body fails afterwards.
            HttpEntity entity = response.getEntity();

            if (entity != null) {
                String res = EntityUtils.toString(entity);
                LogUtil.d("aa", "로그인 결과=" + res);

                // An empty body returns null at once, and the finally block still shuts the client
                // down.
                if (res == null || res.equals(""))
                    return null;

                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                new ArrayList<User>();
                Gson gson = new Gson();

                // The TypeToken keeps the generic List<User> type for Gson, which builds an
                // ArrayList for it. An empty JSON array gives an empty list, not null.
                Type type = new TypeToken<List<User>>(){}.getType();
                arrayList = gson.fromJson(jsonArray.toString(), type);
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed, so arrayList stays null unless parsing
            // completed.
            e.printStackTrace();
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return arrayList;
    }

    @Override
    protected void onPostExecute(ArrayList<User> result) {
        super.onPostExecute(result);
        // The listener must handle a null list as well as an empty one.
        if (iLoginAppListener != null)
            iLoginAppListener.onLoginApp(result, user);

        if (result != null) {
            int size = result.size();
        }

        if (progressDialog != null) {
            // Any exception thrown by dismiss is discarded.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
