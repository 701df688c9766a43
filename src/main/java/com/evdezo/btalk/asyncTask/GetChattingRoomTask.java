/*
 * Searches chatting rooms on the server in a background thread and delivers the matching
 * ChattingRoom list to a listener on the UI thread. The ChattingRoom passed in acts as the filter:
 * doInBackground turns its fields into a form-encoded POST with the session cookie, then parses
 * the "list" array of the JSON reply with Gson. onPreExecute opens no progress dialog here.
 * Network errors, parse errors and empty responses all end with a null result handed to the
 * listener.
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
import com.evdezo.btalk.model.ChattingRoom;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChattingRoomTask extends AsyncTask<Void, Void, ArrayList<ChattingRoom>>
{
    private Context context;
    private CustomProgressDialog progressDialog;
    private String order_by = "";
    /**
     * Filter object, replaced by the constructor argument and read only in doInBackground.
     */
    private ChattingRoom chattingRoom = new ChattingRoom();

    private IGetChattingRoomListener receivedListener;

    public interface IGetChattingRoomListener
    {
        void onGetChattingRoom(ArrayList<ChattingRoom> array);
    }

    public GetChattingRoomTask(Context context, ChattingRoom chattingRoom, IGetChattingRoomListener receivedListener)
    {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
    }

    /**
     * Same as the three-argument constructor, but also stores an order_by value.
     */
    public GetChattingRoomTask(Context context, ChattingRoom chattingRoom,
                               IGetChattingRoomListener receivedListener, String order_by)
    {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
        this.order_by = order_by;
    }

    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();
    }

    @Override
    protected ArrayList<ChattingRoom> doInBackground(Void... arg0) {
        HttpClient client = new DefaultHttpClient();
        try {
            String base_url = context.getString(R.string.base_url, "/mobile/chatting/searchRoom.do");
            HttpPost post = new HttpPost(base_url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> post_params = new ArrayList<>();
            // del_fl is always sent, while id and chattinglocation_id are each added only when
            // positive. A room with both at 0 posts only del_fl. With id 3 and chattinglocation_id
            // 0, the form is del_fl plus id=3.
            post_params.add(new BasicNameValuePair("del_fl", chattingRoom.getDel_fl()));
            if (chattingRoom.getId() > 0)
                post_params.add(new BasicNameValuePair("id", String.valueOf(chattingRoom.getId())));
            if (chattingRoom.getChattinglocation_id() > 0)
                post_params.add(new BasicNameValuePair("chattinglocation_id", String.valueOf(chattingRoom.getChattinglocation_id())));

            // The log shows del_fl and id only, not chattinglocation_id, and the actual request
            // carries them in the form body.
            LogUtil.d("aa", "채팅방 조회 url=" + base_url + "?del_fl=" + chattingRoom.getDel_fl()
                    + "&id=" + chattingRoom.getId());

            post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            // Timeouts come from the StaticValues login constants and are set on this task's
            // client before it executes.
            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResp = client.execute(post);
            HttpEntity entity = httpResp.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "채팅방 조회 결과="+ result);
                // An empty or missing body is not parsed, and the method falls through to return
                // null.
                if (result != null && !result.equals(""))
                {
                    // Expects a JSON object holding a "list" array. Anything else throws
                    // JSONException, which the catch block turns into a null result.
                    JSONObject responseJsonObject = new JSONObject(result);
                    JSONArray jsonArray = responseJsonObject.getJSONArray("list");
                    List<ChattingRoom> recoArr = new ArrayList<ChattingRoom>();
                    // Gson's default List handling yields an ArrayList, so the cast below holds.
                    recoArr = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<ChattingRoom>>()
                    {}.getType());
                    return (ArrayList<ChattingRoom>) recoArr;
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Shuts down the connection manager on every exit path, including after the return
            // inside try.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<ChattingRoom> result)
    {
        super.onPostExecute(result);

        // Called on the UI thread with either the parsed rooms or null, so the listener has to
        // distinguish failure by null.
        if (receivedListener != null)
            receivedListener.onGetChattingRoom(result);
        if (progressDialog != null)
        {
            // dismiss runs only if a dialog is set, and any exception it throws is ignored.
            try {
                progressDialog.dismiss();
            }
            catch (Exception e) {

            }
        }
    }
}
