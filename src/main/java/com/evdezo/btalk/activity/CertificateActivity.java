/*
 * Shows one user's certificate request, lets that user file or refile it, and lets an admin move
 * it between the S, D and P states. The data flows in a chain: onResume calls refresh, which
 * starts GetCertificateTask. Its callback onGetCertificate fills the screen, calls initUserInfo,
 * and then starts GetFileTask through refreshFile. onGetFile then shows the attached file. A
 * status button opens a confirm dialog that runs UpdateCertificateStTask, and its callback reloads
 * the screen and records the change. The field item is shared by every step: it starts as the
 * intent extra and is replaced by each fetch result. The field isChange decides whether finish
 * reports RESULT_OK.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.PhoneNumberUtils;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.UploadImageAdapter;
import com.evdezo.btalk.asyncTask.DownloadFileTask;
import com.evdezo.btalk.asyncTask.GetCertificateTask;
import com.evdezo.btalk.asyncTask.GetFileTask;
import com.evdezo.btalk.asyncTask.UpdateCertificateStTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.File;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.security.AccessController;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class CertificateActivity extends AppCompatActivity implements View.OnClickListener, GetCertificateTask.IGetCertificate, UpdateCertificateStTask.IUpdateCertificateSt, GetFileTask.IGetFile {

    private Context mContext;

    /**
     * The certificate on screen. It is null or the intent extra at first, then becomes the single
     * fetched record, and is set back to null when the fetch does not return exactly one record.
     */
    private Certificate item;
    /**
     * When true, this shows the admin status panel and the new-or-reissue row, and hides the
     * refile button.
     */
    private boolean isAdmin = false;

    private TextView tv_certificate_status;
    private MenuItem action_add;
    private MenuItem action_delete;

    /**
     * Parses birthdays stored as eight digits, year then month then day, for example 19990305.
     */
    private SimpleDateFormat ymdFormat = new SimpleDateFormat("yyyyMMdd");


    private TextView tv_certificate_intro_msg, tv_user_nm, tv_birthday, tv_phone, tv_association, tv_user_id, tv_address;
    private TextView tv_certificate_msg, tv_user_type, tv_sex_gb;
    private View view_certificate_info, view_reject_msg;

    private View view_status_info;

    private ImageView iv_certificate_img;
    private TextView tv_date, tv_reject_msg, tv_certificate_location;
    private ImageView iv_status;

    private TextView tv_re_fl;

    private Button btn_go_request;
    private Button btn_go_re_request;

    private View view_empty, view_stand_by;

    private Button btn_status_p;
    private Button btn_status_d;
    private Button btn_status_s;

    private TextView tv_store_nm, tv_store_phone1, tv_msg;

    private View view_image;
    private GridView gv_image;
    private View view_file;
    private TextView tv_file_nm, tv_file_size;
    private ImageView iv_file;

    private View view_status;

    /**
     * Set only after a status update succeeds, and read by finish to return RESULT_OK.
     */
    private boolean isChange = false;
    private ImageLoader imageLoader;
    /**
     * Comes from the intent and is cleared after the first D or P dialog, so a reload does not
     * show the dialog again.
     */
    private boolean isAlarm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certificate);
        mContext = this;

        Intent intent = getIntent();
        // May be null when no certificate is passed in; refresh then looks up the logged-in user
        // instead.
        item = (Certificate) intent.getSerializableExtra("item");
        isAdmin = intent.getBooleanExtra("isAdmin", false);
        isAlarm = intent.getBooleanExtra("isAlarm", false);


        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        CertificateActivity.this.setSupportActionBar(toolbar);
        CertificateActivity.this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CertificateActivity.this.getSupportActionBar().setDisplayShowHomeEnabled(true);
        CertificateActivity.this.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_action_back);

        view_file = findViewById(R.id.view_file);
        view_file.setOnClickListener(this);
        iv_file = (ImageView) findViewById(R.id.iv_file);
        tv_file_nm = (TextView) findViewById(R.id.tv_file_nm);
        tv_file_size = (TextView) findViewById(R.id.tv_file_size);

        tv_store_nm = (TextView) findViewById(R.id.tv_store_nm);
        tv_store_phone1 = (TextView) findViewById(R.id.tv_store_phone1);
        tv_msg = (TextView) findViewById(R.id.tv_msg);

        view_certificate_info = findViewById(R.id.view_certificate_info);
        view_reject_msg = findViewById(R.id.view_reject_msg);
        view_status_info = findViewById(R.id.view_status_info);
        view_empty = findViewById(R.id.view_empty);
        view_status = findViewById(R.id.view_status);
        view_stand_by = findViewById(R.id.view_stand_by);

        iv_status = (ImageView) findViewById(R.id.iv_status);

        btn_status_p = (Button) findViewById(R.id.btn_status_p);
        btn_status_p.setOnClickListener(this);

        btn_status_d = (Button) findViewById(R.id.btn_status_d);
        btn_status_d.setOnClickListener(this);

        btn_status_s = (Button) findViewById(R.id.btn_status_s);
        btn_status_s.setOnClickListener(this);

        btn_go_request = (Button) findViewById(R.id.btn_go_request);
        btn_go_request.setOnClickListener(this);
        btn_go_re_request = (Button) findViewById(R.id.btn_go_re_request);
        btn_go_re_request.setOnClickListener(this);

        // One loader is kept for the activity so that every reload reuses it for the certificate
        // image.
        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        iv_certificate_img = (ImageView) findViewById(R.id.iv_certificate_img);
        gv_image = (GridView) findViewById(R.id.gv_image);
        view_image = findViewById(R.id.view_image);

        tv_re_fl = (TextView) findViewById(R.id.tv_re_fl);

        tv_certificate_location = (TextView) findViewById(R.id.tv_certificate_location);
        tv_certificate_status = (TextView) findViewById(R.id.tv_certificate_status);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_reject_msg = (TextView) findViewById(R.id.tv_reject_msg);

        tv_certificate_intro_msg = (TextView) findViewById(R.id.tv_certificate_intro_msg);
        tv_user_nm = (TextView) findViewById(R.id.tv_user_nm);
        tv_birthday = (TextView) findViewById(R.id.tv_birthday);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        tv_association = (TextView) findViewById(R.id.tv_association);
        tv_user_id = (TextView) findViewById(R.id.tv_user_id);
        tv_certificate_msg = (TextView) findViewById(R.id.tv_certificate_msg);
        tv_user_type = (TextView) findViewById(R.id.tv_user_type);
        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_sex_gb = (TextView) findViewById(R.id.tv_sex_gb);


        // Sets the fixed heading once here; the rest of the content is filled only after the fetch
        // in onGetCertificate.
        tv_certificate_intro_msg.setText(Html.fromHtml("발급 대상"));
    }

    /**
     * Builds a filter that holds only a user id and fetches that user's certificates; the result
     * arrives in onGetCertificate.
     */
    public void refresh() {
        Certificate where = new Certificate();

        // The id of the certificate already shown comes first. Otherwise the logged-in user's id
        // is used, and if both are null the filter goes out with no user id.
        if (item != null) {
            where.setUser_id(item.getUser_id());
        } else {
            if (MainApplication.mUser != null)
                where.setUser_id(MainApplication.mUser.getId());
        }

        new GetCertificateTask(mContext, where, this).execute();
    }

    @Override
    public void onGetCertificate(ArrayList<Certificate> list) {
        // Only exactly one result counts as a certificate. Zero results, several results or a null
        // list all fall to the empty view.
        if (list != null && list.size() == 1) {

            Certificate item = list.get(0);
            // Keeps the server copy, so the button handlers and refreshFile act on fresh ids and
            // status.
            this.item = item;

            tv_certificate_msg.setText(item.getCertificate_msg());
            // When a value is present, its parent row is made visible. When it is null, only a
            // placeholder text is set and the row keeps the visibility it had.
            if (item.getStore_nm() != null) {
                tv_store_nm.setText(item.getStore_nm());
                View v = (View) tv_store_nm.getParent();
                v.setVisibility(View.VISIBLE);
            } else
                tv_store_nm.setText("정보없음");

            if (item.getStore_phone1() != null) {
                tv_store_phone1.setText(PhoneNumberUtils.formatNumber(item.getStore_phone1()));
                View v = (View) tv_store_phone1.getParent();
                v.setVisibility(View.VISIBLE);
            } else
                tv_store_phone1.setText("정보없음");

            if (item.getMsg() != null) {
                tv_msg.setText(item.getMsg());
                View v = (View) tv_msg.getParent();
                v.setVisibility(View.VISIBLE);
            } else
                tv_msg.setText("정보없음");


            // The image URL is the base_url string resource with "/" plus the stored image path.
            imageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getCertificate_img()), iv_certificate_img);
            // The upload grid is always hidden on this screen.
            view_image.setVisibility(View.GONE);

            // S: stand by, D: denied, P: permitted
            if ("S".equals(item.getCertificate_st())) {
                // The date is the last update time, shown as year.month.day.
                tv_date.setText(DateUtil.longToFormat(item.getUpdated_time(), "yyyy.MM.dd") + " 신청완료하여,");

                String message = "현재 대기중입니다.";
                SpannableStringBuilder ssb = new SpannableStringBuilder(message);

                // The span offsets are character indexes into message: from 3 up to but not
                // including 6. They must be changed whenever the text changes.
                ssb.setSpan(new UnderlineSpan(), 3, 6, 0);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 3, 6, 0);
                tv_certificate_status.setText(ssb);

                view_certificate_info.setVisibility(View.VISIBLE);

                btn_go_re_request.setVisibility(View.GONE);
                view_reject_msg.setVisibility(View.GONE);

                iv_status.setVisibility(View.GONE);

                view_status_info.setVisibility(View.VISIBLE);
                // In each state the button for the current status is hidden and the other two stay
                // visible, so an admin can only move the record to a different status.
                btn_status_p.setVisibility(View.VISIBLE);
                btn_status_d.setVisibility(View.VISIBLE);
                btn_status_s.setVisibility(View.GONE);

                initUserInfo();

            } else if ("D".equals(item.getCertificate_st())) {
                String message = "발급신청이 거절되었습니다.";
                SpannableStringBuilder ssb = new SpannableStringBuilder(message);

                // Marks characters 6 and 7 of the rejection text, so these offsets must follow any
                // change to that text.
                ssb.setSpan(new UnderlineSpan(), 6, 8, 0);
                ssb.setSpan(new StyleSpan(Typeface.BOLD), 6, 8, 0);
                tv_certificate_status.setText(ssb);

                // Only the requesting user, not an admin, can resubmit a rejected request.
                if (isAdmin)
                    btn_go_re_request.setVisibility(View.GONE);
                else
                    btn_go_re_request.setVisibility(View.VISIBLE);

                // The reject box and its icon appear only when there is a non-empty reason.
                if (item.getReject_msg() != null && !item.getReject_msg().equals("")) {

                    tv_reject_msg.setText(item.getReject_msg());
                    view_reject_msg.setVisibility(View.VISIBLE);
                    iv_status.setVisibility(View.VISIBLE);
                } else {
                    view_reject_msg.setVisibility(View.GONE);
                    iv_status.setVisibility(View.GONE);
                }

                tv_date.setText(DateUtil.longToFormat(item.getUpdated_time(), "yyyy.MM.dd"));


                // The user detail block is hidden for a rejected request, so initUserInfo is not
                // called in this branch.
                view_certificate_info.setVisibility(View.GONE);
                view_status_info.setVisibility(View.VISIBLE);
                btn_status_p.setVisibility(View.VISIBLE);
                btn_status_d.setVisibility(View.GONE);
                btn_status_s.setVisibility(View.VISIBLE);


                // isAlarm is cleared once this dialog is shown, so it appears only once per
                // notification.
                if (isAlarm) {
                    isAlarm = false;
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setMessage("거절된 건입니다.");
                    builder.setPositiveButton("확인", null);
                    builder.show();
                }

            } else if ("P".equals(item.getCertificate_st())) {
                tv_certificate_status.setText("승인됨");

                view_certificate_info.setVisibility(View.VISIBLE);
                view_status_info.setVisibility(View.VISIBLE);

                btn_go_re_request.setVisibility(View.GONE);
                view_reject_msg.setVisibility(View.GONE);

                iv_status.setVisibility(View.GONE);

                btn_status_p.setVisibility(View.GONE);
                btn_status_d.setVisibility(View.VISIBLE);
                btn_status_s.setVisibility(View.VISIBLE);

                initUserInfo();


                // Works the same way as the D branch: the flag is cleared before the dialog, so a
                // later reload does not show it again.
                if (isAlarm) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    isAlarm = false;
                    builder.setMessage("승인된 건입니다.");
                    builder.setPositiveButton("확인", null);
                    builder.show();
                }
            }


            // The status panel that holds the three buttons is shown only to admins, whatever the
            // state. A status other than S, D or P changes none of the views above, so they keep
            // their earlier state.
            if (isAdmin) {
                view_status.setVisibility(View.VISIBLE);
            } else
                view_status.setVisibility(View.GONE);

            view_empty.setVisibility(View.GONE);
            view_stand_by.setVisibility(View.VISIBLE);

            // Loads the attachment only after item has been replaced, because refreshFile reads
            // item.getId().
            refreshFile();
        } else {
            // Clearing item makes the next refresh fall back to the logged-in user.
            this.item = null;

            view_empty.setVisibility(View.VISIBLE);
            view_stand_by.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the user detail rows from item, which must not be null. It is called only from the S
     * and P branches of onGetCertificate.
     */
    public void initUserInfo(){
        tv_certificate_location.setText(item.getCertificate_location());

        tv_phone.setText(PhoneNumberUtils.formatNumber(item.getPhone()));
        tv_user_nm.setText(item.getUser_nm());


        Calendar brithday = Calendar.getInstance();
        try {
            // parse runs before the substrings, so a value it rejects throws before the text is
            // built. An empty or null birthday leaves the earlier text in place.
            if (item.getBirthday() != null && !item.getBirthday().equals("")) {
                brithday.setTime(ymdFormat.parse(item.getBirthday()));
                // Inserts dots at fixed positions, for example 19990305 becomes 1999.03.05. This
                // assumes at least eight characters.
                String day = item.getBirthday().substring(0, 4) + "." + item.getBirthday().substring(4, 6) + "." + item.getBirthday().substring(6, 8);
                tv_birthday.setText(day);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (item.getUserId() != null && !item.getUserId().equals("")) {
            View viewId = (View) tv_user_id.getParent();
            viewId.setVisibility(View.GONE);
            tv_user_id.setText(item.getUserId());
        } else {
            View viewId = (View) tv_user_id.getParent();
            viewId.setVisibility(View.GONE);
        }

        // Only the value 1 picks the first label; every other value, including 0, shows the
        // second.
        if (item.getSex_gb() == 1) {
            tv_sex_gb.setText("남자");
        } else {
            tv_sex_gb.setText("여자");
        }

        // Only the codes 1 to 4 have labels. Any other code leaves tv_user_type with its earlier
        // text.
        if (item.getUser_type() == 1) {
            tv_user_type.setText("청소년");
        } else if (item.getUser_type() == 2) {
            tv_user_type.setText("대학생");
        } else if (item.getUser_type() == 3) {
            tv_user_type.setText("성인");
        } else if (item.getUser_type() == 4) {
            tv_user_type.setText("기타");
        }


        // Joins the base address and the details with one space only when both are present. For
        // example "A" and "B" give "A B", details alone give "B", and two nulls hide the row.
        String address = "";

        if (item.getAddress() != null) {
            address += item.getAddress();
        }

        if (item.getAddress_details() != null) {
            if (!address.equals(""))
                address += " ";
            address += item.getAddress_details();
        }

        if (address.equals("")) {
            View addressView = (View) tv_address.getParent();
            addressView.setVisibility(View.GONE);
        } else {
            View addressView = (View) tv_address.getParent();
            addressView.setVisibility(View.VISIBLE);
            tv_address.setText(address);
        }

        if (item.getAssociation() != null && !item.getAssociation().equals("")) {
            tv_association.setText(item.getAssociation());
            View viewId = (View) tv_association.getParent();
            viewId.setVisibility(View.GONE);
        } else {
            View viewId = (View) tv_association.getParent();
            viewId.setVisibility(View.GONE);
        }

        if (isAdmin) {

            // Only the exact value "Y" means reissue; null or anything else shows the new-request
            // label.
            if ("Y".equals(item.getRe_fl())) {
                tv_re_fl.setText("재발급");
            } else {
                tv_re_fl.setText("신규");
            }
            View view = (View) tv_re_fl.getParent();
            view.setVisibility(View.VISIBLE);

        } else {
            View view = (View) tv_re_fl.getParent();
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Asks for the non-deleted files linked to this certificate by table name and row id. The
     * answer arrives in onGetFile.
     */
    public void refreshFile() {
        File where = new File();
        where.setDel_fl("N");
        where.setTb_nm("certificate");
        where.setTb_id(item.getId());

        new GetFileTask(mContext, where, this).execute();
    }

    @Override
    public void onGetFile(ArrayList<File> list) {
        // Only the first file in the list is shown; any others are ignored.
        if (list != null && list.size() > 0) {
            File file = list.get(0);

            // The size is divided by 1024 twice and compared with 10. When it is over, a toast
            // appears and the method returns without changing the visibility of view_file.
            if ((file.getFile_size() / 1024 / 1024) > 10) {
                ToastUtil.show(mContext, "파일 용량 10MB 까지 업로드 할 수 있습니다.");
                return;
            }

            iv_file.setImageDrawable(FileUtil.getFileExtensionDrawable(mContext, file.getFile_extension()));
            // The tag stores the server path that the view_file click handler reads to build the
            // download URL.
            view_file.setTag(file.getReal_path());
            tv_file_nm.setText(file.getOriginal_file_nm());
            // Shows the raw size value without converting it to a unit.
            tv_file_size.setText(String.valueOf(file.getFile_size()));
            view_file.setVisibility(View.VISIBLE);
        } else {
            view_file.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home closes the screen through the overridden finish, so a status change still sets the
        // result; the super call still runs afterwards.
        switch (item.getItemId()) {

            case android.R.id.home: {
                finish();
                break;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Opens the request form with no extras, for a user who has no certificate yet.
            case R.id.btn_go_request: {
                Intent intent = new Intent(mContext, AddCertificateActivity.class);
                startActivityForResult(intent, StaticValues.GO_ADD_CERTIFICATE);
                break;
            }

            // Passes the current certificate to the form as the "item" extra. On return, onResume
            // reloads the screen, not onActivityResult.
            case R.id.btn_go_re_request: {
                Intent intent = new Intent(mContext, AddCertificateActivity.class);
                intent.putExtra("item", item);
                startActivityForResult(intent, StaticValues.GO_ADD_CERTIFICATE);
                break;
            }

            case R.id.btn_status_p:
            case R.id.btn_status_d:
            case R.id.btn_status_s: {
                // The update sends only the id, the new status and, for a rejection, the reason;
                // no other field is set on this object.
                final Certificate where = new Certificate();
                where.setId(item.getId());

                String message = "";
                String statusText = "";

                if (v.getId() == R.id.btn_status_p) {
                    where.setCertificate_st("P");
                    statusText = "승인";
                    message = "승인 하시겠습니까?";

                } else if (v.getId() == R.id.btn_status_d) {
                    where.setCertificate_st("D");
                    statusText = "거절";
                    message = "거절 사유";


                } else if (v.getId() == R.id.btn_status_s) {
                    where.setCertificate_st("S");
                    statusText = "대기";
                    message = "대기 상태로 변경 하시겠습니까?";
                }

                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                // The text field is built for every status button, but it is attached only to the
                // rejection dialog.
                final EditText editText = new EditText(mContext);
                editText.setMinHeight(ScreenUtil.getDpToPix(mContext, 38));
                editText.setBackground(getResources().getDrawable(R.drawable.round_gray));
                editText.setPadding(ScreenUtil.getDpToPix(mContext, 8), 0, ScreenUtil.getDpToPix(mContext, 8), 0);
                editText.setHint("거절 메시지 입력");
                editText.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                LinearLayout lo = new LinearLayout(mContext);
                lo.setPadding(ScreenUtil.getDpToPix(mContext, 16), ScreenUtil.getDpToPix(mContext, 16), ScreenUtil.getDpToPix(mContext, 16), 0);
                lo.addView(editText);

                final String finalStatusText1 = statusText;
                // Only a rejection asks for a reason message
                if ("거절".equals(statusText)) {
                    builder.setView(lo);
                    builder.setTitle(message);
                } else {
                    builder.setMessage(message);
                }
                builder.setPositiveButton("상태 변경", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // Reads the text when the button is pressed. An empty field still sends an
                        // empty reason.
                        if (finalStatusText1.equals("거절")) {
                            String message = editText.getText().toString();
                            where.setReject_msg(message);
                        }

                        // The result goes to onUpdateCertificateSt on this activity.
                        new UpdateCertificateStTask(mContext, where, CertificateActivity.this).execute();
                    }
                });
                builder.setNegativeButton("취소", null);
                builder.show();

                break;
            }
            case R.id.view_file: {
                // The tag is the path that onGetFile stored; the URL is built from base_url the
                // same way as the certificate image.
                String url = view_file.getTag().toString();
                new DownloadFileTask(mContext, getString(R.string.base_url, "/" + url), tv_file_nm.getText().toString()).execute();
                break;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads on every resume, both on first display and after returning from the request
        // form, so the screen always shows the server state.
        refresh();
    }

    /**
     * Sizes the grid to one row that holds every image: each column is its width plus 8 dp of
     * spacing. For example, 3 images 100 px wide with 8 dp equal to 16 px gives a width of 348 px.
     */
    private void setimageLayoutWidth() {

        if (gv_image.getAdapter() != null) {
            int count = ((UploadImageAdapter) gv_image.getAdapter()).getCount();
            int width = ((UploadImageAdapter) gv_image.getAdapter()).getColumnWidth();

            gv_image.setNumColumns(count);
            gv_image.setLayoutParams(new LinearLayout.LayoutParams((width + ScreenUtil.getDpToPix(mContext, 8)) * count, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    @Override
    public void onUpdateCertificateSt(RequestResult r) {
        // A result status of "0" means success; a null result or any other code shows the failure
        // toast and leaves isChange as it was.
        if (r != null && "0".equals(r.get_STATUS())) {
            ToastUtil.show(mContext, "상태가 변경 되었습니다.");
            // Reloading after success shows the new status and the buttons that match it.
            if (AccessController.getContext() != null)
                refresh();

            isChange = true;
        } else {
            ToastUtil.show(mContext, "상태 변경에 실패 하였습니다.");
        }
    }

    @Override
    public void finish() {
        // Without a successful change no result is set, so the caller gets the default canceled
        // result.
        if (isChange)
            this.setResult(RESULT_OK);

        super.finish();
    }


}
