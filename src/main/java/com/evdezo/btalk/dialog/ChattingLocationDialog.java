/*
 * Shows a dialog for choosing, adding or leaving a chat region derived from the device's last
 * known location. The location and address are resolved either in the two-argument constructor or,
 * when the no-argument constructor left context null, in onCreateView. onCreateView then sets
 * isFirstIn from MainApplication.mUser and calls refreshChattingLocation. That method sends a
 * GetChattingLocationTask, and its callback merges the server's rows into the address-derived list
 * and binds it to a SelectChattingLocationAdapter. Picking a row, adding a region or exiting
 * starts a task, and on success the callbacks relaunch LogoActivity and finish the host, so
 * context must be an Activity.
 */
package com.evdezo.btalk.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evdezo.btalk.LogoActivity;
import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.adapter.SelectChattingLocationAdapter;
import com.evdezo.btalk.asyncTask.AddChattingLocationTask;
import com.evdezo.btalk.asyncTask.ChangeChattingLocationTask;
import com.evdezo.btalk.asyncTask.ExitChattingLocationMainFlByUserIdTask;
import com.evdezo.btalk.asyncTask.GetChattingLocationTask;
import com.evdezo.btalk.asyncTask.GetMyChattingLocationTask;
import com.evdezo.btalk.model.ChattingLocation;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.CustomUtil;
import com.evdezo.btalk.myUtils.GpsUtil;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class ChattingLocationDialog extends DialogFragment implements View.OnClickListener, GetChattingLocationTask.IGetChattingLocation, ChangeChattingLocationTask.IChangeChattingLocation,
        AddChattingLocationTask.IAddChattingLocation, ExitChattingLocationMainFlByUserIdTask.IUpdateChattingLocationMainFlByUserId,
        GetMyChattingLocationTask.IGetMyChattingLocation, SelectChattingLocationAdapter.ISelectChattingLocation {

    private TextView tv_title;
    private ListView list;
    private Button btn_add;
    private Button btn_cancel;
    private Button btn_exit;
    private Context context;
    /**
     * Last known fix from GpsUtil; it stays null when no fix is available, and then address stays
     * null too.
     */
    private Location currentLocation;
    /**
     * Every region list in this dialog is built from this address, so a null address means no
     * regions can be offered.
     */
    private Address address = null;
    private IChattingLocation iChattingLocation;
    /**
     * Set only by the fetch callbacks; btn_add reads it to skip regions already listed, and it
     * stays null until the first fetch returns.
     */
    private ArrayAdapter<ChattingLocation> adapter;
    /**
     * True when the user has no chatting location id above zero. It chooses between "entered" and
     * "changed" toast wording, hides the exit button and is passed to the adapter.
     */
    private boolean isFirstIn = false;

    /**
     * Leaves context null, so onCreateView resolves the context and location from getActivity.
     */
    public ChattingLocationDialog() {
    }

    /**
     * Resolves the location and address eagerly. If no address can be built, it shows a blocking
     * alert whose confirm button finishes the activity cast from context.
     */
    public ChattingLocationDialog(Context context, IChattingLocation iChattingLocation) {
        this.context = context;
        this.iChattingLocation = iChattingLocation;

        this.currentLocation = GpsUtil.getLastKnownLocation(context);
        if (currentLocation != null) {
            address = GpsUtil.getAddress(context, currentLocation.getLatitude(), currentLocation.getLongitude());
        }

        if (address == null) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("위치정보를 받아 올 수 없습니다.\n\n위치 설정을 한 후 다시 앱을 시작해주세요.");

            // 예 버튼에 대한 이벤트 처리.
            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
            // Not cancelable, so the only way out of the alert is the confirm button, which
            // finishes the activity.
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * The arguments bundle is empty; context stays null until onCreateView fills it.
     */
    public static ChattingLocationDialog newInstance() {
        ChattingLocationDialog chattingLocationDialog = new ChattingLocationDialog();
        Bundle bundle = new Bundle();
        chattingLocationDialog.setArguments(bundle);
        return chattingLocationDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Window features must be requested before the dialog's content view is installed, which
        // happens after onCreateView returns.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Context is null only when the no-argument constructor was used; the location lookup is
        // then repeated here against the host activity.
        if (context == null) {
            context = getActivity();
            currentLocation = GpsUtil.getLastKnownLocation(context);
            if (currentLocation != null) {
                address = GpsUtil.getAddress(context, currentLocation.getLatitude(), currentLocation.getLongitude());
            }
        }
        View view = inflater.inflate(R.layout.dialog_chatting_location, container, false);

        list = (ListView) view.findViewById(android.R.id.list);

        tv_title = (TextView) view.findViewById(R.id.tv_title);

        btn_add = (Button) view.findViewById(R.id.btn_add);
        btn_add.setOnClickListener(this);

        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(this);

        btn_exit = (Button) view.findViewById(R.id.btn_exit);
        btn_exit.setOnClickListener(this);

        tv_title.setText("채팅 지역 선택");

        // A user whose chattinglocation_id is above zero is already in a region and may exit. A
        // null user or an id of 0 or below is treated as a first entry with no exit button.
        if (MainApplication.mUser != null && MainApplication.mUser.getChattinglocation_id() > 0) {
            isFirstIn = false;
            btn_exit.setVisibility(View.VISIBLE);
        } else {
            isFirstIn = true;
            btn_exit.setVisibility(View.GONE);
        }

        // The region list is fetched only when an address exists; otherwise the user gets a
        // blocking alert that finishes the activity.
        if (address != null) {
            refreshChattingLocation();
        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("현재 위치에서 채팅 가능한 지역이 없습니다.\n\n다른 지역에서 앱을 시작해주세요.");

            // 예 버튼에 대한 이벤트 처리.
            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_add:
                // Offers only regions from the current address whose full_nm is not already shown
                // in the adapter. For example, if the address yields three regions and the adapter
                // lists two of them by full_nm, the picker shows just the third.
                final ArrayList<ChattingLocation> currentChattingLocationList = CustomUtil.addressToChattingLocationList(address);

                final ArrayList<ChattingLocation> itemList = new ArrayList<>();

                ArrayList<ChattingLocation> checkList = new ArrayList<>();
                // Before the first fetch returns, the adapter is null, checkList stays empty and
                // every current region is offered.
                if (adapter != null && adapter.getCount() > 0) {
                    for (int i = 0; i < adapter.getCount(); i++) {
                        ChattingLocation item = adapter.getItem(i);
                        checkList.add(item);
                    }
                }
                for (int i = 0; i < currentChattingLocationList.size(); i++) {
                    ChattingLocation currentItem = currentChattingLocationList.get(i);

                    boolean isIn = false;
                    for (int k = 0; k < checkList.size(); k++) {
                        ChattingLocation checkItem = checkList.get(k);

                        if (currentItem.getFull_nm().equals(checkItem.getFull_nm())) {
                            isIn = true;
                            break;
                        }
                    }

                    if ( !isIn ) {
                        itemList.add(currentItem);
                    }
                }

                // With nothing left to add, a toast is shown and no picker opens.
                if (itemList.size() == 0) {
                    ToastUtil.show(context, "현재 위치에서 추가 가능한 채팅 지역이 없습니다.");
                    return;
                }

                AlertDialog.Builder alert = new AlertDialog.Builder(context);

                // Labels are built in itemList order, so the index the picker reports maps
                // straight back to itemList.
                String[] items = new String[itemList.size()];
                for (int i = 0; i < itemList.size(); i++) {
                    items[i] = itemList.get(i).getFull_nm();
                }

                alert.setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        ChattingLocation item = itemList.get(i);
                        // The add request's result arrives in onAddChattingLocation.
                        new AddChattingLocationTask(context, item, ChattingLocationDialog.this).execute();
                    }
                });
                alert.setNegativeButton("취소", null);
                alert.show();

                break;

            case R.id.btn_exit:
                // The exit request's result arrives in onUpdateChattingLocationMainFlByUserId.
                new ExitChattingLocationMainFlByUserIdTask(context, ChattingLocationDialog.this).execute();

                break;

            case R.id.btn_cancel:
                dismiss();
                break;
        }
    }

    @Override
    public void onSelectChattingLocation(final ChattingLocation item) {
        if (MainApplication.mUser == null) {
            return;
        }

        if (MainApplication.mUser.getFull_nm() != null && MainApplication.mUser.getFull_nm().equals(item.getFull_nm())) {
            ToastUtil.show(context, "현재 채팅 지역 입니다.");
            return;
        }

        new AddChattingLocationTask(context, item, this).execute();
    }

    @Override
    public void onChangeChattingLocation(RequestResult requestResult) {
        // Status "0" counts as success, and a null result counts as failure. On success it starts
        // LogoActivity and finishes the current activity so the app restarts from there.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            if (isFirstIn) {
                ToastUtil.show(context, "입장 하였습니다.");
            } else {
                ToastUtil.show(context, "채팅 지역이 변경 되었습니다.");
            }

            Intent intent = new Intent(context, LogoActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();

        } else {
            if (isFirstIn) {
                ToastUtil.show(context, "입장에 실패 하였습니다.");
            } else {
                ToastUtil.show(context, "채팅 지역 변경에 실패 하였습니다.");
            }
        }
    }

    @Override
    public void onAddChattingLocation(RequestResult requestResult) {
        // Same as the change callback, but it adds FLAG_ACTIVITY_CLEAR_TOP, so an existing
        // LogoActivity in the task has the activities above it cleared.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {

            if (isFirstIn) {
                ToastUtil.show(context, "입장 하였습니다.");
            } else {
                ToastUtil.show(context, "채팅 지역이 변경 되었습니다.");
            }

            Intent intent = new Intent(context, LogoActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
            ((Activity)context).finish();

        } else {
            if (isFirstIn) {
                ToastUtil.show(context, "입장에 실패 하였습니다.");
            } else {
                ToastUtil.show(context, "채팅 지역 변경에 실패 하였습니다.");
            }
        }
    }

    @Override
    public void onUpdateChattingLocationMainFlByUserId(RequestResult requestResult) {
        // Status "0" means the user left the region; the app then restarts at LogoActivity, and
        // any other result only shows a failure toast.
        if (requestResult != null && "0".equals(requestResult.get_STATUS())) {
            ToastUtil.show(context, "현재 지역에서 퇴장 하였습니다.");
            Intent intent = new Intent(context, LogoActivity.class);
            context.startActivity(intent);
            ((Activity)context).finish();

        } else {
            ToastUtil.show(context, "현재 지역에서 퇴장에 실패 하였습니다.");
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        getDialog();
    }

    public interface IChattingLocation {
        void onChattingLocation(ChattingLocation item);
    }

    /**
     * Uses the last entry of the address-derived list as the region key. If the list is null or
     * empty, full_nm_locate is left unset and the request is still sent.
     */
    public void refreshMyChattingLocation() {
        ChattingLocation item = new ChattingLocation();
        ArrayList<ChattingLocation> addressList = CustomUtil.addressToChattingLocationList(address);

        String regionKey = null;
        if (addressList != null && addressList.size() > 0) {
            regionKey = addressList.get(addressList.size()-1).getFull_nm();
        }

        if (regionKey != null) {
            item.setFull_nm_locate(regionKey);
        }
        new GetMyChattingLocationTask(context, item, this).execute();
    }

    /**
     * Resets every address region to join_fl "N" and unchecked, then marks as joined, with
     * updated_time copied, each region whose full_nm matches a response row. After that it checks
     * the first region matching the user's current full_nm. A null or empty address list leads to
     * the blocking alert.
     */
    @Override
    public void onGetMyChattingLocation(ArrayList<ChattingLocation> responseList) {
        // 1. 먼저 현재 지역을 리스트로 만든다.
        ArrayList<ChattingLocation> addressList = CustomUtil.addressToChattingLocationList(address);
        if (addressList != null && addressList.size() > 0) {
            // 2. 가입 여부를 체크한다.
            for (int i = 0; i < addressList.size(); i++) {
                ChattingLocation addressItem = addressList.get(i);
                addressItem.setJoin_fl("N");
                addressList.get(i).setCheck(false);
                // A null responseList fails the loop condition at once, so every region stays
                // unjoined.
                for (int k = 0; responseList != null && k < responseList.size(); k++) {
                    ChattingLocation responseItem = responseList.get(k);
                    if (addressItem.getFull_nm().equals(responseItem.getFull_nm())) {
                        addressItem.setJoin_fl("Y");
                        addressItem.setUpdated_time(responseItem.getUpdated_time());
                        break;
                    }
                }
            }

            // 3. 현재 채팅 지역을 체크 한다.
            if (MainApplication.mUser != null && MainApplication.mUser.getFull_nm() != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i).getFull_nm().equals(MainApplication.mUser.getFull_nm())) {
                        addressList.get(i).setCheck(true);
                        break;
                    }
                }
            }

            // A new adapter replaces the old one on each refresh; btn_add later reads whichever
            // adapter is current.
            adapter = new SelectChattingLocationAdapter(context, addressList, isFirstIn, ChattingLocationDialog.this);
            list.setAdapter(adapter);

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("현재 위치에서 채팅 가능한 지역이 없습니다.\n\n다른 지역에서 앱을 시작해주세요.");

            // 예 버튼에 대한 이벤트 처리.
            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    /**
     * Builds the region key the same way as refreshMyChattingLocation, but its result goes to
     * onGetChattingLocation, which also carries member counts.
     */
    public void refreshChattingLocation() {
        ChattingLocation item = new ChattingLocation();
        ArrayList<ChattingLocation> addressList = CustomUtil.addressToChattingLocationList(address);

        String regionKey = null;
        if (addressList != null && addressList.size() > 0) {
            regionKey = addressList.get(addressList.size()-1).getFull_nm();
        }

        if (regionKey != null) {
            item.setFull_nm_locate(regionKey);
        }
        new GetChattingLocationTask(context, item, this).execute();
    }

    /**
     * Same merge as onGetMyChattingLocation, except that a name match marks the region joined only
     * when the response row has a non-null main_fl, while the counts are copied on any name match.
     */
    @Override
    public void onGetChattingLocation(ArrayList<ChattingLocation> responseList) {
        // 1. 먼저 현재 지역을 리스트로 만든다.
        ArrayList<ChattingLocation> addressList = CustomUtil.addressToChattingLocationList(address);
        if (addressList != null && addressList.size() > 0) {
            // 2. 가입 여부를 체크한다.
            for (int i = 0; i < addressList.size(); i++) {
                ChattingLocation addressItem = addressList.get(i);
                addressItem.setJoin_fl("N");
                addressList.get(i).setCheck(false);
                for (int k = 0; responseList != null && k < responseList.size(); k++) {
                    ChattingLocation responseItem = responseList.get(k);
                    if (addressItem.getFull_nm().equals(responseItem.getFull_nm())) {
                        // Rows without main_fl still provide counts but leave join_fl at "N".
                        if (responseItem.getMain_fl() != null) {
                            addressItem.setJoin_fl("Y");
                            addressItem.setUpdated_time(responseItem.getUpdated_time());
                        }

                        // The three counts come from the first matching response row only, because
                        // of the break.
                        addressItem.setMain_cnt(responseItem.getMain_cnt());
                        addressItem.setTotal_cnt(responseItem.getTotal_cnt());
                        addressItem.setLocation_cnt(responseItem.getLocation_cnt());
                        break;
                    }
                }
            }

            // 3. 현재 채팅 지역을 체크 한다.
            if (MainApplication.mUser != null && MainApplication.mUser.getFull_nm() != null) {
                for (int i = 0; i < addressList.size(); i++) {
                    if (addressList.get(i).getFull_nm().equals(MainApplication.mUser.getFull_nm())) {
                        addressList.get(i).setCheck(true);
                        break;
                    }
                }
            }

            adapter = new SelectChattingLocationAdapter(context, addressList, isFirstIn, ChattingLocationDialog.this);
            list.setAdapter(adapter);

        } else {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setMessage("현재 위치에서 채팅 가능한 지역이 없습니다.\n\n다른 지역에서 앱을 시작해주세요.");

            // 예 버튼에 대한 이벤트 처리.
            alertDialog.setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    ((Activity) context).finish();
                }
            });
            alertDialog.setCancelable(false);
            alertDialog.show();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        // Passes the dismissal on to the host activity when it listens for dismissals, so the host
        // can react to the dialog closing.
        final FragmentActivity activity = getActivity();
        if (activity instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
        }
    }
}
