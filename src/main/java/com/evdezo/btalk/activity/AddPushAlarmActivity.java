/*
 * Builds a push alarm from form input (category, title, message, popup flag, one attachment, and
 * targets: receivers, beacons and locations with a radius) and sends it through AddPushAlarmTask,
 * or through UpdatePushAlarmTask when an existing PushAlarm arrives in the "item" extra. Chosen
 * targets are kept as lists in the tags of their selection buttons. Those lists are filled either
 * from picker activity results or, when editing, from three list tasks that report back through
 * the listener callbacks. The attachment lives in view tags and visibility, and clearAttachment
 * runs before each new pick. At send time the visible panel decides msg_type and which path is
 * uploaded, while the keep flags on the edited alarm tell the server whether its existing
 * attachment stays.
 */
package com.evdezo.btalk.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evdezo.btalk.R;
import com.evdezo.btalk.asyncTask.AddPushAlarmTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmBeaconListTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmLocationListTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmUserListTask;
import com.evdezo.btalk.asyncTask.UpdatePushAlarmTask;
import com.evdezo.btalk.fedorvlasov.lazylist.ImageLoader;
import com.evdezo.btalk.model.Beacon;
import com.evdezo.btalk.model.Emoticon;
import com.evdezo.btalk.model.Location;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.User;
import com.evdezo.btalk.myUtils.CropImageUtil;
import com.evdezo.btalk.myUtils.EmoticonUtil;
import com.evdezo.btalk.myUtils.FileUtil;
import com.evdezo.btalk.myUtils.ImageUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.pagerAdapter.EmoticonPagerAdapter;
import com.evdezo.btalk.utils.Converter;
import com.evdezo.btalk.utils.LogUtil;
import com.evdezo.btalk.utils.ScreenUtil;
import com.evdezo.btalk.utils.ToastUtil;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;

/**
 * Serves as click listener, emoticon listener, crop callback and callback for the three
 * target-list tasks, so every picker, crop and network result returns to this one instance and its
 * views.
 */
public class AddPushAlarmActivity extends AppCompatActivity implements View.OnClickListener, EmoticonPagerAdapter.OnEmoticonListener, CropImageUtil.ICropImageListener, GetPushAlarmUserListTask.IGetPushAlarmUserListListener, GetPushAlarmBeaconListTask.IGetPushAlarmBeaconListListener, GetPushAlarmLocationListTask.IGetPushAlarmLocationListListener{
	private Context mContext;

	private View root;

	private RadioGroup rg_category_type;
	private EditText et_title;
	private EditText et_msg;
	private Button btn_attachment;
	private Button btn_select_location;
	private CheckBox cb_popup_fl;
	private CirclePageIndicator indicator_emoticon;
	private Button btn_select_receiver;
	private Button btn_select_beacon;

	// view image
	private View view_image;
	private ImageView iv_image;
	private ImageView iv_video_play;
	private Button btn_del_image;
	// view location
	private View view_location;
	private ImageView iv_location;
	private Button btn_del_location;
	// view file
	private View view_file;
	private ImageView iv_file;
	private TextView tv_file_nm;
	private TextView tv_file_size;
	private Button btn_del_file;

	private ImageLoader silentImageLoader;
	private EmoticonUtil emoticonUtil;

	private CropImageUtil cropImageUtil;
	/**
	 * Path lists handed to the add or update task; a send replaces all three with fresh lists, and
	 * the gallery and camera branches clear imagePath before a new pick.
	 */
	private ArrayList<String> imagePath = new ArrayList<String>();
	private ArrayList<String> videoThumbnailPath = new ArrayList<String>();
	private ArrayList<String> videoPath = new ArrayList<String>();

	/**
	 * Overwritten in onCreate by the "item" extra, so it is null when adding and holds the alarm
	 * being edited otherwise; that null check chooses between add and update behaviour throughout.
	 */
	private PushAlarm item = new PushAlarm();

