/*
 * Screen for creating a store menu entry or for editing and deleting an existing one, with the
 * mode set by whether the "item" extra is present. In edit mode it fetches the current record by
 * id through GetStoreMenuTask, and onGetStoreMenu passes it to init to fill the form. A photo
 * picked through CropImageUtil comes back in onCropImage, which stores the file name as the image
 * view's tag and in upload_menu_img. The confirm action checks the fields and runs
 * AddStoreMenuTask or UpdateStoreMenuTask. Their callbacks set isEdit, which finish turns into
 * RESULT_OK for the calling screen.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddStoreMenuTask;
import com.evdezo.btalk.asyncTask.DelStoreMenuTask;
import com.evdezo.btalk.asyncTask.GetStoreMenuTask;
import com.evdezo.btalk.asyncTask.UpdateStoreMenuTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.model.StoreMenu;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CropImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.ToastUtil;

import java.util.ArrayList;

public class AddStoreMenuActivity extends AppCompatActivity implements View.OnClickListener, CropImageUtil.ICropImageListener, AddStoreMenuTask.IAddMenuStore, UpdateStoreMenuTask.IUpdateMenuStore, GetStoreMenuTask.IGetStoreMenu {
    private Context mContext;
    /**
     * This default is replaced in onCreate by the intent extra, so from then on a null value means
     * add mode.
     */
    private StoreMenu item = new StoreMenu();
    private User user;
    /**
     * Set only after a successful add or update, so leaving by the back arrow after an update
     * still reports RESULT_OK.
     */
    private boolean isEdit = false;
    private ImageLoader imageLoader;

    private MenuItem action_delete, action_confirm;

    // view Setting
    private View view_menu_img;
    private ImageView iv_menu_img;
    private EditText et_menu_nm, et_menu_content, et_menu_price, et_menu_point;

    private CropImageUtil cropImageUtil;
    /**
     * File name of a newly cropped photo, sent as the upload field. It is empty when no photo has
     * been picked or when the crop returned no bitmap.
     */
    private String upload_menu_img = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_store_menu);
        Intent intent = getIntent();
        user = (User) intent.getSerializableExtra("user");
        // A missing extra leaves item null, which selects the title, hides the delete action and
        // makes confirm add rather than update.
        item = (StoreMenu) intent.getSerializableExtra("item");
        mContext = this;
        cropImageUtil = new CropImageUtil(mContext, this);

        imageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
        imageLoader.setDefaultDrawable(R.drawable.noimage);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        view_menu_img = findViewById(R.id.view_menu_img);
        view_menu_img.setOnClickListener(this);
        iv_menu_img = (ImageView) findViewById(R.id.iv_menu_img);  // 사진

        et_menu_nm = (EditText) findViewById(R.id.et_menu_nm);  // 메뉴명
        et_menu_content = (EditText) findViewById(R.id.et_menu_content);  // 메뉴 설명
        et_menu_price = (EditText) findViewById(R.id.et_menu_price);  // 메뉴 가격
        et_menu_point = (EditText) findViewById(R.id.et_menu_point);  // 메뉴 포인트

        if (item == null) {
            setTitle("메뉴 " + getString(R.string.add));
        } else {
            setTitle("메뉴 " + getString(R.string.modify));
            getSupportActionBar().setSubtitle(item.getMenu_nm());
            // The passed object only supplies the id. The fields stay blank until the server copy
            // arrives in onGetStoreMenu.
            refresh();
        }

    }

    @Override
    public void onGetStoreMenu(ArrayList<StoreMenu> result) {
        // A null or empty result leaves the form blank and keeps the item that came from the
        // intent.
        if (result != null && result.size() > 0) {
            StoreMenu s = result.get(0);
            init(s);
        }
    }


    public void refresh() {
        // Only the id is set, so it serves as the lookup key for the fetch.
        StoreMenu store = new StoreMenu();
        store.setId(item.getId());
        new GetStoreMenuTask(mContext, store, this).execute();
    }

    // 뷰 에 값 넣어주기;
    public void init(StoreMenu row) {
        // Replacing item with the server copy means later update and delete calls use the fetched
        // id and image name.
        this.item = row;
        // The base_url string resource is used as a format, with "/" plus the stored image name
        // inserted as its argument.
        imageLoader.DisplayImage(mContext.getString(R.string.base_url, "/" + row.getMenu_img()) , iv_menu_img);
        et_menu_nm.setText(row.getMenu_nm());
        et_menu_content.setText(row.getMenu_content());
        et_menu_price.setText(String.valueOf(row.getMenu_price()));
        et_menu_point.setText(String.valueOf(row.getMenu_point()));
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {  // 상단 메뉴바 클릭 이벤트
        switch (item.getItemId()) {
            case android.R.id.home:  // 뒤로 가기;
                finish();
                break;
            case R.id.action_confirm:  // 확인
                String menu_img = null;
                // The tag holds the last cropped file name, or "" after a crop that returned no
                // bitmap.
                if (iv_menu_img.getTag() != null)
                    menu_img = iv_menu_img.getTag().toString();
                // With no new upload in edit mode, the stored image name is used instead of the
                // tag. This lets an edit pass the check without picking a new photo.
                if (upload_menu_img.equals("") && this.item != null) {
                    menu_img = this.item.getMenu_img();
                }
                // For example, in add mode with no crop the tag is null and menu_img stays null,
                // so a toast is shown and true consumes the click without sending anything.
                if(menu_img == null || menu_img.equals("")){
                    ToastUtil.show(mContext, "메뉴사진을 선택 해주세요.");
                    return true;
                }
                String menu_nm = et_menu_nm.getText().toString();
                if("".equals(menu_nm.trim())){// 메뉴명을 입력 안했을 경우
                    et_menu_nm.requestFocus();
                    ToastUtil.show(mContext, "메뉴명을 입력 해주세요.");
                    return true;
                }
                // The description is not checked, so it may be empty.
                String menu_content = et_menu_content.getText().toString();
                String menu_price = et_menu_price.getText().toString();
                if("".equals(menu_price.trim())){// 가격을 입력 안했을 경우
                    et_menu_price.requestFocus();
                    ToastUtil.show(mContext, "가격을 입력 해주세요.");
                    return true;
                }
                String menu_point = et_menu_point.getText().toString();
                if("".equals(menu_point.trim())){// 포인트를 입력 안했을 경우
                    et_menu_point.requestFocus();
                    ToastUtil.show(mContext, "포인트를 입력 해주세요.");
                    return true;
                }
                StoreMenu store = new StoreMenu();
                store.setMenu_img(menu_img);
                store.setMenu_nm(menu_nm);
                store.setMenu_content(menu_content);
                store.setMenu_price(Integer.valueOf(menu_price));
                store.setMenu_point(Integer.valueOf(menu_point));
                // When no new photo was chosen this is "", while menu_img still carries the
                // existing name.
                store.setUpload_menu_img(upload_menu_img);
                // A new record is tied to the signed-in user's id. An existing one is updated by
                // the loaded record's id.
                if (this.item == null) {
                    store.setUser_id(user.getId());
                    new AddStoreMenuTask(mContext, store, this).execute();
                } else {
                    store.setId(this.item.getId());
                    new UpdateStoreMenuTask(mContext, store, this).execute();
                }
                break;

            case R.id.action_delete:  // 삭제
                AlertDialog.Builder delAd = new AlertDialog.Builder(mContext);
                delAd.setMessage(R.string.del_q);
                delAd.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // No listener is passed, so on success the task itself sets RESULT_OK
                        // and finishes this screen.
                        new DelStoreMenuTask(mContext, AddStoreMenuActivity.this.item, null).execute();
                    }
                });
                delAd.setNegativeButton(R.string.cancel, null);
                delAd.show();
                break;
        }
        // Handled cases break to this call rather than returning true themselves.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onAddMenuStore(RequestResult result, StoreMenu item) {
        // A status of "0" is treated as success, and a null result as failure.
        if (result != null && "0".equals(result.get_STATUS())) {// 메뉴 등록 성공시
            // Setting isEdit before finish makes the overridden finish set RESULT_OK as well.
            isEdit = true;
            ToastUtil.show(mContext, getString(R.string.add_success_msg));
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtil.show(mContext, getString(R.string.add_fail_msg));
        }
    }

    @Override
    public void onUpdateMenuStore(RequestResult result, StoreMenu item) {
        // After an update the screen stays open for more edits. The result reaches the caller only
        // when finish runs.
        if (result != null && "0".equals(result.get_STATUS())) {
            isEdit = true;
            ToastUtil.show(mContext, getString(R.string.update_success_msg));
        } else {
            ToastUtil.show(mContext, getString(R.string.update_fail_msg));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_admin_add, menu);
        action_delete = menu.findItem(R.id.action_delete);
        action_confirm = menu.findItem(R.id.action_confirm);
        // The item tested here comes from the intent, since onCreate has already run. init only
        // ever replaces it with a non-null record, so delete stays visible in edit mode.
        if (item == null) {
            action_delete.setVisible(false);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.view_menu_img:  // 메뉴 사진
                cropImageUtil.showPhotoOneDialog();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded to the crop helper, which calls onCropImage when it has
        // produced an image.
        cropImageUtil.activityResult(0, requestCode, resultCode, data);
    }

    @Override
    public void onCropImage(String saveFileName, Bitmap bitmap) {
        // A null bitmap clears the preview and resets both the tag and upload_menu_img to "".
        // Confirm then rejects it in add mode but falls back to the stored image in edit mode.
        if (bitmap != null) {
            iv_menu_img.setImageBitmap(bitmap);
            iv_menu_img.setTag(saveFileName);
            upload_menu_img = saveFileName;
        } else {
            iv_menu_img.setImageBitmap(null);
            iv_menu_img.setTag("");
            upload_menu_img = "";
        }

    }

    @Override
    public void finish() {
        // isEdit becomes true only in the add and update success callbacks, so a cancelled screen
        // returns without setting a result here.
        if (isEdit)
            setResult(RESULT_OK);
        super.finish();
    }
}
