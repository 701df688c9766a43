/*
 * Fetches the notice messages of one chatting room from the server on a background thread and
 * hands them to a caller-supplied listener on the UI thread. A SearchChattingNotice supplies the
 * form fields. doInBackground posts them with the stored session cookie, reads the body, takes the
 * "list" array out of the JSON object and lets Gson turn it into ChattingMsg objects. Every
 * failure path ends in a null result, so the listener gets either a list (possibly empty) or null.
 * As with any AsyncTask, each instance can be executed once.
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
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingMsg;
import com.evdezo.btalk.model.SearchChattingNotice;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChattingNoticeTask extends AsyncTask<Void, Void, ArrayList<ChattingMsg>>
{
    /**
     * Used in doInBackground, off the UI thread, to resolve the request URL from the base_url
     * string resource.
     */
    private Context context;
    private CustomProgressDialog progressDialog;
    private String order_by = "";
    /**
     * Search criteria. The constructors replace this default with the caller's object, whose
     * getters are read only when doInBackground runs, so changes made before then are picked up.
     */
    private SearchChattingNotice search = new SearchChattingNotice();

    /**
     * Receives the parsed list, or null on any failure, on the UI thread. If it is null, the
     * result is dropped.
     */
    private IGetChattingNoticeListener receivedListener;

    public interface IGetChattingNoticeListener
    {
        void onGetChattingNotice(ArrayList<ChattingMsg> array);
    }

    public GetChattingNoticeTask(Context context, SearchChattingNotice search, IGetChattingNoticeListener receivedListener)
    {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }

    /**
     * Same as the three-argument constructor, but also stores an order_by value.
     */
    public GetChattingNoticeTask(Context context, SearchChattingNotice search,
                               IGetChattingNoticeListener receivedListener, String order_by)
    {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ChattingMsg> doInBackground(Void... arg0) {
        HttpClient client = new DefaultHttpClient();
        try {
            // The endpoint path is substituted as a format argument into the base_url string
            // resource to form the full request address.
            String base_url = context.getString(R.string.base_url, "/mobile/chatting/searchNotice.do");
            HttpPost post = new HttpPost(base_url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> post_params = new ArrayList<>();
            post_params.add(new BasicNameValuePair("del_fl", search.getDel_fl()));
            post_params.add(new BasicNameValuePair("chatting_room_id", String.valueOf(search.getChatting_room_id())));
            // id is sent only when positive, and so is limit below, so a value of 0 or less leaves
            // the field out. del_fl, chatting_room_id and offset are always sent. For example, id
            // 0, limit 20 and offset 40 post del_fl, chatting_room_id, limit=20 and offset=40.
            if (search.getId() > 0)
                post_params.add(new BasicNameValuePair("id", String.valueOf(search.getId())));

            if (search.getLimit() > 0) {
                post_params.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
            }

            post_params.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));

            // The log renders the fields as a query string only for reading and leaves out limit
            // and offset. The request itself sends them as a form body.
            LogUtil.d("aa", "채팅공지 조회 url=" + base_url + "?del_fl=" + search.getDel_fl() + "&id="
                    + search.getId() + "&chatting_room_id=" + search.getChatting_room_id());

            post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            // Both timeouts use the login constants from StaticValues and apply only to this
            // task's own client.
            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResp = client.execute(post);
            HttpEntity entity = httpResp.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "채팅공지 조회 결과="+ result);
                // A missing entity or an empty body skips parsing and falls through to the null
                // return after the finally block.
                if (result != null && !result.equals(""))
                {
                    // The body must be a JSON object with a "list" array. A non-object body or a
                    // missing key throws JSONException, which the catch turns into a null result.
                    JSONObject responseJsonObject = new JSONObject(result);
                    JSONArray jsonArray = responseJsonObject.getJSONArray("list");
                    List<ChattingMsg> recoArr = new ArrayList<ChattingMsg>();
                    // Gson builds an ArrayList for a List target type by default, which is what
                    // lets the cast on the return line succeed.
                    recoArr = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ChattingMsg>>()
                    {}.getType());
                    return (ArrayList<ChattingMsg>) recoArr;

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Runs on every path, including the early return, and releases the connections of the
            // client created for this task.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingMsg> result)
    {
        super.onPostExecute(result);

        // The listener runs before the dialog is dismissed. It receives null both for errors and
        // for empty bodies, so callers must check for null.
        if (receivedListener != null)
            receivedListener.onGetChattingNotice(result);
        // Dismisses only if a dialog was set. Any exception from dismiss, for example when its
        // window is already gone, is ignored.
        if (progressDialog != null)
        {
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {

            }
        }
    }

}
