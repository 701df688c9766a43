/*
 * Sends an edit of a user's profile to the server as one multipart/form-data POST on a background
 * thread, then hands the server's answer to a listener the caller supplies. onPreExecute shows a
 * progress dialog. doInBackground writes the text fields, then the optional profile, background
 * and numbered images, then the closing boundary, and reads and parses the reply. onPostExecute
 * calls the listener and dismisses the dialog. The user field is shared across these steps: it
 * starts as the caller's object and is replaced by the first user in the reply's "result" array
 * when there is one.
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
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.widget.CustomProgressDialog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UpdateUserTask extends AsyncTask<Void, Void, RequestResult> {
    private Context context;

    private User user = new User();
    /**
     * Optional images to upload as image1, image2 and so on. Each entry's getReal_path gives the
     * source image, and its getEtc text fills that entry's slot in the comma-joined "etcs" field.
     */
    private ArrayList<File> imagePath;

    private CustomProgressDialog progressDialog;

    /**
     * Set once in a constructor. It may be null, in which case the result is computed but nobody
     * is told.
     */
    private IUpdateUser iUpdateUserListener;
    public interface IUpdateUser{
        /**
         * Called on the UI thread. requestResult is null when the request failed, threw, got an
         * empty reply or got an empty "list". user is the server's copy when the reply held one,
         * otherwise the object that was passed in.
         */
        public void onUpdateUser(RequestResult requestResult, User user);
    }

    /**
     * Sent as its JSON text only when it is non-null and has at least one element.
     */
    private JSONArray etcsArray;

    /**
     * Leaves imagePath and etcsArray null, so the etcs, etcsArray and imageN parts are all skipped
     * and only text fields and the profile or background files are sent.
     */
    public UpdateUserTask(Context context, User user, IUpdateUser iUpdateUserListener) {
        this.context = context;
        this.user = user;
        this.iUpdateUserListener = iUpdateUserListener;

    }

    public UpdateUserTask(Context context, User user, ArrayList<File> imagePath, JSONArray etcsArray, IUpdateUser iUpdateUserListener) {
        this.context = context;
        this.user = user;
        this.imagePath = imagePath;
        this.etcsArray = etcsArray;
        this.iUpdateUserListener = iUpdateUserListener;
    }

    @Override
    protected void onPreExecute() {
        // Shown on the UI thread before doInBackground starts and dismissed in onPostExecute, so
        // it covers the whole upload and reply parse.
        progressDialog = CustomProgressDialog.show(context, "", "", true, true, null);
        super.onPreExecute();
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        // Stays null unless the reply parses and its "list" array is non-empty. Every exception
        // below is caught and printed, so callers see null rather than an exception.
        RequestResult requestResult = null;

        try {
            // The base_url resource is a format string, and the endpoint path is substituted into
            // it as the format argument.
            String urls = context.getString(R.string.base_url, "/mobile/user/update.do");

            URL url = new URL(urls);
            URLConnection conn = url.openConnection();

            // Every part is opened by CRLF, "--boundary", CRLF, and the body ends with
            // "--boundary--". These must match the boundary named in the Content-Type header.
            String boundary = "boundary";

            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" +boundary);


            // Requesting output makes an HTTP connection send a POST instead of a GET.
            conn.setDoOutput(true);

            String CRLF = "\r\n"; // Line separator required by multipart/form-data.

            // The stored session cookie goes with the request so the update is made for the
            // logged-in session.
            conn.addRequestProperty("Cookie", MainApplication.mPreferOptions.getCookie());

            // getOutputStream connects, so every request property must be set above this line;
            // adding one afterwards throws IllegalStateException.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());

            // All plain text parts are gathered here and written in one go as UTF-8. The file
            // parts further down go through writeBytes, which keeps only the low byte of each
            // char, so the text must be written before them.
            StringBuilder sb = new StringBuilder();


            // Each part begins with a CRLF, so a part's value runs right up to the next delimiter.
            // The very first CRLF sits before any delimiter, ahead of the first part.
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"id\"" + CRLF + CRLF + String.valueOf(user.getId()));


            sb.append(CRLF + "--" + boundary + CRLF);
            // Many text fields are sent twice: the raw value, and a copy under a name ending
            // "_encode" that has been run through CustomUtil.encodeUrl. A null getter result is
            // written as the text "null" by string concatenation.
            sb.append("Content-Disposition: form-data; name=\"msg\"" + CRLF + CRLF + user.getMsg());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"msg_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getMsg()));

            // Birthday and lunar flag are sent only when non-null, so a null leaves the field out
            // of the request entirely.
            if (user.getBirthday_ymd() != null) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"birthday_ymd\"" + CRLF + CRLF + user.getBirthday_ymd());
            }

            if (user.getLunar_fl() != null ) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"lunar_fl\"" + CRLF + CRLF + user.getLunar_fl());
            }

            // The password part is added only when it is non-null and non-empty.
            if (user.getUser_pw() != null && !user.getUser_pw().equals(""))  {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"user_pw\"" + CRLF + CRLF + user.getUser_pw());
            }

            // The value "del" sends profile_img as an empty text part. Any other non-empty value
            // is treated as a file path and uploaded below. The file branch excludes "del", so the
            // name is never sent both ways.
            if ("del".equals(user.getUpload_profile_img())) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"profile_img\"" + CRLF + CRLF + "");

            }

            if ("del".equals(user.getUpload_bg_img())) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"bg_img\"" + CRLF + CRLF + "");
            }


            // The nickname comes from the store name when user_gb is 1 and from getNickname when
            // it is 2. Any other value sends no nickname parts.
            if (user.getUser_gb() == 1) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"nickname\"" + CRLF + CRLF + user.getStore_nm());
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"nickname_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getStore_nm()));

            } else if (user.getUser_gb() == 2) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"nickname\"" + CRLF + CRLF + user.getNickname());
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"nickname_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getNickname()));
            }

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"user_nm\"" + CRLF + CRLF + user.getUser_nm());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"user_nm_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getUser_nm()));

            // A member's phone and rank, as AddMemberActivity edits them.
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"phone\"" + CRLF + CRLF + user.getPhone());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"rank_id\"" + CRLF + CRLF + user.getRank_id());

            sb.append(CRLF + "--" + boundary + CRLF);
            // Sent alongside the numeric id from the top of the body, as a separate field.
            sb.append("Content-Disposition: form-data; name=\"userId\"" + CRLF + CRLF + user.getUserId());



            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"img_title\"" + CRLF + CRLF + user.getImg_title());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"img_title_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getImg_title()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"business_num\"" + CRLF + CRLF + user.getBusiness_num());

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_nm\"" + CRLF + CRLF + user.getStore_nm());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_nm_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getStore_nm()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_phone1\"" + CRLF + CRLF + user.getStore_phone1());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_phone1_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getStore_phone1()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_content\"" + CRLF + CRLF + user.getStore_content());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_content_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getStore_content()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"way_address\"" + CRLF + CRLF + user.getWay_address());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"way_address_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getWay_address()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"jibun_address\"" + CRLF + CRLF + user.getJibun_address());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"jibun_address_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getJibun_address()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"detail_address\"" + CRLF + CRLF + user.getDetail_address());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"detail_address_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getDetail_address()));


            sb.append(CRLF + "--" + boundary + CRLF);
            // The coordinates are converted to text with String.valueOf, so they are sent in
            // Java's default number format.
            sb.append("Content-Disposition: form-data; name=\"store_latitude\"" + CRLF + CRLF + String.valueOf(user.getStore_latitude()));
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"store_longitude\"" + CRLF + CRLF + String.valueOf(user.getStore_longitude()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title\"" + CRLF + CRLF + user.getService_title());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_title()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title2\"" + CRLF + CRLF + user.getService_title2());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title2_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_title2()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title3\"" + CRLF + CRLF + user.getService_title3());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_title3_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_title3()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content\"" + CRLF + CRLF + user.getService_content());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_content()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content2\"" + CRLF + CRLF + user.getService_content2());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content2_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_content2()));

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content3\"" + CRLF + CRLF + user.getService_content3());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"service_content3_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getService_content3()));

            // The whole JSON array travels as one text field, both as is and encoded.
            if (etcsArray != null && etcsArray.length() > 0) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"etcsArray\"" + CRLF + CRLF + etcsArray.toString());
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"etcsArray_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(etcsArray.toString()));
            }

            // Builds one comma-separated slot per image, so slot positions line up with the
            // image1, image2 part numbers. For example, etc values "a", null, "c" give "a", then
            // "a,", then "a,,c".
            if (imagePath != null && imagePath.size() > 0) {
                String etcs = "";
                for ( int i = 0; (imagePath != null && i < imagePath.size()); i++) {
                    if (i > 0) {
                        etcs  = etcs + ",";
                    }

                    if (imagePath.get(i).getEtc() == null) {
                        // A null etc adds nothing, leaving that slot empty between its commas.
                        etcs = "" + etcs;
                    } else {
                        etcs = etcs + imagePath.get(i).getEtc();
                    }
                }

                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"etcs\"" + CRLF + CRLF + etcs);
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"etcs_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(etcs));
            }

            // category_id is always sent. A positive id is sent as its number; zero or below is
            // sent as an empty value.
            if (user.getCategory_id() > 0) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"category_id\"" + CRLF + CRLF + String.valueOf(user.getCategory_id()));
            } else {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"category_id\"" + CRLF + CRLF );
            }

            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"here\"" + CRLF + CRLF + user.getHere());
            sb.append(CRLF + "--" + boundary + CRLF);
            sb.append("Content-Disposition: form-data; name=\"here_encode\"" + CRLF + CRLF + CustomUtil.encodeUrl(user.getHere()));

            // store_url is sent only when non-null.
            if (user.getStore_url() != null) {
                sb.append(CRLF + "--" + boundary + CRLF);
                sb.append("Content-Disposition: form-data; name=\"store_url\"" + CRLF + CRLF +user.getStore_url());
            }


            // Text parts go out as UTF-8 bytes, so non-ASCII values keep their characters.
            dos.write(sb.toString().getBytes("UTF-8"));

            // Debug log only; the query-string layout here is for reading and is not what the
            // request sends.
            LogUtil.d("aa", "프로필 수정 url=" + urls + "?nickname=" + user.getNickname() + "&msg=" + user.getMsg() + "&id=" + user.getId() + "&birthday_ymd=" + user.getBirthday_ymd() + "&phone=" + user.getPhone() + "&lunar_fl=" + user.getLunar_fl());

            // Any non-empty path other than "del" is a local file to upload as profile_img.
            if (user.getUpload_profile_img() != null && !user.getUpload_profile_img().equals("") && !user.getUpload_profile_img().equals("del")) {
                LogUtil.d("aa", "파일 패스 " + user.getUpload_profile_img());
                java.io.File upload_profile_img = new java.io.File(user.getUpload_profile_img());

                String real_path = "";

                if (upload_profile_img != null) {
                    // The bytes sent come from the path ImageUtil.decodeFile returns for the
                    // chosen file, while the part's filename stays the chosen file's name.
                    real_path = ImageUtil.decodeFile(upload_profile_img);
                }

                dos.writeBytes(CRLF + "--" + boundary + CRLF);
                // The file name is URL-encoded because writeBytes drops the high byte of each
                // char, which would garble non-ASCII names.
                dos.writeBytes("Content-Disposition: form-data; name=\"profile_img\"; filename=\"" + URLEncoder.encode(upload_profile_img.getName(), "utf-8") + "\"" + CRLF);
                dos.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);

                FileInputStream fi = new FileInputStream(real_path);
                try {

                byte[] buffer = null;

                // Copies in chunks of at most 1024 bytes, sized by available(). For a 2500-byte
                // file the reads are 1024, 1024 and 452 bytes; then available() is 0, a
                // zero-length read returns 0 and the loop ends. An empty file sends an empty part
                // body.
                int size = Math.min(fi.available(), 1024);

                buffer = new byte[size];

                int resultSize = fi.read(buffer, 0, size);

                while (resultSize > 0) {
                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(buffer, 0, size);
                    size = Math.min(fi.available(), 1024);
                    resultSize = fi.read(buffer, 0, size);
                }
                } finally {
                    // The input file is closed even when a read or write throws. The exception
                    // still reaches the outer catch.
                    fi.close();
                }
            }

            // Same rules as profile_img: "del" was handled as an empty text part above, and any
            // other non-empty value is uploaded from the path decodeFile returns.
            if (user.getUpload_bg_img() != null && !user.getUpload_bg_img().equals("") && !user.getUpload_bg_img().equals("del")) {
                java.io.File upload_bg_img = new java.io.File(user.getUpload_bg_img());

                LogUtil.d("aa", "파일 패스 " + user.getUpload_bg_img());

                String real_path = "";

                if (upload_bg_img != null) {
                    real_path = ImageUtil.decodeFile(upload_bg_img);
                }

                dos.writeBytes(CRLF + "--" + boundary + CRLF);
                dos.writeBytes("Content-Disposition: form-data; name=\"bg_img\"; filename=\"" + URLEncoder.encode(upload_bg_img.getName(), "utf-8") + "\"" + CRLF);
                dos.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);

                // The copy loop matches the one for the profile image: chunks of up to 1024 bytes
                // until a read returns 0.
                FileInputStream fi = new FileInputStream(real_path);
                try {

                byte[] buffer = null;

                int size = Math.min(fi.available(), 1024);

                buffer = new byte[size];

                int resultSize = fi.read(buffer, 0, size);

                while (resultSize > 0) {
                    dos = new DataOutputStream(conn.getOutputStream());
                    dos.write(buffer, 0, size);
                    size = Math.min(fi.available(), 1024);
                    resultSize = fi.read(buffer, 0, size);
                }
                } finally {
                    fi.close();
                }
            }

            // Each image is first reloaded by storeImageOriginalRotation and saved again by
            // storeImage, and only the resulting file is uploaded. Its part is named image plus
            // the one-based index.
            for (int i = 0; imagePath != null && i < imagePath.size(); i++) {
                LogUtil.d("aa", "파일 패스 " + (i+1) + "=" +  imagePath.get(i).getReal_path());

                android.graphics.Bitmap rotated = ImageUtil.storeImageOriginalRotation(imagePath.get(i).getReal_path());

                String real_images = ImageUtil.storeImage(rotated);

                java.io.File real_image1 = new java.io.File(real_images);

                String real_path = "";

                if (real_image1 != null) {
                    real_path = ImageUtil.decodeFile(real_image1);
                }

                // An image whose decoded path is null or empty gets no part, but later images keep
                // their own numbers. So image numbers can skip while the etcs slot for the skipped
                // image is still present.
                if (real_path != null && !real_path.equals("")) {
                    dos.writeBytes(CRLF + "--" + boundary + CRLF);
                    dos.writeBytes("Content-Disposition: form-data; name=\"image" + (i+1) + "\"; filename=\"" + URLEncoder.encode(real_image1.getName(), "utf-8") + "\"" + CRLF);
                    dos.writeBytes("Content-Type: application/octet-stream" + CRLF + CRLF);

                    // Same chunked copy as the profile and background files.
                    FileInputStream fi = new FileInputStream(real_path);
                    try {

                    byte[] buffer = null;

                    int size = Math.min(fi.available(), 1024);

                    buffer = new byte[size];

                    int resultSize = fi.read(buffer, 0, size);

                    while (resultSize > 0) {
                        dos = new DataOutputStream(conn.getOutputStream());
                        dos.write(buffer, 0, size);
                        size = Math.min(fi.available(), 1024);
                        resultSize = fi.read(buffer, 0, size);
                    }
                    } finally {
                        fi.close();
                    }
                }

            }

            // The delimiter with a trailing "--" ends the multipart body, so it must be written
            // after every part.
            dos.writeBytes(CRLF + "--" + boundary + "--" + CRLF);

            // Pushes any buffered bytes out before getInputStream below, which completes the
            // request and waits for the reply.
            dos.flush();

            String result = "";

            // Lines are joined without their line breaks
            BufferedReader rd = new BufferedReader( new InputStreamReader( conn.getInputStream(), "UTF-8"));
            // The whole reply is collected as one string before parsing, since the JSON may span
            // several lines.
            StringBuilder response = new StringBuilder();
            String line;
            try {
            while ((line = rd.readLine()) != null) { response.append(line); }
            } finally {
                rd.close();
            }
            result = response.toString();


            // An empty reply skips parsing and leaves requestResult null.
            if (result != null && !result.equals("")) {

                LogUtil.d("aa", "프로필 수정 결과=" + result);

                // The reply must be a JSON object with a "list" array, whose first element is the
                // RequestResult, and a "result" array of users. A missing key throws a
                // JSONException, which is caught below and gives null.
                JSONObject responseObj = new JSONObject(result);
                JSONArray entities = responseObj.getJSONArray("list");

                Gson gson = new Gson();

                // An empty "list" falls through to the final return with requestResult still null.
                if (entities.length() > 0) {
                    requestResult = gson.fromJson(entities.get(0).toString(), RequestResult.class);
                    JSONArray result_array = responseObj.getJSONArray("result");
                    // Only the first returned user is kept. It replaces the user field that
                    // onPostExecute passes to the listener, so the caller receives the server's
                    // copy.
                    ArrayList<User> result_list = (ArrayList<User>)gson.fromJson(result_array.toString(), new TypeToken<List<User>>(){}.getType());
                    if (result_list != null && result_list.size() > 0) {
                        user = result_list.get(0);
                    }
                    // The early return only skips the catch; both paths return the same
                    // requestResult.
                    return requestResult;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        }

        return requestResult;
    }

    @Override
    protected void onPostExecute(RequestResult requestResult) {
        super.onPostExecute(requestResult);

        if(iUpdateUserListener != null) iUpdateUserListener.onUpdateUser(requestResult, user);

        if (progressDialog != null) {
            // Any exception from dismissing the dialog is ignored, so it cannot disturb the
            // callback that already ran.
            try {
                progressDialog.dismiss();
            } catch (Exception sde){
            }
        }
    }
}
