/*
 * Searches users on the server as an AsyncTask. A progress dialog is shown when a Context exists.
 * doInBackground posts the set filter fields of the given User, plus orderBy, as a UTF-8 form with
 * the stored cookie to the user search endpoint, and Gson maps the reply's "list" array to User
 * objects. onPostExecute gives that list, or null on any failure, to the IGetUser listener and
 * then closes the dialog. A fresh HTTP client is created inside the try and shut down in finally
 * on each run.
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

public class GetUserListTask extends AsyncTask<Void, Void, ArrayList<User>> {
    private Context context;
    private User user = new User();
    private String orderBy = "";
    private IGetUser receivedListener;
    private CustomProgressDialog progressDialog;
    /**
     * The User is read only as a filter in doInBackground. orderBy is posted exactly as given,
     * even when empty.
     */
    public GetUserListTask(Context context, User user, String orderBy, IGetUser receivedListener) {
        this.context = context;
        this.user = user;
        this.orderBy = orderBy;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        // The dialog is skipped for a null Context. In that case getString in doInBackground
        // throws, and the catch turns this into a null result.
        if(context != null) {
            progressDialog = CustomProgressDialog.show(context, "", "", true,
                    true, null);
        }
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... params) {
        HttpClient client = null;
        try {
            // Created inside the try so that a failure here also lands in the catch. For the same
            // reason, finally has to guard against null.
            client = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/user/search.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // del_fl is always posted. Other fields join only when non-empty or above zero, so an
            // unset User sends just del_fl and orderBy.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // -----------------------SEARCH-----------------------------
            nameValuePairs.add(new BasicNameValuePair("del_fl", user.getDel_fl()));
            if(user.getId() > 0) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(user.getId())));
            }
            if(user.getUser_st() != null && !user.getUser_st().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("user_st", user.getUser_st()));
            }
            if(user.getKeyword() != null && !user.getKeyword().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("keyword", user.getKeyword()));
            }
            if(user.getNo_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("no_id", String.valueOf(user.getNo_id())));
            }
            // Here chattinglocation_id is numeric and keeps its own key, unlike in the store
            // search.
            if(user.getChattinglocation_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("chattinglocation_id", String.valueOf(user.getChattinglocation_id())));
            }
            if(user.getCategory_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("category_id", String.valueOf(user.getCategory_id())));
            }
            // Each coordinate pair is sent only when both values are positive. A pair with a zero
            // or negative member is left out entirely.
            if(user.getLatitude() > 0 && user.getLongitude() > 0) {
                nameValuePairs.add(new BasicNameValuePair("latitude", String.valueOf(user.getLatitude())));
                nameValuePairs.add(new BasicNameValuePair("longitude", String.valueOf(user.getLongitude())));
            }
            // Store coordinates are filtered the same way, independently of the user's own
            // position.
            if(user.getStore_latitude() > 0 && user.getStore_longitude() > 0) {
                nameValuePairs.add(new BasicNameValuePair("store_latitude", String.valueOf(user.getStore_latitude())));
                nameValuePairs.add(new BasicNameValuePair("store_longitude", String.valueOf(user.getStore_longitude())));
            }
            if(user.getUser_gb() > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_gb", String.valueOf(user.getUser_gb())));
            }
            nameValuePairs.add(new BasicNameValuePair("orderBy", orderBy));
            // The logged query string is only a debug view assembled by hand. The request itself
            // carries the form built above.
            LogUtil.d("aa", "사원 조회 url=" + url + "?del_fl=" + user.getDel_fl() + "&id=" + user.getId() + "&user_st=" + user.getUser_st() +
                "&keyword=" + user.getKeyword() + "&email=" + user.getEmail() + "&user_gb=" + user.getUser_gb() + "&orderBy=" + orderBy);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = client.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if(entity != null) {
                String pResult = EntityUtils.toString(entity);
                LogUtil.d("aa", "사원 조회 결과=" + pResult);
                if(pResult != null && !pResult.equals("")) {
                    JSONObject json = new JSONObject(pResult);
                    // Without a "list" key, getJSONArray throws and the result becomes null
                    // through the catch.
                    JSONArray listJSONArray = json.getJSONArray("list");
                    //user list
                    ArrayList<User> list = new ArrayList<>();
                    // Gson returns an ArrayList for a List type token, so the cast holds. An empty
                    // JSON array gives an empty list.
                    list = (ArrayList<User>) new Gson().fromJson(listJSONArray.toString(), new TypeToken<List<User>>(){}.getType());
                    return list;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // client stays null when DefaultHttpClient construction fails, hence the check.
            if(client != null) {
                client.getConnectionManager().shutdown();
            }
        }
    }

    @Override
    protected void onPostExecute(ArrayList<User> list) {
        super.onPostExecute(list);
        // On the UI thread, the listener is notified first, with null on any failure, and then the
        // dialog is closed.
        if(receivedListener != null) {
            receivedListener.onGetUser(list);
        }
        // Matches the onPreExecute condition. Dismiss errors, such as when the window is already
        // gone, are ignored.
        if(context != null && progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
    public interface IGetUser {
        void onGetUser(ArrayList<User> list);
    }
}
