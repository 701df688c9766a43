/*
 * Deletes one store on the server by POSTing its id as a form field, with a progress dialog shown
 * while the request runs. AsyncTask runs onPreExecute on the UI thread to open the dialog, and
 * doInBackground on a worker thread for the HTTP call and JSON parsing. onPostExecute then runs
 * back on the UI thread, hands the parsed RequestResult to the IDelStore listener and closes the
 * dialog. The listener receives null whenever no result could be parsed.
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
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelStoreTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Created in onPreExecute and dismissed in onPostExecute; it stays null until the task is
     * executed.
     */
    private CustomProgressDialog progressDialog;
    private Context context;
    private IDelStore iDelCompleteListener;
    private Store store;
    private String checkIds = "";

    /**
     * The store must be non-null: doInBackground reads its id, and a null store raises an
     * exception there that the catch block turns into a null result.
     */
    public DelStoreTask(Context c, Store store, IDelStore iDelCompleteListener) {
        this.context = c;
        this.store = store;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // A fresh client is made per task, and its connection manager is shut down in the finally
        // block whether the request succeeds or throws.
        HttpClient client = new DefaultHttpClient();
        try {
            // The endpoint path is passed as a format argument to the base_url string resource,
            // which builds the full URL.
            String urlString = context.getString(R.string.base_url, "/mobile/store/del.do");
            HttpPost post = new HttpPost(urlString);
            // The session cookie kept in the app preferences is sent as a raw Cookie header.
            String cookie = MainApplication.mPreferOptions.getCookie();
            post.setHeader("Cookie", cookie);

            List<NameValuePair> postParams = new ArrayList<NameValuePair>();

            postParams.add(new BasicNameValuePair("id", String.valueOf(store.getId())));

            LogUtil.d("aa", "스토어 삭제 url=" + urlString);
            post.setEntity(new UrlEncodedFormEntity(postParams, "UTF-8"));


            // Timeouts are set on the client's parameters before execute so that they apply to
            // this request.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = client.execute(post);

            HttpEntity resultEntity = response.getEntity();

            if (resultEntity != null) {

                String result = EntityUtils.toString(resultEntity);
                LogUtil.d("aa", "스토어 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    // The body must be a JSON object holding a "list" array, and only its first
                    // element becomes the RequestResult. A missing "list" key throws
                    // JSONException, which the catch turns into a null result.
                    JSONObject jObject = new JSONObject(result);
                    JSONArray list = jObject.getJSONArray("list");

                    RequestResult rqResult;
                    Gson gson = new Gson();
                    if (list.length() > 0) {
                        rqResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return rqResult;
                    }
                }
            }

            // Reached when there is no entity, the body is empty, or the list has no elements.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);
        // The listener is called before the dialog closes, and it gets null on any failure, so it
        // must accept a null result.
        if (iDelCompleteListener != null)
            iDelCompleteListener.onDelStore(requestResult);
        if (progressDialog != null) {
            // Any exception from dismiss is swallowed, so closing the dialog cannot break the
            // completed callback.
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implemented by the caller; onDelStore runs on the UI thread.
     */
    public interface IDelStore {
        void onDelStore(RequestResult requestResult);
    }
}
