/*
 * Creates a store on the server by sending a hand-built multipart/form-data POST on a background
 * thread while a progress dialog is shown. onPreExecute shows the dialog. doInBackground then
 * writes the text fields, the optional store and certificate images, and each picture from the
 * list, closes the body and parses the JSON reply. onPostExecute gives the parsed RequestResult,
 * or null on any failure, to the listener together with the same Store, and then dismisses the
 * dialog. The session cookie kept in the app preferences goes with the request.
 */
package com.evdezo.btalk.asyncTask;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.Store;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStoreTask  extends AsyncTask<Void, Void, RequestResult> {
    private IAddStore iUpdateStoreListener;
    private CustomProgressDialog progressDialog;
    private Context context;
    /**
     * Replaced by the constructor argument, so the default instance is only a placeholder until
     * construction finishes.
     */
    private Store store = new Store();
    /**
     * May be null, because the upload loop checks for null; each entry becomes one part named
     * image1, image2 and so on.
     */
    private ArrayList<File> imagePath = new ArrayList<>();
    public AddStoreTask(Context context, Store store, ArrayList<File> imagePath, IAddStore iUpdateStoreListener) {
        this.context = context;
        this.store = store;
        this.imagePath = imagePath;
        this.iUpdateStoreListener = iUpdateStoreListener;
    }
    @Override
    protected void onPreExecute() {
        // Created on the UI thread before the background work starts, and kept in a field so
        // onPostExecute can dismiss it.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }
    @Override
    protected RequestResult doInBackground(Void... arg0) {
        try {
            // Every part opens with CRLF, "--", the boundary and CRLF; the final delimiter adds
            // another "--" after the boundary.
            String lineEnd = "\r\n";
            String twoHyphens = "--";
            // Must match the boundary named in the Content-Type header below, or the server cannot
            // split the parts.
            String boundary = "boundary";

            // base_url is a format resource, and the endpoint path is substituted into it.
            String url = context.getString(R.string.base_url, "/mobile/store/add.do");
            URL connectURL = new URL(url);

            URLConnection conn = connectURL.openConnection();
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
            // HttpURLConnection turns a GET into a POST once output is enabled, and this must be
            // set before getOutputStream.
            conn.setDoOutput(true);
            // Request headers must be set before getOutputStream, because that call connects and
            // later header changes are rejected.
            conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // Text parts are gathered here and written once as UTF-8, because
            // DataOutputStream.writeBytes keeps only the low byte of each char and would corrupt
            // non-ASCII values.
            StringBuilder buf = new StringBuilder();

            // user_id and store_gb are sent only when positive, so zero or a negative value leaves
            // the part out entirely.
            if (store.getUser_id() > 0) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"user_id\"" + lineEnd + lineEnd + store.getUser_id());
            }
            if (store.getStore_gb() > 0) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"store_gb\"" + lineEnd + lineEnd + store.getStore_gb());
            }
            // business_time and delivery_time are left out only when null, so an empty string is
            // still sent as an empty part.
            if (store.getBusiness_time() != null) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"business_time\"" + lineEnd + lineEnd + store.getBusiness_time());
            }
            if (store.getDelivery_time() != null) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"delivery_time\"" + lineEnd + lineEnd + store.getDelivery_time());
            }
            // These JSON and id fields are left out when they are null or empty.
            if (store.getChattinglocation_id() != null && !store.getChattinglocation_id().equals("")) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"chattinglocation_id\"" + lineEnd + lineEnd + store.getChattinglocation_id());
            }
            if (store.getPhoneJson() != null && !store.getPhoneJson().equals("")) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"phoneJson\"" + lineEnd + lineEnd + store.getPhoneJson());
            }
            if (store.getAddressJson() != null && !store.getAddressJson().equals("")) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"addressJson\"" + lineEnd + lineEnd + store.getAddressJson());
            }
            // The fields from here through store_longitude are always sent; string concatenation
            // turns a null getter value into the text "null".
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"business_num\"" + lineEnd + lineEnd + store.getBusiness_num());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"store_nm\"" + lineEnd + lineEnd + store.getStore_nm());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"store_phone\"" + lineEnd + lineEnd + store.getStore_phone());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"store_content\"" + lineEnd + lineEnd + store.getStore_content());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"way_address\"" + lineEnd + lineEnd + store.getWay_address());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"jibun_address\"" + lineEnd + lineEnd + store.getJibun_address());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"detail_address\"" + lineEnd + lineEnd + store.getDetail_address());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"store_latitude\"" + lineEnd + lineEnd + store.getStore_latitude());
            buf.append(lineEnd + twoHyphens + boundary + lineEnd);
            buf.append("Content-Disposition: form-data; name=\"store_longitude\"" + lineEnd + lineEnd + store.getStore_longitude());
            // category_id is always present; a value of 0 or less sends the part with an empty
            // body rather than "0".
            if (store.getCategory_id() > 0) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"category_id\"" + lineEnd + lineEnd + store.getCategory_id());
            } else {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"category_id\"" + lineEnd + lineEnd);
            }
            if (store.getStore_url() != null) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"store_url\"" + lineEnd + lineEnd + store.getStore_url());
            }
            // When the store image path is the marker "del", an empty text part named store_img is
            // sent, and the file branch below is skipped.
            if ("del".equals(store.getUpload_store_img())) {
                buf.append(lineEnd + twoHyphens + boundary + lineEnd);
                buf.append("Content-Disposition: form-data; name=\"store_img\"" + lineEnd + lineEnd + "");
            }
            // All text parts reach the stream before any file part, so file parts follow them in
            // order.
            dos.write(buf.toString().getBytes("UTF-8"));
            LogUtil.d("aa", "업체 추가 url=" + url);
            // Any other non-empty path is read as a local file; ImageUtil.decodeFile supplies the
            // path of the file whose bytes are actually streamed.
            if (store.getUpload_store_img() != null && !store.getUpload_store_img().equals("") && !store.getUpload_store_img().equals("del")) {
                LogUtil.d("aa", "파일 패스 " + store.getUpload_store_img());
                java.io.File file = new java.io.File(store.getUpload_store_img());
                String stringPath = "";
                if (file != null) {
                    stringPath = ImageUtil.decodeFile(file);
                }
                dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                // The filename comes from the original file and is URL-encoded so that it stays
                // ASCII when written through writeBytes.
                dos.writeBytes("Content-Disposition: form-data; name=\"store_img\"; filename=\"" +
                        URLEncoder.encode(file.getName(), "utf-8") + "\"" + lineEnd);
                dos.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);

                FileInputStream fileInputStream = null;
                fileInputStream = new FileInputStream(stringPath);
                try {
                // Copies at most 1024 bytes per step, sized by available(). For a 2500-byte file
                // the reads are 1024, 1024 and 452; then available() is 0, so read is asked for 0
                // bytes, returns 0 and the loop ends.
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead;
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    new DataOutputStream(conn.getOutputStream()).write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                } finally {
                    // The file is closed in finally, so it is released even when a write to the
                    // connection throws.
                    fileInputStream.close();
                }
            }
            // The certificate image follows the same rules under the part name certificate_img,
            // except that "del" sends nothing at all for it.
            if (store.getUpload_certificate_img() != null && !store.getUpload_certificate_img().equals("") && !store.getUpload_certificate_img().equals("del")) {
                LogUtil.d("aa", "파일 패스 " + store.getUpload_certificate_img());
                java.io.File file = new java.io.File(store.getUpload_certificate_img());
                String stringPath = "";
                if (file != null) {
                    stringPath = ImageUtil.decodeFile(file);
                }
                dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                dos.writeBytes("Content-Disposition: form-data; name=\"certificate_img\"; filename=\"" +
                        URLEncoder.encode(file.getName(), "utf-8") + "\"" + lineEnd);
                dos.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);

                FileInputStream fileInputStream = null;
                fileInputStream = new FileInputStream(stringPath);
                try {
                int bytesAvailable = fileInputStream.available();
                int maxBufferSize = 1024;
                int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                byte[] buffer = new byte[bufferSize];
                int bytesRead;
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                while (bytesRead > 0) {
                    new DataOutputStream(conn.getOutputStream()).write(buffer, 0, bufferSize);
                    bytesAvailable = fileInputStream.available();
                    bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                }
                } finally {
                    fileInputStream.close();
                }
            }

            // For each picture, ImageUtil rotates it to its original orientation, saves it to a
            // new file and passes that file through decodeFile.
            for (int i = 0; imagePath != null && i < imagePath.size(); i++) {
                String stringPath = "";
                LogUtil.d("aa", "파일 패스 " + (i + 1) + "=" + imagePath.get(i).getReal_path());
                android.graphics.Bitmap rotated = ImageUtil.storeImageOriginalRotation(imagePath.get(i).getReal_path());
                stringPath = ImageUtil.storeImage(rotated);
                java.io.File file = new java.io.File(stringPath);
                if (file != null) {
                    stringPath = ImageUtil.decodeFile(file);
                }
                // A picture whose final path is null or empty is skipped, but its index is still
                // used, so skipping the second picture gives parts image1 and image3.
                if (stringPath != null && !stringPath.equals("")) {
                    dos.writeBytes(lineEnd + twoHyphens + boundary + lineEnd);
                    dos.writeBytes("Content-Disposition: form-data; name=\"" + "image" + (i + 1) + "\"; filename=\"" +
                            URLEncoder.encode(file.getName(), "utf-8") + "\"" + lineEnd);
                    dos.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);

                    FileInputStream fileInputStream = null;
                    fileInputStream = new FileInputStream(stringPath);
                    try {
                    int bytesAvailable = fileInputStream.available();
                    int maxBufferSize = 1024;
                    int bufferSize = Math.min(bytesAvailable, maxBufferSize);
                    byte[] buffer = new byte[bufferSize];
                    int bytesRead;
                    bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    while (bytesRead > 0) {
                        new DataOutputStream(conn.getOutputStream()).write(buffer, 0, bufferSize);
                        bytesAvailable = fileInputStream.available();
                        bufferSize = Math.min(bytesAvailable, maxBufferSize);
                        bytesRead = fileInputStream.read(buffer, 0, bufferSize);
                    }
                    } finally {
                        fileInputStream.close();
                    }
                }
            }
            // The trailing "--" after the boundary marks the end of the multipart body; flush
            // pushes it out before the reply is read.
            dos.writeBytes(lineEnd + twoHyphens + boundary + twoHyphens + lineEnd);
            dos.flush();

            // Reading the input stream completes the request; reply lines are joined without
            // separators.
            InputStream is = conn.getInputStream();
            BufferedReader rd = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line = null;
            try {
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            } finally {
                rd.close();
            }
            String strJson = sb.toString();
            if (strJson != null && !strJson.equals("")) {
                LogUtil.d("aa", "업체 추가 결과=" + strJson);
                // The reply must hold a "list" array whose first element maps to RequestResult. A
                // missing "list" or "result" key throws JSONException, which yields null, and so
                // does an empty "list".
                JSONObject object = new JSONObject(strJson);
                JSONArray jArray = object.getJSONArray("list");
                Gson gson = new Gson();
                RequestResult result;
                if (jArray.length() > 0) {
                    result = gson.fromJson(jArray.get(0).toString(), RequestResult.class);
                    jArray = object.getJSONArray("result");
                    gson = new Gson();
                    // The "result" array is also parsed into Users; the method returns only the
                    // RequestResult.
                    ArrayList<User> list = gson.fromJson(jArray.toString(),new TypeToken<List<User>>(){}.getType());
                    return result;
                }
            }
        } catch (Exception e) {
            // Any failure in building, sending or parsing is printed, and the task falls through
            // to return null.
            e.printStackTrace();
        }
        return null;
    }
    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // The listener always gets the original Store, and the result may be null; it is called
        // before the dialog is dismissed.
        if (iUpdateStoreListener != null) {
            iUpdateStoreListener.onAddStore(result, store);
        }
        if (progressDialog != null) {
            try {
                // Any exception from dismiss is ignored, so the callback's work is not affected.
                progressDialog.dismiss();
            } catch(Exception e) {}
        }
    }
    /**
     * Implemented by callers; onAddStore runs on the UI thread from onPostExecute.
     */
    public interface IAddStore {
        public void onAddStore(RequestResult result, Store store);
    }
}
