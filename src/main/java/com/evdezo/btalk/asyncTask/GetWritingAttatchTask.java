/*
 * Looks up the files and locations attached to one writing by posting its id to the searchAttach
 * endpoint on a worker thread, then hands the parsed lists to a listener on the UI thread. The
 * constructor stores the search object and listener. doInBackground builds a form POST carrying
 * the session cookie, parses two JSON arrays with Gson and returns them together in one map.
 * onPostExecute delivers that map, or null when the body is empty or anything in the request or
 * parsing throws.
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
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The raw HashMap result passed from doInBackground to onPostExecute holds two keys, fileList and
 * locationList.
 */
public class GetWritingAttatchTask extends AsyncTask<Void, Void, HashMap> {

    private SearchWriting search = new SearchWriting();
    private CustomProgressDialog progressDialog;
    private IWritingAttachReceivedListener receivedListener;
    private Context context;

    /**
     * The search object is kept by reference and read only later on the worker thread, so its id
     * at that moment is what gets sent.
     */
    public GetWritingAttatchTask(Context context, SearchWriting search, IWritingAttachReceivedListener receivedListener) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HashMap doInBackground(Void... params) {

        String ResultResponse = "";
        String RequestUrl = "";

        // Created outside the try so the finally block can always shut it down; each run builds
        // its own client, so no connection is reused between tasks.
        HttpClient httpClient = new DefaultHttpClient();
        try {

            // base_url is a format string, and the endpoint path is substituted into it to form
            // the full request URL.
            RequestUrl = context.getString(R.string.base_url, "/mobile/writing/searchAttach.do");

            HttpPost httpPost = new HttpPost(RequestUrl);
            // The cookie comes from the application-wide preferences object, so every task shares
            // the same login session.
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // Only the writing id is sent, as tb_id; no other field of the search object affects
            // this request.
            params1.add(new BasicNameValuePair("tb_id", String.valueOf(search.getId())));

            LogUtil.d("aa", "글 첨부 조회 url=" + RequestUrl + "?" + "tb_id=" + search.getId());

            httpPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
            // Both timeouts are set on the client's params before execute so that they apply to
            // this request.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ResultResponse = EntityUtils.toString(entity);
                LogUtil.d("aa", "글 첨부 조회 결과=" + ResultResponse);

                // An empty body yields null rather than an empty map, so callers cannot tell it
                // apart from a network failure.
                if (ResultResponse != null && !ResultResponse.equals("")) {
                    JSONObject json = new JSONObject(ResultResponse);

                    // getJSONArray throws if the key is missing or not an array, and the catch
                    // turns that into a null result, so both arrays must be present for the map to
                    // be built.
                    JSONArray fileArray = json.getJSONArray("fileList");
                    ArrayList<File> fileList = new ArrayList<File>();
                    Gson gson = new Gson();
                    // Gson builds an ArrayList for a List type, so the assignment holds at
                    // runtime; an empty JSON array gives an empty list, not null.
                    fileList = gson.fromJson(fileArray.toString(), new TypeToken<List<File>>() {
                    }.getType());

                    JSONArray locationArray = json.getJSONArray("locationList");
                    ArrayList<Location> locationList = new ArrayList<Location>();
                    locationList = gson.fromJson(locationArray.toString(), new TypeToken<List<Location>>() {
                    }.getType());

                    // The listener must read the values back with these exact key names and cast
                    // them to the list types.
                    HashMap attatch = new HashMap();
                    attatch.put("fileList",fileList);
                    attatch.put("locationList", locationList);
                    return attatch;

                } else
                    return null;
            } else
                return null;
        } catch (Exception e) {
            // Every failure, from a timeout to malformed JSON, collapses into a null result after
            // the stack trace is printed.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on success and failure alike, closing the connection opened for this call.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(HashMap result) {
        super.onPostExecute(result);

        // Called on the UI thread with the map or null; after setReceivedListener(null), the
        // result is not delivered.
        if (receivedListener != null)
            receivedListener.OnWritingAttachReceived(result);

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implementations get null on any failure, so they should check before reading fileList or
     * locationList.
     */
    public interface IWritingAttachReceivedListener {
        public void OnWritingAttachReceived(HashMap attatch);
    }

    public IWritingAttachReceivedListener getReceivedListener() {
        return receivedListener;
    }

    /**
     * onPostExecute reads this field at delivery time, so a listener swapped in before the task
     * finishes is the one that receives the result.
     */
    public void setReceivedListener(IWritingAttachReceivedListener receivedListener) {
        this.receivedListener = receivedListener;
    }
}
