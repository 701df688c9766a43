/*
 * Looks up stores on the server in the background. onPreExecute shows a progress dialog on the UI
 * thread. doInBackground posts the set filter fields of the given Store as a UTF-8 form, with the
 * stored session cookie, and Gson turns the reply's "list" array into Store objects. onPostExecute
 * hands that list, or null on any failure, to the IGetStore listener and then closes the dialog.
 * Each run creates its own HTTP client and shuts it down.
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
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetStoreTask extends AsyncTask<Void, Void, ArrayList<Store>> {
    private Context context;
    private Store store = new Store();
    private IGetStore receivedListener;
    private CustomProgressDialog progressDialog;
    /**
     * The Store is only read, as a filter, in doInBackground. A null listener means the result is
     * dropped.
     */
    public GetStoreTask(Context context, Store store, IGetStore receivedListener) {
        this.context = context;
        this.store = store;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true,
                true, null);

        super.onPreExecute();
    }

    @Override
    protected ArrayList<Store> doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/store/search.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // del_fl goes in on every request. Each other field is added only when it is non-empty
            // (strings) or above zero (numbers), so unset fields are simply absent from the form.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // -----------------------SEARCH-----------------------------
            nameValuePairs.add(new BasicNameValuePair("del_fl", store.getDel_fl()));
            if(store.getStore_phone() != null && !store.getStore_phone().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("store_phone", String.valueOf(store.getStore_phone())));
            }
            if(store.getUser_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(store.getUser_id())));
            }
            // The Store's string chattinglocation_id is posted under the key store_id, not under
            // its own name.
            if(store.getChattinglocation_id() != null && !store.getChattinglocation_id().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("store_id", String.valueOf(store.getChattinglocation_id())));
            }
            if(store.getId() > 0) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(store.getId())));
            }
            if(store.getStore_gb() > 0) {
                nameValuePairs.add(new BasicNameValuePair("store_gb", String.valueOf(store.getStore_gb())));
            }
            if(store.getOrderBy() != null && !store.getOrderBy().equals("")) {
                nameValuePairs.add(new BasicNameValuePair("orderBy", store.getOrderBy()));
            }
            // Coordinates go only as a pair, and only when both are positive. 37.5/127.0 sends
            // both; 37.5/0, or any negative value, sends neither.
            if(store.getStore_latitude() > 0 && store.getStore_longitude() > 0) {
                nameValuePairs.add(new BasicNameValuePair("store_latitude", String.valueOf(store.getStore_latitude())));
                nameValuePairs.add(new BasicNameValuePair("store_longitude", String.valueOf(store.getStore_longitude())));
            }
            LogUtil.d("aa", "상점 조회 url=" + url);

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = client.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if(entity != null) {
                String pResult = EntityUtils.toString(entity);
                LogUtil.d("aa", "상점 조회 결과=" + pResult);
                // An empty body yields null rather than an empty list. A body without a "list"
                // array makes getJSONArray throw, and the catch below turns that into null too.
                if(pResult != null && !pResult.equals("")) {
                    JSONObject json = new JSONObject(pResult);
                    JSONArray listJSONArray = json.getJSONArray("list");
                    //store list
                    ArrayList<Store> list = new ArrayList<>();
                    // Gson builds an ArrayList for a List type token, which is what lets the cast
                    // hold. An empty JSON array gives an empty list, not null.
                    list = (ArrayList<Store>) new Gson().fromJson(listJSONArray.toString(), new TypeToken<List<Store>>(){}.getType());
                    return list;
                }
                return null;
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception, including network, timeout and JSON errors, ends as a null result
            // for the listener.
            return null;
        } finally {
            // Runs on every path, so this task's client releases its connections even after an
            // error.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Store> list) {
        super.onPostExecute(list);
        // Runs on the UI thread after doInBackground. The listener is told before the dialog
        // closes, and gets null on failure.
        if(receivedListener != null) {
            receivedListener.onGetStore(list);
        }
        if(progressDialog != null) {
            try {
                // Errors from dismiss are ignored, for instance when the window showing the dialog
                // is already gone.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
    public interface IGetStore {
        void onGetStore(ArrayList<Store> list);
    }
}
