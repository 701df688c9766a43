/*
 * Lists certificate requests for an admin, optionally narrowed by a search text, and lets the
 * admin change the status of each request. getCount and getItem apply the same substring filter
 * over one shared list, so positions in the filtered view map onto the backing list in order.
 * getView reads every row through getItem. The more button offers the two statuses a request is
 * not in, asks for confirmation (with a rejection message field when rejecting), and then runs
 * UpdateCertificateStTask, whose result returns to onUpdateCertificateSt. Tapping the row itself
 * opens CertificateActivity in admin mode for a result.
 */
package com.evdezo.btalk.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.CertificateActivity;
import com.evdezo.btalk.activity.CertificateManagementActivity;
import com.evdezo.btalk.activity.MemberManagementActivity;
import com.evdezo.btalk.asyncTask.DelUserTask;
import com.evdezo.btalk.asyncTask.UpdateCertificateStTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Certificate;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.DateUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class CertificateManagementAdapter extends ArrayAdapter<Certificate> implements DelUserTask.IDelCompleteListener, UpdateCertificateStTask.IUpdateCertificateSt {

    /**
     * An empty or whitespace-only value turns filtering off. Change it through setSearchText so
     * the list redraws.
     */
    private String searchText = "";

    /**
     * This is the same list object handed to the ArrayAdapter constructor, so addAll here also
     * changes what the base class holds.
     */
    private ArrayList<Certificate> items = new ArrayList<Certificate>();

    private ImageLoader imageLoader;


    public CertificateManagementAdapter(Context context, ArrayList<Certificate> items) {
        super(context, R.layout.adapter_certificate_management, items);
        this.items = items;

        this.imageLoader = new ImageLoader(context, StaticValues.ImageType.Src);
        this.imageLoader.setDefaultDrawable(R.drawable.no_profile);
    }

    @Override
    public int getCount() {
        // The emptiness check trims, but the match below uses the untrimmed text, so a leading
        // space becomes part of the substring searched for.
        if(this.searchText.trim().equals("")) {
            return this.items.size();
        }

        int size = 0;
        for(int index = 0; index < this.items.size(); index ++) {
            // Counts items whose user name or phone contains the text, case-sensitively. For
            // example, searching "12" over phones 0101234, 0105678 and 0121111 gives a count of 2.
            if (this.items.get(index).getUser_nm().contains(this.searchText) || this.items.get(index).getPhone().contains(this.searchText)) {
                size++;
            }
        }
        return size;
    }

    @Override
    public Certificate getItem(int position) {

        if(this.searchText.trim().equals("")) {
            return this.items.get(position);
        } else {
            int subPosition = 0;
            // Walks the list counting only matches and returns the match whose rank equals
            // position. With A and C matching and B not, position 1 yields C. The test must stay
            // identical to the one in getCount, or rows would shift or run past the end.
            for (int index = 0; index < this.items.size(); index++) {
                if (this.items.get(index).getUser_nm().contains(this.searchText)  || this.items.get(index).getPhone().contains(this.searchText)) {
                    if (position == subPosition) {
                        return this.items.get(index);
                    }
                    subPosition++;
                }
            }
        }
        return super.getItem(position);
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        if(view == null){
            LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.adapter_certificate_management,parent, false);
        }

        TextView user_nm = (TextView) view.findViewById(R.id.tv_user_nm);
        TextView store_tel = (TextView) view.findViewById(R.id.tv_store_phone1);
        TextView phone = (TextView) view.findViewById(R.id.tv_phone);
        TextView updated_time = (TextView) view.findViewById(R.id.tv_updated_time);
        TextView certificate_st = (TextView) view.findViewById(R.id.tv_certificate_st);
        TextView created_time = (TextView) view.findViewById(R.id.tv_created_time);
        TextView certificate_loc = (TextView) view.findViewById(R.id.tv_certificate_location);
        TextView re_fl = (TextView) view.findViewById(R.id.tv_re_fl);
        View view_updated_time = view.findViewById(R.id.view_updated_time);

        // getItem is called many times in this method, and while a search is active each call
        // rescans the list to find the filtered entry.
        user_nm.setText(this.getItem(position).getNickname());
        phone.setText(PhoneNumberUtils.formatNumber(this.getItem(position).getPhone()));
        if (this.getItem(position).getStore_phone1() != null) {
            store_tel.setText("(" + PhoneNumberUtils.formatNumber(this.getItem(position).getStore_phone1()) + ")");
            store_tel.setVisibility(View.VISIBLE);
        } else {
            store_tel.setVisibility(View.GONE);
        }
        // Only an exact "Y" in re_fl labels the row as reissued. Null or any other value is
        // labelled as new.
        if ("Y".equals(this.getItem(position).getRe_fl())){
            re_fl.setText("재발급");
        }else{
            re_fl.setText("신규");
        }
        // When the location is null the text is cleared.
        if(this.getItem(position).getCertificate_location()!=null) {
            certificate_loc.setText(this.getItem(position).getCertificate_location());
        } else {
            certificate_loc.setText("");
        }


        // The update date appears only for approved (P) requests with a positive timestamp. A zero
        // or negative timestamp hides the whole date block.
        if (this.getItem(position).getUpdated_time() > 0 && "P".equals(this.getItem(position).getCertificate_st())) {
            view_updated_time.setVisibility(View.VISIBLE);
            updated_time.setText(DateUtil.longToFormat(this.getItem(position).getUpdated_time(), "yyyy.MM.dd"));
        } else {
            view_updated_time.setVisibility(View.GONE);
        }

        created_time.setText(DateUtil.longToFormat(this.getItem(position).getCreated_time(), "yyyy.MM.dd"));

        // Status codes S, P and D map to the waiting, approved and rejected labels. Any other code
        // leaves the text a recycled view last showed.
        if("S".equals(this.getItem(position).getCertificate_st())) {
            certificate_st.setText("대기");
        }else if("P".equals(this.getItem(position).getCertificate_st())) {
            certificate_st.setText("승인");
        }else if("D".equals(this.getItem(position).getCertificate_st())) {
            certificate_st.setText("거절");
        }

        view.findViewById(R.id.view_more).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                String[] dialogItems = null;

                // Offers only the two statuses the request is not currently in. For example, an
                // approved (P) request gets reject and waiting.
                if("S".equals(getItem(position).getCertificate_st())) {
                    dialogItems = new String[]{"승인", "거절"};
                }else if("P".equals(getItem(position).getCertificate_st())) {
                    dialogItems = new String[]{"거절", "대기"};
                }else if("D".equals(getItem(position).getCertificate_st())) {
                    dialogItems = new String[]{"승인", "대기"};
                }

                final String[] finalDialogItems = dialogItems;

                builder.setItems(dialogItems, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {

                        // The request object is built from scratch with only the id and the new
                        // status, plus a reject message further down. The displayed row is not
                        // sent.
                        final Certificate certificate = new Certificate();
                        certificate.setId(getItem(position).getId());
                        String msg = "";

                        // The picked label is mapped back to its status code, and msg keeps that
                        // label for the confirmation text.
                        if ("승인".equals(finalDialogItems[which])) {
                            certificate.setCertificate_st("P");
                            msg = "승인";
                        }else if("거절".equals(finalDialogItems[which])) {
                            certificate.setCertificate_st("D");
                            msg = "거절";
                        }else if("대기".equals(finalDialogItems[which])){
                            certificate.setCertificate_st("S");
                            msg = "대기";
                        }

                        AlertDialog.Builder alert = new AlertDialog.Builder(getContext());
                        alert.setMessage(msg + " 상태로 변경하시겠습니까?");

                        final EditText editText = new EditText(getContext());
                        editText.setHint("거절 메시지 입력");

                        // The message field is attached only when rejecting. For other choices it
                        // is created but never read.
                        if("거절".equals(finalDialogItems[which])){
                            alert.setView(editText);
                        }

                        final String finalMsg = msg;
                        alert.setPositiveButton("상태 변경", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                if ("거절".equals(finalMsg)) {

                                    String reject_msg = editText.getText().toString();
                                    certificate.setReject_msg(reject_msg);

                                }

                                // The task reports its outcome through onUpdateCertificateSt on
                                // this adapter.
                                new UpdateCertificateStTask(getContext(), certificate, CertificateManagementAdapter.this).execute();

                            }

                        });

                        alert.setNegativeButton("취소", null);
                        alert.show();
                    }

                });
                builder.show();
            }
        });

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goAdd(getItem(position));
            }
        });

        return view;
    }

    @Override
    public void onUpdateCertificateSt(RequestResult requestResult) {
        // Status "0" counts as success, and a null result is treated as failure. On success the
        // context is cast to CertificateManagementActivity to reload, so the adapter must be built
        // with that activity as its context.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(getContext(), "상태가 변경 되었습니다.");
            if (getContext() != null) {
                ((CertificateManagementActivity) getContext()).refresh();
            }
        } else {
            ToastUtil.show(getContext(), "상태 변경에 실패 하였습니다.");
        }
    }

    /**
     * Opens the certificate screen with the row's object and an admin flag. The host Activity
     * receives the outcome under the GO_CERTIFICATE request code.
     */
    private void goAdd(Certificate certificate) {
        Intent intent = new Intent(getContext(), CertificateActivity.class);
        intent.putExtra("item", certificate);
        intent.putExtra("isAdmin", true);
        ((Activity) getContext()).startActivityForResult(intent, StaticValues.GO_CERTIFICATE);
    }

    @Override
    public void OnDelCompleted(RequestResult requestResult) {

        // Status "0" means the delete succeeded. The host list is refreshed before the success
        // toast is shown.
        if ("0".equals(requestResult.get_STATUS())) {
            ((MemberManagementActivity)getContext()).refresh();
            ToastUtil.show(getContext(), getContext().getString(R.string.del_success_msg));
        } else {
            ToastUtil.show(getContext(), getContext().getString(R.string.del_fail_msg));
        }
    }

    public String getSearchText() {
        return searchText;
    }

    /**
     * Only triggers a redraw. getCount and getItem recompute the filter on every call, so no
     * filtered copy is kept.
     */
    public void setSearchText(String searchText) {
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    /**
     * Appends to the shared backing list and then redraws. The current search filter applies to
     * the new rows as well.
     */
    public void addAll(ArrayList<Certificate> list){
        this.items.addAll(list);
        notifyDataSetChanged();
    }



}