	private EditText et_radius;
	/**
	 * Visible only while at least one location is selected (see setLocation), and getAddPushAlarm
	 * demands a radius only while it is visible.
	 */
	private View view_radius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_push_alarm);
		mContext = this;
		cropImageUtil = new CropImageUtil(mContext, this);
		silentImageLoader = new ImageLoader(mContext, StaticValues.ImageType.Src);
		silentImageLoader.setResize(true);
		emoticonUtil = new EmoticonUtil(mContext);
		// getSerializableExtra returns null when the extra is absent, which puts the screen in add
		// mode.
		item = (PushAlarm) getIntent().getSerializableExtra("item");

		setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		root = findViewById(R.id.root);
		btn_select_receiver = (Button) findViewById(R.id.btn_select_receiver);
		btn_select_receiver.setOnClickListener(this);
		rg_category_type = (RadioGroup) findViewById(R.id.rg_category_type);
		et_title = (EditText) findViewById(R.id.et_title);
		et_msg = (EditText) findViewById(R.id.et_msg);
		et_radius = (EditText) findViewById(R.id.et_radius);
		view_radius = findViewById(R.id.view_radius);
		btn_attachment = (Button) findViewById(R.id.btn_attachment);
		btn_attachment.setOnClickListener(this);
		btn_select_location = (Button) findViewById(R.id.btn_select_location);
		btn_select_location.setOnClickListener(this);
		cb_popup_fl = (CheckBox) findViewById(R.id.cb_popup_fl);
		indicator_emoticon = (CirclePageIndicator) findViewById(R.id.indicator_emoticon);
		ViewPager vp_emoticon = (ViewPager) findViewById(R.id.vp_emoticon);
		vp_emoticon.setAdapter(new EmoticonPagerAdapter(mContext, emoticonUtil.getEmoticonList(), this));
		indicator_emoticon.setViewPager(vp_emoticon);

		view_image = findViewById(R.id.view_image);
		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_video_play = (ImageView) findViewById(R.id.iv_video_play);
		btn_del_image = (Button) findViewById(R.id.btn_del_image);
		btn_del_image.setOnClickListener(this);
		view_location = findViewById(R.id.view_location);
		iv_location = (ImageView) findViewById(R.id.iv_location);
		btn_del_location = (Button) findViewById(R.id.btn_del_location);
		btn_del_location.setOnClickListener(this);
		view_file = findViewById(R.id.view_file);
		iv_file = (ImageView) findViewById(R.id.iv_file);
		tv_file_nm = (TextView) findViewById(R.id.tv_file_nm);
		tv_file_size = (TextView) findViewById(R.id.tv_file_size);
		btn_del_file = (Button) findViewById(R.id.btn_del_file);
		btn_del_file.setOnClickListener(this);
		btn_select_beacon = (Button) findViewById(R.id.btn_select_beacon);
		btn_select_beacon.setOnClickListener(this);

		if (item == null) {
			setTitle(R.string.add_push_alarm);
		} else {
			setTitle(R.string.modify_push_alarm);
			et_msg.setText(item.getMsg());
			et_title.setText(item.getTitle());
			// The radius is a double, so String.valueOf gives text such as "50.0"; the regex
			// strips a trailing ".0" to show "50", while "12.5" is left as is.
			et_radius.setText(String.valueOf(item.getRadius()).replaceAll("\\.0$", ""));
			cb_popup_fl.setChecked("Y".equals(item.getPopup_fl()));
			// Radio ids are indexed by category_type minus one, so category 3 checks
			// rb_category_type_3; values outside 1 to 5 leave the group unchecked.
			int[] categoryButtons = {R.id.rb_category_type_1, R.id.rb_category_type_2, R.id.rb_category_type_3, R.id.rb_category_type_4, R.id.rb_category_type_5};
			if (item.getCategory_type() >= 1 && item.getCategory_type() <= 5)
				rg_category_type.check(categoryButtons[item.getCategory_type() - 1]);
			// Each refresh starts an asynchronous task keyed by the alarm id; results fill the
			// buttons later through the onGetPushAlarm callbacks.
			refreshReceiver();
			refreshBeacon();
			refreshLocation();
			if (item.getMsg_type() == 2) { // image
				// Keep flags start as "Y" so an untouched attachment is preserved on update;
				// picking a new attachment or deleting one sets them to "N".
				item.setKeep_image_fl("Y"); // default
				if (item.getAttachment() != null && !"".equals(item.getAttachment())) {
					view_image.setVisibility(View.VISIBLE);
					silentImageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getAttachment()), iv_image);
				}
			} else if (item.getMsg_type() == 3) { // file
				item.setKeep_file_fl("Y"); // default
				// Extension is the text after the last dot; with no dot lastIndexOf returns -1, so
				// the whole name is used.
				String fileExt = item.getAttachment_nm().substring(item.getAttachment_nm().lastIndexOf(".") + 1);
				iv_file.setImageDrawable(FileUtil.getFileExtensionDrawable(mContext, fileExt));
				tv_file_nm.setText(item.getAttachment_nm());
				// Shows the raw size number without unit formatting.
				tv_file_size.setText(String.valueOf(item.getAttachment_size()));
				view_file.setVisibility(View.VISIBLE);
			} else if (item.getMsg_type() == 6) { // video
				item.setKeep_video_fl("Y"); // default
				// The video panel and play icon are shown without a thumbnail, and the play icon
				// tag stays null, so a send relies on keep_video_fl to keep the server video.
				view_image.setVisibility(View.VISIBLE);
				iv_video_play.setVisibility(View.VISIBLE);
			} else if (item.getMsg_type() == 4) { // map
				item.setKeep_map_fl("Y"); // default
				// The map preview image is loaded from the server path stored in the attachment
				// field.
				silentImageLoader.DisplayImage(getString(R.string.base_url, "/" + item.getAttachment()), iv_location);
				view_location.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Loads the alarm's saved receivers; requires item to be non-null because it reads
	 * item.getId().
	 */
	public void refreshReceiver() {
		GetPushAlarmUserListTask task = new GetPushAlarmUserListTask(mContext, item.getId(), this);
		task.execute();
	}

	/**
	 * Loads the alarm's saved beacons for the beacon button; same non-null item requirement.
	 */
	public void refreshBeacon() {
		GetPushAlarmBeaconListTask task = new GetPushAlarmBeaconListTask(mContext, item.getId(), this);
		task.execute();
	}

	/**
	 * Loads the alarm's saved sensing locations; same non-null item requirement.
	 */
	public void refreshLocation() {
		GetPushAlarmLocationListTask task = new GetPushAlarmLocationListTask(mContext, item.getId(), this);
		task.execute();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		case R.id.action_send:
		case R.id.action_test_send:
			// The test action passes true, which lets getAddPushAlarm accept an alarm with no
			// receiver, beacon or location.
			PushAlarm addPushAlarm = getAddPushAlarm(item.getItemId() == R.id.action_test_send);
			// A null alarm means validation failed and a toast has already been shown.
			if (addPushAlarm == null)
				return false;
			ArrayList<String> filePath = new ArrayList<String>();
			// Fresh lists so paths from an earlier send on this screen are not uploaded again.
			imagePath = new ArrayList<String>();
			videoPath = new ArrayList<String>();
			videoThumbnailPath = new ArrayList<String>();
			ArrayList<Location> locationList = new ArrayList<Location>();
			// Image is checked only when the play icon is gone, because video also uses
			// view_image; order is image, video, file, location, and otherwise plain text.
			if (view_image.getVisibility() == View.VISIBLE && iv_video_play.getVisibility() == View.GONE) {
				// An image panel counts only if a new crop is tagged or, when editing, the server
				// image is kept; a kept image sends type 2 with an empty path list.
				if (view_image.getTag() == null && (this.item != null && this.item.getKeep_image_fl().equals("Y")) == false) {
					// nothing to attach
				} else {
					if (view_image.getTag() != null)
						imagePath.add(view_image.getTag().toString());
					addPushAlarm.setMsg_type(2); // image
				}
			} else if (iv_video_play.getVisibility() == View.VISIBLE) {
				// For video the play icon tag holds the video path and the iv_image tag holds the
				// stored thumbnail path, each uploaded separately.
				if (iv_video_play.getTag() == null && (this.item != null && this.item.getKeep_video_fl().equals("Y")) == false) {
					// nothing to attach
				} else {
					if (iv_video_play.getTag() != null)
						videoPath.add(iv_video_play.getTag().toString());
					if (iv_image.getTag() != null)
						videoThumbnailPath.add(iv_image.getTag().toString());
					addPushAlarm.setMsg_type(6); // video
				}
			} else if (view_file.getVisibility() == View.VISIBLE) {
				if (view_file.getTag() == null && (this.item != null && this.item.getKeep_file_fl().equals("Y")) == false) {
					// nothing to attach
				} else {
					if (view_file.getTag() != null)
						filePath.add(view_file.getTag().toString());
					addPushAlarm.setMsg_type(3); // file
				}
			} else if (view_location.getVisibility() == View.VISIBLE) {
				// The location tag holds a Location object rather than a path, so it goes into
				// locationList.
				if (view_location.getTag() == null && (this.item != null && this.item.getKeep_map_fl().equals("Y")) == false) {
					// nothing to attach
				} else {
					if (view_location.getTag() != null)
						locationList.add((Location) view_location.getTag());
					addPushAlarm.setMsg_type(4); // map
				}
			} else {
				// No attachment panel visible, so the alarm is text only.
				addPushAlarm.setMsg_type(1); // msg
			}
			if (this.item == null) {
				AddPushAlarmTask task = new AddPushAlarmTask(mContext, addPushAlarm, imagePath, filePath, locationList, videoPath, videoThumbnailPath);
				task.execute();
			} else {
				// Update carries the id and all four keep flags from the edited alarm so the
				// server knows which existing attachments to retain.
				addPushAlarm.setId(this.item.getId());
				addPushAlarm.setKeep_image_fl(this.item.getKeep_image_fl());
				addPushAlarm.setKeep_file_fl(this.item.getKeep_file_fl());
				addPushAlarm.setKeep_map_fl(this.item.getKeep_map_fl());
				addPushAlarm.setKeep_video_fl(this.item.getKeep_video_fl());
				UpdatePushAlarmTask task = new UpdatePushAlarmTask(mContext, addPushAlarm, imagePath, filePath, locationList, videoPath, videoThumbnailPath);
				task.execute();
			}
		}
		// Every item, including send, still falls through to the superclass handler.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads and validates the form, returning a new PushAlarm or null after a toast; category_type
	 * stays 0 when no radio button is checked.
	 */
	public PushAlarm getAddPushAlarm(boolean isTest) {
		int category_type = 0;
		if (rg_category_type.getCheckedRadioButtonId() == R.id.rb_category_type_1) {
			category_type = 1;
		} else if (rg_category_type.getCheckedRadioButtonId() == R.id.rb_category_type_2) {
			category_type = 2;
		} else if (rg_category_type.getCheckedRadioButtonId() == R.id.rb_category_type_3) {
			category_type = 3;
		} else if (rg_category_type.getCheckedRadioButtonId() == R.id.rb_category_type_4) {
			category_type = 4;
		} else if (rg_category_type.getCheckedRadioButtonId() == R.id.rb_category_type_5) {
			category_type = 5;
		}
		String radius = "";
		// Radius is required only while locations are selected; otherwise it stays empty and
		// becomes 0.0 below.
		if (view_radius.getVisibility() == View.VISIBLE) {
			radius = et_radius.getText().toString();
			if ("".equals(radius)) {
				ToastUtil.show(mContext, getString(R.string.input_radius_msg));
				return null;
			}
		}

		String title = et_title.getText().toString();
		if ("".equals(title)) {
			ToastUtil.show(mContext, getString(R.string.input_title_msg));
			return null;
		}
		String msg = et_msg.getText().toString();
		// Comma-joined receiver ids, or an empty string when none are selected.
		String receiver_ids = getUserIds(StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER);

		String beaconIds = getBeaconIds();
		String gsonLocationList = "";
		ArrayList<Location> locationList = getLocationList();
		if (locationList != null && locationList.size() > 0) {
			// Only fields carrying the Gson @Expose annotation are serialized; with no locations
			// the JSON stays an empty string.
			Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
			gsonLocationList = gson.toJson(locationList);
		}

		// A real send needs at least one of receivers, beacons or locations, while a test send
		// skips this check.
		if ("".equals(receiver_ids) && "".equals(beaconIds) && "".equals(gsonLocationList) && isTest == false) {
			ToastUtil.show(mContext, getString(R.string.select_receiver_or_beacon_or_location_msg));
			return null;
		}

		PushAlarm pushAlarm = new PushAlarm();
		pushAlarm.setCategory_type(category_type);
		pushAlarm.setSensingLocationJson(gsonLocationList);
		pushAlarm.setBeacon_ids(beaconIds);
		pushAlarm.setTitle(title);
		pushAlarm.setMsg(msg);
		pushAlarm.setReceiver_ids(receiver_ids);
		if (isTest) {
			pushAlarm.setTest_fl("Y");
		} else {
			pushAlarm.setTest_fl("N");
		}
		if (cb_popup_fl.isChecked()) {
			pushAlarm.setPopup_fl("Y");
		} else {
			pushAlarm.setPopup_fl("N");
		}

		if ("".equals(radius)) {
			pushAlarm.setRadius(0.0);
		} else {
			// Parses the trimmed-zero text shown earlier, so "50" becomes 50.0.
			pushAlarm.setRadius(Double.valueOf(radius));
		}
		return pushAlarm;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is
		// present.
		getMenuInflater().inflate(R.menu.menu_add_push_alarm, menu);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Each picker receives the current selection under "checkList" and returns its result
		// under the same key, handled in onActivityResult.
		switch (v.getId()) {
		case R.id.btn_select_receiver:
			Intent intent = new Intent(mContext, SelectFriendActivity.class);
			intent.putExtra("requestCode", StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER);
			intent.putExtra("checkList", getUserList(StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER));
			startActivityForResult(intent, StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER);
			break;
		case R.id.btn_select_beacon:
			Intent intent2 = new Intent(mContext, SelectBeaconActivity.class);
			intent2.putExtra("requestCode", StaticValues.GO_SELECT_BEACON);
			intent2.putExtra("checkList", getBeaconList());
			startActivityForResult(intent2, StaticValues.GO_SELECT_BEACON);
			break;
		case R.id.btn_select_location:
			Intent intent3 = new Intent(mContext, SelectLocationActivity.class);
			intent3.putExtra("requestCode", StaticValues.GO_SELECT_LOCATION);
			intent3.putExtra("checkList", getLocationList());
			startActivityForResult(intent3, StaticValues.GO_SELECT_LOCATION);
			break;
		case R.id.btn_attachment:
			// The dialog handler matches the chosen label against the resource strings instead of
			// the index, so the menu order can change without breaking it.
			final String[] menus = new String[5];
			menus[0] = getString(R.string.image);
			menus[1] = getString(R.string.take_picture);
			menus[2] = getString(R.string.file);
			menus[3] = getString(R.string.video);
			menus[4] = getString(R.string.map);
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setItems(menus, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (getString(R.string.image).equals(menus[which])) {
						imagePath.clear();
						// CropImageUtil receives the gallery or camera result through
						// onActivityResult and finally calls onCropImage.
						cropImageUtil.openGallery();
					} else if (getString(R.string.take_picture).equals(menus[which])) {
						imagePath.clear();
						cropImageUtil.takePicture();
					} else if (getString(R.string.file).equals(menus[which])) {
						// Both branches launch the same ACTION_GET_CONTENT chooser for application
						// types under GO_SELECT_FILE.
						if (Build.VERSION.SDK_INT >= 19) {
							// kitkat (4.4) and later
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("application/*");
							intent.setAction(Intent.ACTION_GET_CONTENT);
							startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
						} else {
							// Below kitkat (4.4)
							Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
							intent.setType("application/*");
							startActivityForResult(intent, StaticValues.GO_SELECT_FILE);
						}
					} else if(getString(R.string.video).equals(menus[which])) {
						// Up to API 19 an openable content chooser is used; above it, ACTION_PICK
						// on external video media.
						if (Build.VERSION.SDK_INT <= 19) {
							Intent i = new Intent();
							i.setType("video/*");
							i.setAction(Intent.ACTION_GET_CONTENT);
							i.addCategory(Intent.CATEGORY_OPENABLE);
							startActivityForResult(i, StaticValues.GO_SELECT_VIDEO);
						}else if (Build.VERSION.SDK_INT > 19) {
							Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
							startActivityForResult(i, StaticValues.GO_SELECT_VIDEO);
						}
					} else if(getString(R.string.map).equals(menus[which])) {
						// TODO 지금은 지도를 첨부하는 방법이 딱히 없을것 같다.
					}
				}
			});
			builder.create().show();
			break;
		case R.id.btn_del_image:
		case R.id.btn_del_location:
		case R.id.btn_del_file:
			// Any delete button clears every attachment, since at most one panel is shown at a
			// time.
			clearAttachment();
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int returnCode, Intent data) {
		super.onActivityResult(requestCode, returnCode, data);
		if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && returnCode == RESULT_OK) {
			ArrayList<User> userList = (ArrayList<User>) data.getSerializableExtra("checkList");
			setUser(StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER, userList);
		} else if (requestCode == StaticValues.GO_SELECT_BEACON && returnCode == RESULT_OK) {
			ArrayList<Beacon> beaconList = (ArrayList<Beacon>) data.getSerializableExtra("checkList");
			setBeacon(beaconList);
		} else if (requestCode == StaticValues.GO_SELECT_LOCATION && returnCode == RESULT_OK) {
			ArrayList<Location> locationList = (ArrayList<Location>) data.getSerializableExtra("checkList");
			setLocation(locationList);
		} else if (requestCode == StaticValues.GO_SELECT_FILE && returnCode == RESULT_OK) {
			Uri fileUri = data.getData();
			try {
				// Resolves the content URI to a file path; a null or empty path returns early and
				// leaves the current attachment as it was.
				String path = FileUtil.getPath(mContext, fileUri);
				if (path == null || "".equals(path))
					return;
				String fileExt = path.substring(path.lastIndexOf(".") + 1);
				iv_file.setImageDrawable(FileUtil.getFileExtensionDrawable(mContext, fileExt));
				File file = new File(path);
				if (file != null) {
					if (item != null)
						item.setKeep_file_fl("N");
					// clearAttachment must run before the new tag is set, because it nulls every
					// attachment tag and hides every panel.
					clearAttachment();
					view_file.setTag(path);
					tv_file_nm.setText(file.getName());
					tv_file_size.setText(String.valueOf(file.length()));
					view_file.setVisibility(View.VISIBLE);
				}
			} catch (URISyntaxException e) {
				e.printStackTrace();
			}
		} else if (requestCode == StaticValues.GO_SELECT_VIDEO && returnCode == RESULT_OK) {
			if (item != null)
				item.setKeep_video_fl("N");
			Uri uri = data.getData();
			String realPath = Converter.getRealPathFromURI(mContext, uri);
			LogUtil.e("aa", "realPath=" + realPath);
			// Builds a thumbnail from the video's real path and stores it as an image so its path
			// can be uploaded with the video.
			Bitmap thumb = ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Video.Thumbnails.MINI_KIND);
			String thumbnailPath = ImageUtil.storeImage(thumb, true);
			
			clearAttachment();
			iv_video_play.setTag(realPath);
			iv_image.setTag(thumbnailPath);
			iv_image.setImageBitmap(thumb);
			// The thumbnail is shown as a square as wide as the screen.
			iv_image.setLayoutParams(new RelativeLayout.LayoutParams(ScreenUtil.getScreenWidth(mContext), ScreenUtil.getScreenWidth(mContext)));
			iv_video_play.setVisibility(View.VISIBLE);
			view_image.setVisibility(View.VISIBLE);
		}else {
			cropImageUtil.activityResult(0, requestCode, returnCode, data);
		}
	}

	/**
	 * Labels the button with the first nickname plus the count of others; for three users "Kim"
	 * becomes "Kim 외 2". An empty list clears the tag so getUserIds returns an empty string.
	 */
	private void setUser(int requestCode, ArrayList<User> userList) {
		if (userList.size() > 0) {
			String userNms = userList.get(0).getNickname();
			if (userList.size() > 1) {
				userNms = userNms + " 외 " + (userList.size() - 1);
			}
			if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER) {
				btn_select_receiver.setTag(userList);
				btn_select_receiver.setText(userNms);
			}
		} else {
			if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER) {
				btn_select_receiver.setTag(null);
				btn_select_receiver.setText(R.string.select_receiver);
			}
		}
	}

	/**
	 * Stores the beacons in the button tag and labels it with the count plus a suffix, e.g. 4
	 * beacons shows "4개".
	 */
	private void setBeacon(ArrayList<Beacon> beaconList) {
		if (beaconList.size() > 0) {
			btn_select_beacon.setTag(beaconList);
			btn_select_beacon.setText(String.valueOf(beaconList.size()) + "개");
		} else {
			btn_select_beacon.setTag(null);
			btn_select_beacon.setText(R.string.select_beacon);
		}
	}
	
	/**
	 * Also shows or hides the radius input, so choosing locations makes a radius mandatory in
	 * getAddPushAlarm.
	 */
	private void setLocation(ArrayList<Location> locationList) {
		if (locationList.size() > 0) {
			btn_select_location.setTag(locationList);
			btn_select_location.setText(String.valueOf(locationList.size()) + "곳");
			view_radius.setVisibility(View.VISIBLE);
		} else {
			btn_select_location.setTag(null);
			btn_select_location.setText(R.string.select_location);
			view_radius.setVisibility(View.GONE);
		}
	}

	/**
	 * Joins the ids of the tagged users with commas, e.g. ids 7 and 12 give "7,12"; any request
	 * code other than the receiver code yields an empty string.
	 */
	public String getUserIds(int requestCode) {
		String result = "";
		if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && btn_select_receiver.getTag() != null) {
			ArrayList<User> checkList = null;
			if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER) {
				checkList = (ArrayList<User>) btn_select_receiver.getTag();
			}
			if (checkList == null)
				return "";
			for (int i = 0; i < checkList.size(); i++) {
				if (i > 0)
					result += ",";
				result += checkList.get(i).getId();
			}
		}
		return result;
	}

	/**
	 * Returns the tagged list itself rather than a copy, or a new empty list when nothing is
	 * selected.
	 */
	public ArrayList<User> getUserList(int requestCode) {
		ArrayList<User> result = new ArrayList<User>();
		if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER && btn_select_receiver.getTag() != null) {
			if (requestCode == StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER) {
				result = (ArrayList<User>) btn_select_receiver.getTag();
			}
		}
		return result;
	}

	/**
	 * Same comma joining as getUserIds for the tagged beacons, or an empty string when none are
	 * tagged.
	 */
	public String getBeaconIds() {
		String result = "";
		ArrayList<Beacon> checkList = (ArrayList<Beacon>) btn_select_beacon.getTag();
		if (checkList == null)
			return "";
		for (int i = 0; i < checkList.size(); i++) {
			if (i > 0)
				result += ",";
			result += checkList.get(i).getId();
		}
		return result;
	}

	public ArrayList<Beacon> getBeaconList() {
		ArrayList<Beacon> checkList = new ArrayList<Beacon>();
		// The tag replaces the new list, so the result is null when no beacon has been selected.
		checkList = (ArrayList<Beacon>) btn_select_beacon.getTag();
		return checkList;
	}
	
	public ArrayList<Location> getLocationList() {
		ArrayList<Location> checkList = new ArrayList<Location>();
		// Returns null when no location has been selected, which getAddPushAlarm checks before
		// serializing.
		checkList = (ArrayList<Location>) btn_select_location.getTag();
		return checkList;
	}

	@Override
	public void onEmoticonSelected(Emoticon item) {
		// Inserts the chosen emoticon into the message field.
		emoticonUtil.insertEmoticon(et_msg, item);
	}

	@Override
	public void onCropImage(String filePath, Bitmap bm) {
		if (item != null)
			item.setKeep_image_fl("N");
		int width = bm.getWidth();
		int height = bm.getHeight();
		int newWidth = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.getDpToPix(mContext, 8.0);
		int newHeight = newWidth * height / width;
		clearAttachment();
		view_image.setTag(filePath);
		iv_image.setImageBitmap(bm);
		iv_image.setLayoutParams(new RelativeLayout.LayoutParams(newWidth, newHeight));
		// Hiding the play icon makes a send treat the panel as an image rather than a video.
		iv_video_play.setVisibility(View.GONE);
		view_image.setVisibility(View.VISIBLE);
	}

	/**
	 * Resets the tags and visibility of every attachment panel and, when editing, marks every
	 * server attachment as not kept, so the update drops them.
	 */
	public void clearAttachment() {
		view_image.setTag(null);
		view_location.setTag(null);
		view_file.setTag(null);

		iv_image.setTag(null);
		
		iv_video_play.setTag(null);
		iv_video_play.setVisibility(View.GONE);

		view_image.setVisibility(View.GONE);
		view_location.setVisibility(View.GONE);
		view_file.setVisibility(View.GONE);

		if (item != null) {
			item.setKeep_image_fl("N");
			item.setKeep_file_fl("N");
			item.setKeep_map_fl("N");
			item.setKeep_video_fl("N");
		}
	}

	@Override
	public void onGetPushAlarmUserList(ArrayList<User> result) {
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				// Copies user_id into id so getUserIds and the receiver picker see the same id
				// field.
				result.get(i).setId(Long.valueOf(result.get(i).getUser_id()));
			}
			setUser(StaticValues.GO_SELECT_PUSH_ALARM_RECEIVER, result);
		}
	}

	@Override
	public void onGetPushAlarmBeaconList(ArrayList<Beacon> result) {
		// Null or empty results leave the beacon button at its default label.
		if (result != null && result.size() > 0) {
			setBeacon(result);
		}
	}

	@Override
	public void onGetPushAlarmLocationList(ArrayList<Location> result) {
		if (result != null && result.size() > 0) {
			for (int i = 0; i < result.size(); i++) {
				// Marks each saved location as checked before it is stored in the button tag and
				// handed to the location picker.
				result.get(i).setCheck(true);
			}
			setLocation(result);
		}
	}
}
