/*
 * Creates a group on the server and, on success, closes the calling Activity with RESULT_OK. The
 * constructor captures a Group. doInBackground posts its parent id, name, description, use flag
 * and user ids as a UTF-8 form and parses the first element of the JSON "list" array.
 * onPostExecute picks a toast by the returned status. The context must be an Activity, because
 * onPostExecute casts it to set the result and finish the screen; any other Context throws
 * ClassCastException there on a successful status.
 */
package com.evdezo.btalk.asyncTask;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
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
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddGroupTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;
    private Group group;
    private CustomProgressDialog progressDialog;

    public AddGroupTask(Context c, Group group) {
        context = c;
        this.group = group;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    /**
     * Any exception is caught and turns into a null result, including one from a null group or
     * unset application state. An empty body or an empty "list" also gives null.
     */
    @Override
    protected RequestResult doInBackground(Void... params) {
        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url,"/mobile/group/save.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<BasicNameValuePair> nameValuePairs = new ArrayList<>();
            nameValuePairs.add(new BasicNameValuePair("parent_id",String.valueOf(group.getParent_id())));
            nameValuePairs.add(new BasicNameValuePair("group_nm",group.getGroup_nm()));
            nameValuePairs.add(new BasicNameValuePair("group_desc",group.getGroup_desc()));
            nameValuePairs.add(new BasicNameValuePair("use_fl",group.getUse_fl()));
            nameValuePairs.add(new BasicNameValuePair("user_ids",group.getUser_ids()));
            // The query string is assembled only for the log; the request itself carries the same
            // five fields in the POST body.
            LogUtil.d("aa", "그룹 추가 url="+url+"?parent_id="+group.getParent_id()+
            "&group_nm="+group.getGroup_nm()+
            "&group_desc="+group.getGroup_desc()+
            "&use_fl="+group.getUse_fl()+
            "&user_ids="+group.getUser_ids());

            // UTF-8 encoding keeps non-ASCII group names and descriptions intact in the form body.
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            HttpResponse httpResponse = httpClient.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                String result = EntityUtils.toString(httpEntity);
                LogUtil.d("aa", "그룹 추가 결과="+result);
                if (result != null && !result.equals("")) {
                    JSONObject rootObject = new JSONObject(result);
                    // A missing or non-array "list" throws here, and the catch below turns that
                    // into a null result.
                    JSONArray arr = rootObject.getJSONArray("list");
                    RequestResult ret;
                    Gson gson = new Gson();
                    if (arr.length() > 0) {
                        ret = gson.fromJson(arr.get(0).toString(), RequestResult.class);
                        return ret;
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after the return inside try, so connections are released on every path.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult ret) {
        super.onPostExecute(ret);
        // A null result from a network or parse failure shows the failure toast and leaves the
        // Activity open.
        if (ret != null) {
            // Only a status of exactly "0" counts as success, and any other value falls to the
            // failure toast. Calling equals on the literal means a null status also reaches the
            // failure toast instead of throwing.
            if ("0".equals(ret.get_STATUS())) {
                ((Activity)context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                // The success toast is shown after finish(), using the same Activity as its
                // context.
                ToastUtil.show(context, context.getString(R.string.add_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.add_fail_msg));
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.add_fail_msg));
        }
        // The dialog is dismissed last, after the result is handled and any toast is shown.
        if (progressDialog != null) {
            try {
                // Exceptions from dismissing are swallowed so they cannot escape onPostExecute.
                progressDialog.dismiss();
            } catch (Exception e){}
        }

    }
}
