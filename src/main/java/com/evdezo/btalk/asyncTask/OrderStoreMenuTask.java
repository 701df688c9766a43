/*
 * Places a store-menu order by posting a UserStoreMenu's IDs, prices and points, with the saved
 * session cookie, to the order endpoint. The response's "list" array carries a RequestResult as
 * its first element and, when present, an updated UserStoreMenu as its second. doInBackground
 * returns the first element and keeps the second in a field, and onPostExecute passes both to the
 * listener before dismissing the progress dialog opened in onPreExecute. On failure the result is
 * null, and the menu is null unless it was parsed before the error.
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
import ch.boye.httpclientandroidlib.params.HttpParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.UserStoreMenu;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderStoreMenuTask extends AsyncTask<Void, Void, RequestResult> {
    private UserStoreMenu userStoreMenu;
    private Context context;
    private CustomProgressDialog progressDialog;

    /**
     * This listener receives the order result and the UserStoreMenu parsed from the response.
     */
    private IOrderStoreMenu iBuyCoupon;
    /**
     * Set only in doInBackground and read in onPostExecute, which AsyncTask runs after
     * doInBackground has returned. Stays null when the list has fewer than two elements.
     */
    private UserStoreMenu resultUserStoreMenu;

    public interface IOrderStoreMenu {
        public void onOrderStoreMenu(RequestResult requestResult, UserStoreMenu userStoreMenu);
    }

    public OrderStoreMenuTask(Context context, UserStoreMenu userStoreMenu, IOrderStoreMenu iBuyCoupon) {
        this.context = context;
        this.userStoreMenu = userStoreMenu;
        this.iBuyCoupon = iBuyCoupon;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        RequestResult requestResult = null;
        // Declared as null outside the try so the finally block can test it; if construction
        // itself throws, there is nothing to shut down.
        HttpClient httpclient = null;

        try {

            httpclient = new DefaultHttpClient();
            String url = context.getString(R.string.base_url, "/mobile/storeMenu/order.do");
            HttpPost httppost = new HttpPost(url);

            // Uses the session cookie string that LoginAppTask saved.
            httppost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // Numeric fields are sent as decimal text through String.valueOf, so a price of 5000
            // is sent as "5000".
            pairs.add(new BasicNameValuePair("user_id", String.valueOf(userStoreMenu.getUser_id())));
            pairs.add(new BasicNameValuePair("seller_id", String.valueOf(userStoreMenu.getSeller_id())));
            pairs.add(new BasicNameValuePair("storemenu_id", String.valueOf(userStoreMenu.getStoremenu_id())));
            pairs.add(new BasicNameValuePair("price", String.valueOf(userStoreMenu.getPrice())));
            pairs.add(new BasicNameValuePair("save_point", String.valueOf(userStoreMenu.getSave_point())));
            // use_coupon_id and use_point are sent only when positive; with a value of 0 the field
            // is left out entirely.
            if (userStoreMenu.getUse_coupon_id() > 0)
                pairs.add(new BasicNameValuePair("use_coupon_id", String.valueOf(userStoreMenu.getUse_coupon_id())));
            if (userStoreMenu.getUse_point() > 0)
                pairs.add(new BasicNameValuePair("use_point", String.valueOf(userStoreMenu.getUse_point())));
            // total_price is sent exactly as the caller set it; this task does not compute or
            // check it against price, coupon or points.
            pairs.add(new BasicNameValuePair("total_price", String.valueOf(userStoreMenu.getTotal_price())));

            LogUtil.d("aa", "상품 주문 url=" + url);

            httppost.setEntity(new UrlEncodedFormEntity(pairs, HTTP.UTF_8));

            HttpParams httpParameters = httpclient.getParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpParameters, StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResponse = httpclient.execute(httppost);
            HttpEntity entity = httpResponse.getEntity();

            if (entity != null) {
                String res = EntityUtils.toString(entity);
                LogUtil.d("aa", "상품 주문 결과=" + res);

                // An empty body returns null, which leaves resultUserStoreMenu null as well.
                if (res == null || res.equals(""))
                    return null;

                JSONObject jsonObject = new JSONObject(res);
                JSONArray jsonArray = jsonObject.getJSONArray("list");

                Gson gson = new Gson();

                if (jsonArray.length() > 0) {
                    // If the second element then fails to parse, the catch leaves this result set
                    // while the menu stays null.
                    requestResult = gson.fromJson(jsonArray.get(0).toString(), RequestResult.class);
                    // Only a second list element is read as the updated menu; a one-element list
                    // sends a null menu to the listener.
                    if (jsonArray.length() > 1) {
                        resultUserStoreMenu = gson.fromJson(jsonArray.get(1).toString(), UserStoreMenu.class);
                    }
                }
            }
        } catch (Exception e) {
            // Exceptions are printed and swallowed; both values keep whatever was parsed before
            // the error.
            e.printStackTrace();
        } finally {
            if (httpclient != null)
                httpclient.getConnectionManager().shutdown();
        }
        return requestResult;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener gets the menu parsed from the response, not the UserStoreMenu passed to the
        // constructor.
        if (iBuyCoupon != null)
            iBuyCoupon.onOrderStoreMenu(result, resultUserStoreMenu);


        if (progressDialog != null) {
            try {
                // Any exception thrown by dismiss is discarded.
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }
}
