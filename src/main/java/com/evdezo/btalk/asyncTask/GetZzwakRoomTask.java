/*
 * Loads the list of Zzwak chatting rooms and passes it to a listener. doInBackground posts an
 * empty form to the searchZzwakRoom endpoint, so the session cookie is all that identifies the
 * request. It then parses the list array into ChattingRoom objects with Gson. onPostExecute gives
 * the listener that list on the UI thread, or null when the body is empty or any step throws.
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
import ch.boye.httpclientandroidlib.params.HttpConnectionParams;
import ch.boye.httpclientandroidlib.protocol.HTTP;
import ch.boye.httpclientandroidlib.util.EntityUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetZzwakRoomTask extends AsyncTask<Void, Void, ArrayList<ChattingRoom>> {

    private ChattingRoom chattingRoom = new ChattingRoom();
    private CustomProgressDialog progressDialog;
    private String order_by = "";
    private IGetZzwakRoomListener receivedListener;
    private Context context;

    /**
     * The context is kept because doInBackground needs it on the worker thread to resolve
     * base_url.
     */
    public GetZzwakRoomTask(Context context, ChattingRoom chattingRoom, IGetZzwakRoomListener receivedListener) {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
    }

    public GetZzwakRoomTask(Context context, ChattingRoom chattingRoom, IGetZzwakRoomListener receivedListener, String order_by) {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ChattingRoom> doInBackground(Void... params) {

        String ResultResponse = "";
        String RequestUrl = "";

        // Created before the try so the finally block can shut it down without a null check.
        HttpClient httpClient = new DefaultHttpClient();
        try {

            RequestUrl = context.getString(R.string.base_url, "/mobile/chatting/searchZzwakRoom.do");

            HttpPost httpPost = new HttpPost(RequestUrl);
            httpPost.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
            // Nothing is added to this list, so the posted body carries no form fields.
            List<NameValuePair> params1 = new ArrayList<NameValuePair>();

            httpPost.setEntity(new UrlEncodedFormEntity(params1, HTTP.UTF_8));
            // Set on the client's params before execute so that both timeouts apply to this
            // request.
            HttpConnectionParams.setConnectionTimeout(httpClient.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(httpClient.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse response = httpClient.execute(httpPost);
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                ResultResponse = EntityUtils.toString(entity);
                // Only the response is logged, since the request has no parameters.
                LogUtil.d("aa", "좍 채팅방 조회 결과=" + ResultResponse);

                // An empty body gives null, the same value as a failure.
                if (ResultResponse != null && !ResultResponse.equals("")) {
                    JSONObject json = new JSONObject(ResultResponse);

                    // A missing or non-array list key throws, and the result becomes null.
                    JSONArray fileArray = json.getJSONArray("list");
                    ArrayList<ChattingRoom> list = new ArrayList<ChattingRoom>();
                    Gson gson = new Gson();
                    // Gson builds an ArrayList for the List type, so the assignment holds; an
                    // empty array gives an empty list.
                    list = gson.fromJson(fileArray.toString(), new TypeToken<List<ChattingRoom>>() {
                    }.getType());

                    return list;

                } else
                    return null;
            } else
                return null;
        } catch (Exception e) {
            // Timeouts, I/O errors and JSON errors all end here as a null result.
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, closing the connection opened for this call.
            httpClient.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingRoom> result) {
        super.onPostExecute(result);

        // Called on the UI thread; the listener must handle null.
        if (receivedListener != null) {
            receivedListener.onGetZzwakRoom(result);
        }

        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Implementations should treat null as a failed load and an empty list as no rooms.
     */
    public interface IGetZzwakRoomListener {
        public void onGetZzwakRoom(ArrayList<ChattingRoom> list);
    }
}
