/*
 * Sends an edited group's fields to the server in the background and acts on the reply itself
 * rather than returning it to a caller. onPreExecute shows a progress dialog. doInBackground posts
 * the group as URL-encoded form fields with the stored cookie and parses the first entry of the
 * reply's "list" array into a RequestResult. onPostExecute then shows a success or failure toast,
 * finishes the screen on success and dismisses the dialog. Because the outcome is handled here,
 * the context must be an Activity.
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

public class UpdateGroupTask extends AsyncTask<Void, Void, RequestResult>{
    private Context context;
    /**
     * Read on the background thread, where each getter value becomes one form field.
     */
    private Group group;
    private CustomProgressDialog progressDialog;

    public UpdateGroupTask(final Context context, final Group group) {
        this.context = context;
        this.group = group;
    }

    @Override
    protected void onPreExecute() {
    	progressDialog = CustomProgressDialog.show(context, "", "",  true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {

        HttpClient httpClient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url, "/mobile/group/update.do");
            HttpPost httpPost = new HttpPost(url);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

            // The numeric ids are sent as decimal strings, so a parent_id of 3 becomes "3". The
            // string fields are sent exactly as their getters return them.
            nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(group.getId())));
            nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(group.getParent_id())));
            nameValuePairs.add(new BasicNameValuePair("group_nm", group.getGroup_nm()));
            nameValuePairs.add(new BasicNameValuePair("group_desc", group.getGroup_desc()));
            nameValuePairs.add(new BasicNameValuePair("use_fl", group.getUse_fl()));
            nameValuePairs.add(new BasicNameValuePair("user_ids", group.getUser_ids()));

            LogUtil.d("aa", "그룹 수정 url=" + url+ "?parent_id="+group.getParent_id()+"&group_nm="+group.getGroup_nm()+"&group_desc="+group.getGroup_desc()+"&use_fl="+group.getUse_fl()+"&user_ids="+group.getUser_ids());

            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // Set before execute so that both connecting and each read of the reply are bounded by
            // these limits.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
            //Post Execute
            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity resEntity = response.getEntity();
            if (resEntity != null) {
                String responseStr = EntityUtils.toString(resEntity);
                LogUtil.d("aa", "그룹 수정 결과=" + responseStr);
                // A missing or empty body falls through to return null, which onPostExecute
                // reports as a failure.
                if (responseStr != null && !responseStr.equals("")) {
                    JSONObject reader = new JSONObject(responseStr);
                    // A reply without a "list" array throws here, and the catch turns that into a
                    // null result.
                    JSONArray list = reader.getJSONArray("list");

                    RequestResult requestResult;

                    Gson gson = new Gson();

                    if (list != null && list.length() > 0) {
                        // Only the first list entry is used, and any later entries are ignored.
                        requestResult = gson.fromJson(list.get(0).toString(), RequestResult.class);
                        return requestResult;

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Always runs, also after the early return above, so this task's own client releases
            // its connections.
            httpClient.getConnectionManager().shutdown();
        }
        return null;
	}
    
    @Override
    protected void onPostExecute(RequestResult result) {
    	super.onPostExecute(result);
    	  

        // A null result is reported as an update failure.
        if (result != null) {
            // Only the status string "0" counts as success. Any other value, including null, takes
            // the failure branch, because "0".equals(null) is false.
            if ("0".equals(result.get_STATUS())) {
            	((Activity) context).setResult(Activity.RESULT_OK);
                ((Activity)context).finish();
                // The casts above require context to be an Activity. finish closes it with
                // RESULT_OK set, and the toast is still shown through the same context.
                ToastUtil.show(context, context.getString(R.string.update_success_msg));
            } else {
                ToastUtil.show(context, context.getString(R.string.update_fail_msg));
            }
        } else {
            ToastUtil.show(context, context.getString(R.string.update_fail_msg));
        }

        //Dialog Close
        if (progressDialog != null) {
            try {
                // Errors from dismiss are ignored so they never escape onPostExecute. The dismiss
                // happens after the result has been handled, which on success is after finish.
                progressDialog.dismiss();
            } catch (Exception e) {

            }
        }

    }
    
    


}
