/*
 * Fetches the store menus linked to a coupon id on a background thread, showing a progress dialog
 * meanwhile, and returns them to a listener on the UI thread. doInBackground posts coupon_id as a
 * form field with the session cookie and converts the "list" array of the JSON reply into
 * StoreMenu objects with Gson. onPreExecute opens the dialog, and onPostExecute closes it after
 * calling the listener. The listener gets null whenever the request or parsing fails or the body
 * is empty.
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
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetCouponStoreMenuTask extends AsyncTask<Void, Void, ArrayList<StoreMenu>>
{
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Coupon to query. A value of 0 or less is not sent to the server.
     */
    private long coupon_id;

    private IGetCouponStoreMenu receivedListener;



    public interface IGetCouponStoreMenu
    {
        void onGetCouponStoreMenu(ArrayList<StoreMenu> array);
    }

    public GetCouponStoreMenuTask(Context context, long coupon_id, IGetCouponStoreMenu receivedListener)
    {
        this.context = context;
        this.coupon_id = coupon_id;
        this.receivedListener = receivedListener;
    }


    @Override
    protected void onPreExecute()
    {
        // Opened on the UI thread before the request starts and closed in onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<StoreMenu> doInBackground(Void... arg0) {
        // Declared null and built inside try, so the finally block can check whether a client
        // exists before shutting it down.
        HttpClient client = null;
        try {
            client = new DefaultHttpClient();
            String base_url = context.getString(R.string.base_url, "/mobile/coupon/searchStoreMenu.do");
            HttpPost post = new HttpPost(base_url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> post_params = new ArrayList<>();
            // With coupon_id 0 or negative, the form body is empty and the request goes out
            // without it. With coupon_id 12, the body is coupon_id=12.
            if (coupon_id > 0)
                post_params.add(new BasicNameValuePair("coupon_id", String.valueOf(coupon_id)));

            LogUtil.d("aa", "쿠폰 상점 메뉴 조회 url=" + base_url);

            post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResp = client.execute(post);
            HttpEntity entity = httpResp.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "쿠폰 상점 메뉴 조회=" + result);
                // An empty body skips parsing and leads to the null return.
                if (result != null && !result.equals(""))
                {
                    // A reply that is not a JSON object, or that lacks "list", throws into the
                    // catch, producing null.
                    JSONObject responseJsonObject = new JSONObject(result);
                    JSONArray jsonArray = responseJsonObject.getJSONArray("list");
                    List<StoreMenu> recoArr = new ArrayList<StoreMenu>();
                    // Gson creates an ArrayList for a List target type by default, which keeps the
                    // cast on the return line valid.
                    recoArr = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<StoreMenu>>()
                    {}.getType());
                    return (ArrayList<StoreMenu>) recoArr;

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Shuts down the client on every path where it was created.
            if (client != null)
                client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<StoreMenu> result)
    {
        super.onPostExecute(result);

        // The listener runs before the dialog is dismissed and must accept a null array on
        // failure.
        if (receivedListener != null)
            receivedListener.onGetCouponStoreMenu(result);
        // Exceptions from dismiss, for example after the window has gone, are swallowed.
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
