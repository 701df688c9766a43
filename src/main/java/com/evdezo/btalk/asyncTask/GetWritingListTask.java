/*
 * Searches writings on the server using a filter built from a SearchWriting object and an optional
 * sort key, then gives the parsed list to a listener. doInBackground turns each filter field into
 * a form parameter only when it holds a value. It also chooses between a first_id and a last_id
 * cursor according to the refresh flag, posts the form with the session cookie, and reads the list
 * array with Gson. onPostExecute passes the list to the listener on the UI thread, or null on an
 * empty body or any exception.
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
import com.evdezo.btalk.model.SearchWriting;
import com.evdezo.btalk.model.Writing;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetWritingListTask extends AsyncTask<Void, Void, ArrayList<Writing>> {

    private SearchWriting search = new SearchWriting();
    private CustomProgressDialog progressDialog;
    private String order_by = "";
    private IWritingReceivedListener receivedListener;
    private Context context;

    /**
     * Leaves order_by empty, so no order_by parameter is sent.
     */
    public GetWritingListTask(Context context, SearchWriting search, IWritingReceivedListener receivedListener) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
    }

    /**
     * A non-empty order_by is sent as given; passing an empty string behaves like the
     * three-argument constructor.
     */
    public GetWritingListTask(Context context, SearchWriting search, IWritingReceivedListener receivedListener, String order_by) {
        this.context = context;
        this.search = search;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Writing> doInBackground(Void... params) {

        String ResultResponse = "";
        String RequestUrl = "";
        // Declared null and created inside the try, which is why the finally block checks it
        // before shutting down.
        HttpClient httpClient = null;

        try {
            httpClient = new DefaultHttpClient();

            RequestUrl = context.getString(R.string.base_url, "/mobile/writing/search.do");

            HttpPost httpPost = new HttpPost(RequestUrl);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();

            // del_fl is always sent, even when the getter returns an empty string.
            params1.add(new BasicNameValuePair("del_fl", search.getDel_fl()));

            // Numeric filters treat zero or below as not set: an id of 0 adds nothing, while an id
            // of 42 adds id=42.
            if(search.getId() > 0)
                params1.add(new BasicNameValuePair("id", String.valueOf(search.getId())));
            if(search.getParent_id() > 0)
                params1.add(new BasicNameValuePair("parent_id", String.valueOf(search.getParent_id())));

            // String filters treat the empty string as not set; any other value, including null,
            // is added.
            if(!"".equals(search.getApproval_st()))
                params1.add(new BasicNameValuePair("approval_st", search.getApproval_st()));

            // The enum is sent by its constant name.
            if(search.getWritingUnconfirmedType() != null)
                params1.add(new BasicNameValuePair("unconfirmed_type", search.getWritingUnconfirmedType().name()));

            if(search.getGroup_id() > 0)
                params1.add(new BasicNameValuePair("group_id", String.valueOf(search.getGroup_id())));
            if(search.getRead_user_id() > 0)
                params1.add(new BasicNameValuePair("read_user_id", String.valueOf(search.getRead_user_id())));

            if(search.getWriting_type() > 0)
                params1.add(new BasicNameValuePair("writing_type", String.valueOf(search.getWriting_type())));
            if (search.getUser_id() > 0)
                params1.add(new BasicNameValuePair("user_id", String.valueOf(search.getUser_id())));

            if(search.getReceiver_id() > 0)
                params1.add(new BasicNameValuePair("receiver_id", String.valueOf(search.getReceiver_id())));
            if(search.getReferencer_id() > 0)
                params1.add(new BasicNameValuePair("referencer_id", String.valueOf(search.getReferencer_id())));

            if(!"".equals(search.getContent()))
                params1.add(new BasicNameValuePair("content", String.valueOf(search.getContent())));

            // The refresh flag picks one cursor. With isNewRefreshing true, first_id 120 and
            // last_id 80, only first_id=120 is sent; with the flag false, only last_id=80 is sent.
            // A chosen cursor of 0 sends neither.
            if (search.isNewRefreshing() && search.getFirst_id() > 0) {
                params1.add(new BasicNameValuePair("first_id", String.valueOf(search.getFirst_id())));
            }

            if (!search.isNewRefreshing() && search.getLast_id() > 0) {
                params1.add(new BasicNameValuePair("last_id", String.valueOf(search.getLast_id())));
            }

            // limit is optional, but offset on the next line is always sent, so an offset of 0
            // still appears in the form.
            if(search.getLimit() > 0)
                params1.add(new BasicNameValuePair("limit", String.valueOf(search.getLimit())));
            params1.add(new BasicNameValuePair("offset", String.valueOf(search.getOffset())));

            // Dots are removed from both dates before they are sent.
            if(!"".equals(search.getStart_date()))
                params1.add(new BasicNameValuePair("start_date", search.getStart_date().replace(".","")));
            if(!"".equals(search.getEnd_date()))
                params1.add(new BasicNameValuePair("end_date", search.getEnd_date().replace(".","")));

            if (!"".equals(order_by)) {
                params1.add(new BasicNameValuePair("order_by", order_by));
            }

            // The log calls replace on both dates unconditionally, so start_date and end_date must
            // be non-null even when no date filter is wanted. Otherwise the exception ends in the
            // catch and the result is null. The log also shows every field, whether or not it was
            // added to the form.
            LogUtil.d("aa", "글 조회 url=" + RequestUrl + "?" + "del_fl=" + search.getDel_fl() + "&id=" + search.getId()
                                +"&group_id=" + search.getGroup_id()
                                +"&read_user_id=" + search.getRead_user_id()
                                +"&user_id=" + search.getUser_id()
                                +"&receiver_id=" + search.getReceiver_id()
                                +"&referencer_id=" + search.getReferencer_id()
                                +"&content=" + search.getContent()
                                +"&first_id=" + search.getFirst_id()
                                +"&limit=" + search.getLimit()
                                +"&offset=" + search.getOffset()
                                +"&last_id=" + search.getLast_id()
                                +"&start_date=" + search.getStart_date().replace(".","")
                                +"&end_date=" + search.getEnd_date().replace(".",""));

            // Form values are encoded as UTF-8, which carries non-ASCII search text in content
            // intact.
            httpPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ResultResponse = EntityUtils.toString(entity);
                LogUtil.d("aa", "글 조회 결과=" + ResultResponse);

                if (ResultResponse != null && !ResultResponse.equals("")) {
                    JSONObject json = new JSONObject(ResultResponse);

                    // This holds the writings, not files; a missing list key throws, and the
                    // result becomes null.
                    JSONArray fileArray = json.getJSONArray("list");
                    ArrayList<Writing> list = new ArrayList<Writing>();
                    Gson gson = new Gson();
                    // An empty JSON array gives an empty list, which callers can tell apart from
                    // the null returned on failure.
                    list = gson.fromJson(fileArray.toString(), new TypeToken<List<Writing>>() {
                    }.getType());

                    return list;

                } else
                    return null;
            } else
                return null;
        } catch (Exception e) {
            // All failures, including timeouts and JSON errors, end here as a null result.
            e.printStackTrace();
            return null;
        } finally {
            if (httpClient != null)
                httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<Writing> result) {
        super.onPostExecute(result);

        // Delivered on the UI thread; the listener must handle null.
        if (receivedListener != null) {
            receivedListener.OnWritingReceived(result);
        }

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    public interface IWritingReceivedListener {
        public void OnWritingReceived(ArrayList<Writing> list);
    }

    public IWritingReceivedListener getReceivedListener() {
        return receivedListener;
    }

    /**
     * The field is read in onPostExecute, so the listener set last before the task finishes is the
     * one called.
     */
    public void setReceivedListener(IWritingReceivedListener receivedListener) {
        this.receivedListener = receivedListener;
    }
}
