/*
 * Loads the member users of one chatting room on a background thread while a progress dialog is
 * shown, then passes them to a listener on the UI thread. The ChattingRoom argument supplies the
 * room id, the del_fl flag and an optional no_user_id. doInBackground posts these as a form with
 * the session cookie and turns the "list" array of the JSON reply into User objects with Gson.
 * onPreExecute opens the dialog, and onPostExecute closes it after notifying the listener, so the
 * dialog covers the whole request. Any failure yields null rather than a list.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetChattingRoomMemberTask extends AsyncTask<Void, Void, ArrayList<User>>
{
    private Context context;
    private CustomProgressDialog progressDialog;
    /**
     * Replaced by the constructor argument. Its getters are read only in the background step.
     */
    private ChattingRoom chattingRoom = new ChattingRoom();

    private IGetChattingRoomMemberListener receivedListener;

    public interface IGetChattingRoomMemberListener
    {
        void onGetChattingRoomMember(ArrayList<User> array);
    }

    public GetChattingRoomMemberTask(Context context, ChattingRoom chattingRoom,
                                     IGetChattingRoomMemberListener receivedListener)
    {
        this.context = context;
        this.chattingRoom = chattingRoom;
        this.receivedListener = receivedListener;
    }

    @Override
    protected void onPreExecute()
    {
        // Shown on the UI thread before doInBackground starts. The same field is dismissed in
        // onPostExecute.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected ArrayList<User> doInBackground(Void... arg0) {
        HttpClient client = new DefaultHttpClient();
        try {
            String base_url = context.getString(R.string.base_url, "/mobile/chatting/searchRoomMember.do");
            HttpPost post = new HttpPost(base_url);
            post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());

            List<NameValuePair> post_params = new ArrayList<>();
            post_params.add(new BasicNameValuePair("del_fl", chattingRoom.getDel_fl()));
            // chatting_room_id is always sent, even when getId() is 0, whereas no_user_id is
            // included only when positive. For example, room id 7 with no_user_id 0 posts just
            // del_fl and chatting_room_id=7.
            post_params.add(new BasicNameValuePair("chatting_room_id", String.valueOf(chattingRoom.getId())));
            if (chattingRoom.getNo_user_id() > 0)
                post_params.add(new BasicNameValuePair("no_user_id", String.valueOf(chattingRoom.getNo_user_id())));

            LogUtil.d("aa", "채팅방 멤버 조회 url=" + base_url + "?del_fl=" + chattingRoom.getDel_fl() + "&chatting_room_id="
                    + chattingRoom.getId());

            post.setEntity(new UrlEncodedFormEntity(post_params, "UTF-8"));

            HttpConnectionParams.setConnectionTimeout(client.getParams(),
                    StaticValues.TIMEOUT_CONNECTION_LOGIN);
            HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);

            HttpResponse httpResp = client.execute(post);
            HttpEntity entity = httpResp.getEntity();

            if (entity != null) {
                String result = EntityUtils.toString(entity);

                LogUtil.d("aa", "채팅방 멤버 조회 결과="+ result);
                // An empty body skips parsing and ends with the null return below.
                if (result != null && !result.equals(""))
                {
                    // A body that is not a JSON object, or has no "list" key, throws and lands in
                    // the catch, so the listener gets null.
                    JSONObject responseJsonObject = new JSONObject(result);
                    JSONArray jsonArray = responseJsonObject.getJSONArray("list");
                    List<User> recoArr = new ArrayList<User>();
                    // Gson produces an ArrayList for a List type by default, which the cast on the
                    // next line relies on.
                    recoArr = new Gson().fromJson(jsonArray.toString(), new TypeToken<List<User>>()
                    {}.getType());
                    return (ArrayList<User>) recoArr;

                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Always shuts down this task's own client, whether the method returned a list, failed
            // or found no body.
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    @Override
    protected void onPostExecute(ArrayList<User> result)
    {
        super.onPostExecute(result);

        // The listener is notified before the dialog closes, and it must handle a null array.
        if (receivedListener != null)
            receivedListener.onGetChattingRoomMember(result);
        // Any exception from dismiss, such as one thrown after the owning window is gone, is
        // swallowed so it cannot crash the UI thread.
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
