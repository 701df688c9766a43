package com.evdezo.btalk.asyncTask;

import android.content.Context;

import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Writing;

import java.util.ArrayList;

/**
 *  글 등록 Task: the reserve task's request without a reserve time, saved at once (save.do); a
 *  writing with an id is modified. Without a listener the form gets RESULT_OK and finishes; with
 *  one (a comment, album photos) the listener gets the result and the screen stays.
 */
public class AddWritingTask extends AddReserveWritingTask {
	private IAddWritingListener listener;

	public interface IAddWritingListener {
		void onAddWriting(RequestResult result);
	}

	public AddWritingTask(Context context, Writing writing, ArrayList<String> imagePath,
			ArrayList<String> filePath, ArrayList<Location> locationList) {
		super(context, writing, imagePath, filePath, locationList, null);
	}

	public AddWritingTask(Context context, Writing writing, ArrayList<String> imagePath,
			ArrayList<String> filePath, ArrayList<Location> locationList, IAddWritingListener listener) {
		this(context, writing, imagePath, filePath, locationList);
		this.listener = listener;
	}

	@Override
	protected void onPostExecute(RequestResult result) {
		if (listener == null) {
			super.onPostExecute(result);
			return;
		}
		if (progressDialog != null) progressDialog.dismiss();
		listener.onAddWriting(result);
	}
}
