/*
 * Registers a user by posting a URL-encoded form to the server's user save endpoint on a
 * background thread while a progress dialog is shown. doInBackground sends selected User fields
 * with the stored session cookie and the login timeouts, then turns the first element of the
 * reply's "list" array into a RequestResult. onPostExecute passes that result, or null on an empty
 * reply or any exception, with the original User to the listener and then dismisses the dialog.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddUserTask extends AsyncTask<Void,Void,RequestResult> {

    private OnAddUserListener onAddUserListener;
    private CustomProgressDialog progressDialog;
    private Context context;
    private User user;

    public AddUserTask(Context context, User user, OnAddUserListener onAddUserListener){
        this.context = context;
        this.user = user;
        this.onAddUserListener = onAddUserListener;
    }

    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the request and dismissed in onPostExecute.
        progressDialog = CustomProgressDialog.show(context,"","",true,true,null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // One client per run; the finally block shuts down its connection manager whether the
        // method returns a result or null.
        HttpClient httpclient = new DefaultHttpClient();
        try {
            String url = context.getString(R.string.base_url,"/mobile/user/save.do");
            HttpPost httppost = new HttpPost(url);

            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("user_pw",  user.getUser_pw()));
            // The server's nickname field takes the value of user_nm, not the User's nickname.
            nameValuePairs.add(new BasicNameValuePair("nickname",  user.getUser_nm()));
            // The birthday is sent exactly as stored, unlike AddUserMapTask, which strips dots
            // before sending.
            nameValuePairs.add(new BasicNameValuePair("birthday_ymd",  user.getBirthday_ymd()));
            nameValuePairs.add(new BasicNameValuePair("phone",  user.getPhone()));
            nameValuePairs.add(new BasicNameValuePair("lunar_fl",  user.getLunar_fl()));
            // rank_id is sent as its decimal text, so a default of 0 is still sent as "0".
            nameValuePairs.add(new BasicNameValuePair("rank_id",  String.valueOf(user.getRank_id())));
            nameValuePairs.add(new BasicNameValuePair("group_ids",  user.getGroup_ids()));

            // The logged query string differs from the posted form: it includes email and
            // admin_fl, which are not sent.
            LogUtil.d("aa","회원가입 url="+url+
            		"?user_nm="+user.getUser_nm()+
                    "&email="+user.getEmail()+
                    "&birthday_ymd="+user.getBirthday_ymd()+
                    "&phone="+user.getPhone()+
                    "&lunar_fl="+user.getLunar_fl()+
                    "&admin_fl="+user.getAdmin_fl());

            // UTF-8 form encoding keeps non-ASCII names intact in the body.
            httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
            // The timeouts are set on the client parameters before execute so they apply to this
            // request.
            HttpConnectionParams.setConnectionTimeout(httpclient.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpclient.getParams(),
                    StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();

            // A missing entity, an empty body or an empty "list" all fall through to the null
            // return.
            if (entity != null) {
                String jsonResult = EntityUtils.toString(entity);
                LogUtil.d("aa", "회원가입 결과=" + jsonResult);

                if (jsonResult != null && !jsonResult.equals("")) {
                    JSONObject object = new JSONObject(jsonResult);
                    JSONArray jArray = object.getJSONArray("list");
                    RequestResult result;
                    Gson gson = new Gson();
                    if (jArray.length() > 0) {
                        // Only the first element of "list" is mapped; the rest of the reply is not
                        // read.
                        result = gson.fromJson(jArray.get(0).toString(), RequestResult.class);
                        return result;
                    }
                }
            }
        }catch (Exception e){
            // Errors are printed and swallowed, so callers must treat a null result as failure.
            e.printStackTrace();
        }finally {
            httpclient.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);

        if(onAddUserListener != null){
            // The listener is called before the dialog is dismissed, and it gets the original User
            // with a result that may be null.
            onAddUserListener.onAddUser(result,user);
        }
        if(progressDialog != null){
            try {
                // Exceptions from dismiss are ignored.
                progressDialog.dismiss();
            }catch (Exception e){}
        }
    }

    /**
     * Callback for the outcome, called on the UI thread from onPostExecute.
     */
    public interface OnAddUserListener {
        public void onAddUser(RequestResult result, User requestUser);
    }
}
