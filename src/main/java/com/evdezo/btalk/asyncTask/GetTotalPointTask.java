/*
 * Fetches one total point value in the background. The above-zero id, user_id and seller_id of the
 * given Point are posted as a form, with the stored cookie, to the point total endpoint. The
 * integer total_point of the first element of the reply's "list" array is returned. A progress
 * dialog shown in onPreExecute is closed in onPostExecute, right after the IGetTotalPoint listener
 * receives the value or null.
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

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.Point;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 포인트 불러오기
 */

public class GetTotalPointTask extends AsyncTask<Void, Void, Integer> {
    private Context context;
    private Point point;
    private IGetTotalPoint receivedListener;
    private CustomProgressDialog progressDialog;
    public GetTotalPointTask(Context context, Point point, IGetTotalPoint receivedListener) {
        this.context = context;
        this.point = point;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true,
                true, null);
        super.onPreExecute();
    }

    @Override
    protected Integer doInBackground(Void... params) {
        HttpClient client = new DefaultHttpClient();
        try {
            // The endpoint path is passed as the format argument of the base_url string resource.
            String url = context.getString(R.string.base_url, "/mobile/point/searchTotal.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Each id is added only when above zero. With all three at zero, the form is posted
            // empty.
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // -----------------------SEARCH-----------------------------
            if(point.getId() > 0) {
                nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(point.getId())));
            }
            if(point.getUser_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("user_id", String.valueOf(point.getUser_id())));
            }
            if(point.getSeller_id() > 0) {
                nameValuePairs.add(new BasicNameValuePair("seller_id", String.valueOf(point.getSeller_id())));
            }

            LogUtil.d("aa", "포인트 조회 url=" + url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, HTTP.UTF_8));

            // Both the connect and the socket timeouts reuse the login constants from
            // StaticValues.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse response = client.execute(httpPost);
            final HttpEntity entity = response.getEntity();
            if(entity != null) {
                String pResult = EntityUtils.toString(entity);
                LogUtil.d("aa", "포인트 조회=" + pResult);
                if(pResult != null && !pResult.equals("")) {
                    JSONObject json = new JSONObject(pResult);
                    // A missing "list" key makes getJSONArray throw, which ends in the catch, so
                    // the listener gets null.
                    JSONArray listJSONArray = json.getJSONArray("list");
                    // An empty array gives null, not zero. With several elements, only the first
                    // one's total_point is used, and a missing total_point throws into the catch.
                    if(listJSONArray != null && listJSONArray.length() > 0) {
                        return listJSONArray.getJSONObject(0).getInt("total_point");
                    }
                }
            }
            // Reached for a missing entity, an empty body or an empty list. Callers must tell null
            // apart from a real total of 0.
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Shuts this task's client down on every path, success or failure.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(Integer totalPoint) {
        super.onPostExecute(totalPoint);
        if(receivedListener != null) {
            // Runs on the UI thread. The Integer stays boxed, so implementations must handle null
            // before unboxing.
            receivedListener.onGetTotalPoint(totalPoint);
        }
        if(progressDialog != null) {
            try {
                // Exceptions from dismiss, such as when the window is already gone, are swallowed.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
    public interface IGetTotalPoint {
        void onGetTotalPoint(Integer totalPoint);
    }
}
