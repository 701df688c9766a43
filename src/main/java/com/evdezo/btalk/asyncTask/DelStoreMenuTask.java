/*
 * Deletes one store menu entry on the server and reports the outcome to a listener or, if there is
 * none, through toasts and by closing the calling Activity. doInBackground posts the menu's id to
 * the store menu delete endpoint with the session cookie. It then maps the first element of the
 * reply's "list" array to a RequestResult. onPostExecute handles success, a non-zero status and a
 * null result separately.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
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
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelStoreMenuTask extends AsyncTask<Void, Void, RequestResult> {

    private Context context;
    /**
     * A null storeMenu makes getId throw inside the try, and the catch turns that into a null
     * result.
     */
    private StoreMenu storeMenu;

    private CustomProgressDialog progressDialog;
    private IDelStoreMenu iDelCompleteListener;

    public interface IDelStoreMenu {
        void onDelStoreMenu(RequestResult result);
    }

    /**
     * Passing a null listener makes onPostExecute cast context to Activity, so context must then
     * be an Activity.
     */
    public DelStoreMenuTask(Context context, StoreMenu storeMenu, IDelStoreMenu iDelCompleteListener) {
        this.context = context;
        this.storeMenu = storeMenu;
        this.iDelCompleteListener = iDelCompleteListener;
    }

    @Override
    protected void onPreExecute() {
        // Kept so onPostExecute can close it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/storeMenu/del.do");
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The single id field carries the menu id as decimal text. For example, id 31 posts
            // id=31.
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(storeMenu.getId())));
            LogUtil.d("aa", "메뉴 삭제 url=" + url + "?id=" + storeMenu.getId());
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            // Timeouts are set on the client before execute so they take effect for this request.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "메뉴 삭제 결과=" + result);
                // An empty body skips parsing and ends at the final null.
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // A reply without "list" throws here, and the catch turns that into null.
                    JSONArray jArrays = jObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Only the first list element is used. An empty list returns null.
                    if(jArrays.length() > 0)
                        return gson.fromJson(jArrays.get(0).toString(), RequestResult.class);
                    else
                        return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always runs, including after the returns above, releasing the client's connections.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // A null result shows the failure toast, or goes to the listener as a failure.
        if (result != null) {
            if(iDelCompleteListener == null) {
                // "0" is success: the Activity reports RESULT_OK, finishes, and the success toast
                // shows. Any other status shows the failure toast instead.
                if("0".equals(result.get_STATUS())) {
                    ((Activity)context).setResult(Activity.RESULT_OK);
                    ((Activity)context).finish();

                    ToastUtil.show(context, context.getString(R.string.del_success_msg));
                } else {
                    ToastUtil.show(context, context.getString(R.string.del_fail_msg));
                }

            } else {
                iDelCompleteListener.onDelStoreMenu(result);
            }
        } else if (iDelCompleteListener == null) {
            // Without a listener, a null result shows the failure toast and leaves the Activity
            // open.
            ToastUtil.show(context, context.getString(R.string.del_fail_msg));
        } else {
            // The listener receives null so it can handle a call that produced no result.
            iDelCompleteListener.onDelStoreMenu(null);
        }

        //로딩바 닫기
        if(progressDialog != null) {
            try {
                // Exceptions from dismiss are ignored so onPostExecute always completes.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }
}
