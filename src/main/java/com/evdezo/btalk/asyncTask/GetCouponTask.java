/*
 * Retrieves coupons from the server on a background thread while a progress dialog is shown, then
 * hands the list to a listener on the UI thread. The Coupon passed in supplies optional id and
 * user_id filters. doInBackground posts them with the session cookie and maps the "list" array of
 * the JSON reply to Coupon objects with Gson. The dialog opened in onPreExecute is closed in
 * onPostExecute after the listener runs. Every failure path yields null.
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
import com.evdezo.btalk.model.Coupon;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCouponTask extends AsyncTask<Void, Void, ArrayList<Coupon>>
{
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Filter object. Its getters are called inside the try block, so a null coupon ends as a null
     * result rather than an uncaught exception.
     */
    private Coupon coupon;

    private IGetCoupon receivedListener;



    public interface IGetCoupon
    {
        void onGetCoupon(ArrayList<Coupon> array);
    }

    public GetCouponTask(Context context, Coupon coupon, IGetCoupon receivedListener)
    {
        this.context = context;
        this.coupon = coupon;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute()
    {
        // Shown on the UI thread before the background work begins and dismissed in onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<Coupon> doInBackground(Void... arg0) {
        HttpClient client = new DefaultHttpClient();
        try {
            String base_url = context.getString(R.string.base_url, "/mobile/coupon/search.do");
            HttpPost post = new HttpPost(base_url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> post_params = new ArrayList<>();
            // id and user_id are each sent only when positive. A Coupon with both at 0 sends an
            // empty form, and one with id 0 and user_id 5 sends only user_id=5.
            if (coupon.getId() > 0)
                post_params.add(new BasicNameValuePair("id", String.valueOf(coupon.getId())));
            if (coupon.getUser_id() > 0)
                post_params.add(new BasicNameValuePair("user_id", String.valueOf(coupon.getUser_id())));

            // Only the URL is logged here, not the posted fields.
            LogUtil.d("aa", "쿠폰 조회 url=" + base_url);

            post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResp = client.execute(post);
            HttpEntity entity = httpResp.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "쿠폰 조회=" + result);
                // An empty body is not parsed, and the method returns null after the finally
                // block.
                if (result != null && !result.equals(""))
                {
                    // The reply must be a JSON object with a "list" array. Otherwise JSONException
                    // is caught and the result is null.
                    JSONObject responseJsonObject = new JSONObject(result);
                    JSONArray jsonArray = responseJsonObject.getJSONArray("list");
                    List<Coupon> recoArr = new ArrayList<Coupon>();
                    // Gson's default List handling returns an ArrayList, which the cast on the
                    // return line depends on.
                    recoArr = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<Coupon>>()
                    {}.getType());
                    return (ArrayList<Coupon>) recoArr;

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Always releases this task's client, including after the early return from inside
            // try.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<Coupon> result)
    {
        super.onPostExecute(result);

        // Invoked on the UI thread with the coupons or null, and before the dialog is dismissed.
        if (receivedListener != null)
            receivedListener.onGetCoupon(result);
        // Any exception thrown by dismiss is ignored so the callback path finishes quietly.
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
