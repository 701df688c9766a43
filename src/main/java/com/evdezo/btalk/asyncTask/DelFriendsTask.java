/*
 * Deletes a friend entry identified by a single id on the server in the background and reports the
 * parsed reply to a listener. onPreExecute opens a progress dialog. doInBackground posts id to the
 * friends delete endpoint with the session cookie and maps the first element of the reply's "list"
 * array to a RequestResult. onPostExecute hands that result and the same id to the listener, then
 * dismisses the dialog.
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
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DelFriendsTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    /**
     * Sent as the id form field and echoed back to the listener, so the caller can tell which
     * entry the result belongs to.
     */
    private long id;

    private IDelFriends iUpdateUserStListener;
    private CustomProgressDialog progressDialog;

    public interface IDelFriends{
        /**
         * result is null when there is no entity, the body is empty, the list is empty, or any
         * exception occurs.
         */
        void onDelFriends(RequestResult result, long id);
    }

    public DelFriendsTask(Context context, long id, IDelFriends iUpdateUserStListener) {
        this.context = context;
        this.id = id;
        this.iUpdateUserStListener = iUpdateUserStListener;
    }

    @Override
    protected void onPreExecute() {
        // Stored so onPostExecute can close it after the callback.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/friends/del.do");
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            // Add your data
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // The only parameter. Its value is the decimal text of id, so 42 is sent as "42".
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(id)));

            LogUtil.d("aa", "친구요청 삭제 url=" + url);
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            // Execute HTTP Post Request
            HttpResponse response = httpclient.execute(httppost);

            HttpEntity entity = response.getEntity();
            if (entity != null) {
                // Reads the whole body as a string. An empty string skips parsing and falls
                // through to the final null.
                String result = EntityUtils.toString(entity);
                LogUtil.d("aa", "친구요청 삭제 결과=" + result);
                if (result != null && !result.equals("")) {
                    JSONObject jObject = new JSONObject(result);
                    // getJSONArray throws when "list" is absent, which the catch turns into a null
                    // return.
                    JSONArray jArrays = jObject.getJSONArray("list");

                    Gson gson = new Gson();
                    // Only the first element of the list is used.
                    if(jArrays.length() > 0)
                        return gson.fromJson(jArrays.get(0).toString(), RequestResult.class);
                    else
                        return null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always runs, including after the returns above, so each call's client is shut down.
            httpclient.getConnectionManager().shutdown();
        }

        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        // The listener is optional. Without one, the task only closes its dialog.
        if (iUpdateUserStListener != null)
            iUpdateUserStListener.onDelFriends(result, id);

        //로딩바 닫기
        if(progressDialog != null) {
            try {
                // Exceptions from dismiss are swallowed so onPostExecute always completes.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }
    }


}
