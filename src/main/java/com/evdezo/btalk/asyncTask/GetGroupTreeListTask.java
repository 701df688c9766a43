/*
 * Fetches group records from the tree search endpoint on a background thread and reports them to a
 * listener on the UI thread. The Group passed in supplies del_fl and id, and also parent_id when
 * that value is positive. doInBackground posts these with the stored cookie and maps the reply's
 * "list" array to Group objects with Gson. It returns null on any exception, missing entity or
 * empty body. onPostExecute then forwards the result to the listener.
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
import com.evdezo.btalk.model.Group;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetGroupTreeListTask extends AsyncTask<Void, Void, ArrayList<Group>> {
	private Context context;
	private CustomProgressDialog progressDialog;
	/**
	 * The empty Group is always replaced in the constructor, so only the caller's filter values
	 * are used.
	 */
	private Group group = new Group();
	
	private IGroupTreeReceivedListener receivedListener;

	public GetGroupTreeListTask(Context context,Group group,IGroupTreeReceivedListener receivedListener) {
		this.context = context;
		this.group = group;
		this.receivedListener = receivedListener;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}
	
	@Override
	protected ArrayList<Group> doInBackground(Void... params) {
		HttpClient client = new DefaultHttpClient();
		try {
			String url = context.getString(R.string.base_url,
					"/mobile/group/searchTree.do");
			HttpPost post = new HttpPost(url);
			post.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("del_fl", group.getDel_fl()));
			// id is always sent, even when it is 0, because String.valueOf(0) produces "0". Unlike
			// parent_id, this key is never left out.
			nameValuePairs.add(new BasicNameValuePair("id", String.valueOf(group.getId())));
			// parent_id is sent only when it is positive. With parent_id 5 the form carries
			// parent_id=5, while with 0 or a negative value the key is omitted and the server
			// receives only del_fl and id.
			if(group.getParent_id() > 0){
				nameValuePairs.add(new BasicNameValuePair("parent_id", String.valueOf(group.getParent_id())));
			}
			
			// The log always prints parent_id, even when the check above left it out of the form.
			LogUtil.d("aa", "그룹 조회 url="+url+"?del_fl="+group.getDel_fl()+"&id="+group.getId()+"&parent_id="+group.getParent_id());
			
			
			post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "UTF-8"));
			HttpConnectionParams.setConnectionTimeout(client.getParams(), StaticValues.TIMEOUT_CONNECTION_LOGIN);
			HttpConnectionParams.setSoTimeout(client.getParams(), StaticValues.TIMEOUT_SO_LOGIN);
			// Blocks this worker thread until a response arrives or one of the timeouts set above
			// fires, which ends in the catch and a null result.
			HttpResponse response = client.execute(post);
			HttpEntity entity = response.getEntity();
			if (entity != null) {
				String res = EntityUtils.toString(entity);
				LogUtil.d("aa", "그룹 조회 결과="+res);
				if (res != null && !res.equals("")) {
					JSONObject object = new JSONObject(res);
					// This throws when the reply lacks a "list" array. An empty array instead
					// yields an empty list, which lets the listener tell "no children" apart from
					// failure.
					JSONArray array = object.getJSONArray("list");
					ArrayList<Group> list = new ArrayList<Group>();
					list = new Gson().fromJson(array.toString(), new TypeToken<List<Group>>() {}.getType());
					return list;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs after the return inside the try as well, so every path releases the client's
			// connections.
			client.getConnectionManager().shutdown();
		}
		return null;
	}

	@Override
	protected void onPostExecute(ArrayList<Group> result) {
		super.onPostExecute(result);
		if(receivedListener != null){
			// Called on the UI thread, and it may receive null.
			receivedListener.OnReceivedGroup(result);
		}
		if (progressDialog != null) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	public IGroupTreeReceivedListener getReceivedListener() {
		return receivedListener;
	}

	/**
	 * The new listener takes effect only if it is set before the task reaches onPostExecute.
	 */
	public void setReceivedListener(IGroupTreeReceivedListener receivedListener) {
		this.receivedListener = receivedListener;
	}
	
	public interface IGroupTreeReceivedListener {
		public void OnReceivedGroup(ArrayList<Group> groupTreeList);
	}
}
