/*
 * Streams a GET response into a named file under the external download directory while a
 * horizontal dialog shows percent progress. On success it stores the url-to-name pair through
 * DB_Handler and tries to open the file by its extension's MIME type. doInBackground sets the file
 * field and onPostExecute reads it, so the two steps share that state. Any failure deletes the
 * partial file and shows a toast.
 */
package com.evdezo.btalk.asyncTask;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import ch.boye.httpclientandroidlib.HttpEntity;
import ch.boye.httpclientandroidlib.HttpResponse;
import ch.boye.httpclientandroidlib.client.HttpClient;
import ch.boye.httpclientandroidlib.client.methods.HttpGet;
import ch.boye.httpclientandroidlib.impl.client.DefaultHttpClient;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.StaticValues;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a file into external storage + DOWNLOAD_PATH under fileName, showing the progress,
 * records url -> fileName in DB_Handler (CustomUtil.checkIfFileDownload reads it) and opens it.
 * The url is a full address, or a server path that is put after base_url.
 */
public class DownloadFileTask extends AsyncTask<Void, Integer, Boolean> {
	private Context context;
	private String url;
	private String fileName;
	private ProgressDialog progressDialog;
	/**
	 * Set in doInBackground and read later in onPostExecute. It stays null until the background
	 * step starts.
	 */
	private File file;

	public DownloadFileTask(Context context, String url, String fileName) {
		this.context = context;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage(context.getString(R.string.downloading, fileName));
		// Matches the 0 to 100 percentages published from doInBackground.
		progressDialog.setMax(100);
		progressDialog.show();
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		// Any url starting with "http" (which also covers https) is used as is. Otherwise it is
		// put after base_url with a leading slash, for example "upload/a.pdf" becomes the base_url
		// format applied to "/upload/a.pdf".
		String address = url.startsWith("http") ? url : context.getString(R.string.base_url, "/" + url);
		File directory = new File(Environment.getExternalStorageDirectory().toString() + StaticValues.DOWNLOAD_PATH);
		file = new File(directory, fileName);
		HttpClient client = new DefaultHttpClient();
		try {
			HttpGet get = new HttpGet(address);
			get.setHeader("Cookie", MainApplication.mPreferOptions.getCookie());
			HttpResponse response = client.execute(get);
			HttpEntity entity = response.getEntity();
			// A non-200 status or a missing body returns false before any directory or file is
			// created.
			if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
				return false;
			}
			directory.mkdirs();
			// The length is -1 when the server sends no length, and then no progress is published,
			// so the bar stays at 0.
			long total = entity.getContentLength();
			InputStream in = entity.getContent();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0) {
						// The arithmetic is done in long so that done*100 cannot overflow for
						// large files. For example, 4096 of 8192 bytes gives 50.
						publishProgress((int) (done * 100 / total));
					}
				}
			} finally {
				// Both streams are closed even if a read or write throws, and the exception still
				// reaches the outer catch.
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Removes a partly written file so it is not later taken as a finished download.
			file.delete();
			return false;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Publishes only ever send one value, the percent.
		progressDialog.setProgress(values[0]);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		try {
			progressDialog.dismiss();
		} catch (Exception e) {
		}
		// The dialog is dismissed before this check, so a failure shows only the toast.
		if (!result) {
			Toast.makeText(context, R.string.download_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		DB_Handler db_handler = new DB_Handler(context);
		db_handler.open();
		// Stores the url exactly as the caller passed it, not the full address built in
		// doInBackground.
		db_handler.insertDownloadFileNm(url, fileName);

		// For example, "report.pdf" gives "pdf", while "README" has no dot and passes null to
		// getFileMimeType.
		int dotIdx = fileName.lastIndexOf(".");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), FileUtil.getFileMimeType(dotIdx < 0 ? null : fileName.substring(dotIdx + 1)));
		// This check avoids ActivityNotFoundException when no installed app handles the type, and
		// shows a toast naming the file instead.
		if (intent.resolveActivity(context.getPackageManager()) != null) {
			context.startActivity(intent);
		} else {
			Toast.makeText(context, context.getString(R.string.no_app_for_file, fileName), Toast.LENGTH_SHORT).show();
		}
	}
}
