/*
 * Runs as a sticky background service that scans for Bluetooth beacons and turns recognised
 * sightings into notifications. onStartCommand starts a low-priority polling thread and the
 * scanner. Each sighting that matches a fixed UUID and has nonzero major and minor runs
 * GetPushAlarmByBeaconTask. Its callback takes the first PushAlarm and checks a local DB under a
 * class-wide lock, so each beacon and alarm pair is handled once. It then reports the read to the
 * server and posts a notification, plus a popup when asked. onDestroy registers a repeating
 * restart alarm that onCreate cancels.
 */
package com.evdezo.btalk.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.view.View;
import android.view.WindowManager;

import com.evdezo.btalk.MainApplication;
import com.evdezo.btalk.R;
import com.evdezo.btalk.activity.PushAlarmDialogActivity;
import com.evdezo.btalk.asyncTask.AddPushAlarmReadTask;
import com.evdezo.btalk.asyncTask.GetPushAlarmByBeaconTask;
import com.evdezo.btalk.db.DB_Handler;
import com.evdezo.btalk.model.PushAlarm;
import com.evdezo.btalk.model.RequestResult;
import com.evdezo.btalk.myUtils.NotificationUtil;
import com.evdezo.btalk.myUtils.StaticValues;
import com.evdezo.btalk.utils.LogUtil;
import com.wizturn.sdk.central.Central;
import com.wizturn.sdk.central.CentralManager;
import com.wizturn.sdk.peripheral.Peripheral;
import com.wizturn.sdk.peripheral.PeripheralScanListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BeaconDetectService extends Service implements Runnable, PeripheralScanListener, 
														View.OnClickListener, 
														GetPushAlarmByBeaconTask.IGetPushAlarmByBeaconListener, 
														AddPushAlarmReadTask.IAddPushAlarmReadListener {
	
	/**
	 * Polling period in milliseconds: 10 * 1000 = 10,000.
	 */
	private int TIME_CYCLE = 10 * 1000;
	/**
	 * Keeps onStartCommand from starting a second loop thread. Clearing it in shutdown or
	 * onDestroy ends the loop after its current sleep.
	 */
	private boolean isRunning = false;
	private Thread thread;
	private CentralManager centralManager;
    private boolean isRequesting = false;
	
    /**
     * Set on each onStartCommand and returned by getServiceObject; it stays null until the first
     * start.
     */
    private static BeaconDetectService self;
	private DB_Handler dbHandler;
    public static BeaconDetectService getServiceObject(){
		return self;
	}
  private WindowManager windowManager;
	private View view;
  
	@Override
	public void onCreate() {
		LogUtil.e("aa", "비콘 onCreate");
		// The DB is opened once here and then used from the callback threads. The restart alarm
		// that onDestroy registered is cancelled here because the service is running again.
		dbHandler = new DB_Handler(getApplicationContext());
		dbHandler.open();

		//서비스 재실행 알람 해제
		unregisterStartAlarm();
		super.onCreate();
		isRunning = false;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		self = BeaconDetectService.this;

		// Repeated starts reuse the running thread, but the scan listener is set and scanning
		// restarted on every call.
		if(!isRunning){
			isRunning = true;
			thread = new Thread(this);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		
		if (centralManager == null) {
			centralManager = CentralManager.getInstance();
			centralManager.init(getApplicationContext());
		}
		centralManager.setPeripheralScanListener(this); //beacon
		centralManager.startScanning();
		
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY; 
	}

	@Override
	public void run() {
		// Each pass lazily initialises the manager and checks Bluetooth state, then sleeps
		// TIME_CYCLE.
		while (isRunning) {
			if (centralManager == null) {
				centralManager = CentralManager.getInstance();
				centralManager.init(getApplicationContext());
			}

			centralManager.isBluetoothEnabled();
			
			try {
				Thread.sleep(TIME_CYCLE);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * stopSelf leads to onDestroy, which registers the restart alarm again.
	 */
	public void shutdown() {
		isRunning = false;
		centralManager.stopScanning();
		stopForeground(true);
		stopSelf();
	}

	@Override
	public void onPeripheralScan(Central central, Peripheral peripheral) {
		//bTalk beacon ID
		if(!peripheral.getProximityUUID().replace("-", "").contains("0112233445566778899aabbccddeeff0")){
			return;
		}
		// Only beacons whose UUID, with dashes removed, contains the fixed ID get past the check
		// above.
		LogUtil.d("beacon", "UUID   : " + peripheral.getProximityUUID() 
			 		+ "\nMajor : " + peripheral.getMajor()
			 		+ "   Minor : " + peripheral.getMinor()
			 		+ "     distance : " + peripheral.getDistance());
		
		String beacon_uuid = peripheral.getProximityUUID().replaceAll("-","");

		//서버 요청
		if(peripheral.getMajor() != 0 && peripheral.getMinor() != 0){
			// A major or minor of 0 skips the request. Every other sighting sends one, so a beacon
			// seen on each scan causes repeated requests; the DB check in the callback limits the
			// notification to once.
			new GetPushAlarmByBeaconTask(getApplicationContext(), peripheral, this).execute();
		}
	}

	
	@Override
	public void onGetPushAlarmByBeacon(final ArrayList<PushAlarm> items, final Peripheral peripheral) {

		// Runs on its own thread because it does DB work and image downloads.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				if(items != null && items.size() > 0){
					// Only the first returned alarm is used.
					PushAlarm item = items.get(0);

					//비콘 푸시 알람 읽음 처리
					boolean isExist;
					// The class lock makes the select and insert one step across concurrent
					// callback threads. Two sightings of the same beacon therefore cannot both see
					// the pair as new.
					synchronized (BeaconDetectService.class) {
						isExist = dbHandler.select_BeaconPushAlarm(peripheral.getProximityUUID().replaceAll("-",""), peripheral.getMajor(), peripheral.getMinor(), item.getId());
						if(!isExist){
							//읽음처리
							dbHandler.insertBeaconPushAlarm(peripheral.getProximityUUID().replaceAll("-",""), peripheral.getMajor(), peripheral.getMinor(), item.getId());
						}
					}
					LogUtil.e("aa", "1111");
					if(!isExist){
						LogUtil.e("aa", "222");
						//서버에 읽음처리 post 하는 부분 - start
						long user_id = 0;
						// The stored user comes first, then the in-memory one. If the id is still
						// 0, the read is not posted, but the notification is still shown.
						if(MainApplication.mPreferOptions.getUser() != null) {
							user_id = MainApplication.mPreferOptions.getUser().getId();
							LogUtil.e("aa", "444 = " + user_id);
						}else if(MainApplication.mUser != null){
							user_id = MainApplication.mUser.getId();
							LogUtil.e("aa", "555 = " + user_id);
						}
						if(user_id > 0) {
							LogUtil.e("aa", "333");
							new AddPushAlarmReadTask(getApplicationContext(), item.getId(), user_id, 1, peripheral, BeaconDetectService.this).execute();
						}
						//서버에 읽음처리 post 하는 부분 - end

						NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
						NotificationCompat.Builder builder = new NotificationCompat.Builder(BeaconDetectService.this);
						builder.setSmallIcon(R.drawable.ic_alarm_launcher);
						builder.setWhen(System.currentTimeMillis());
						builder.setPriority(NotificationCompat.PRIORITY_MAX);
		        		
		        		// During manner time, sound and vibration are left off even when they are
		        		// enabled.
		        		boolean isInTime = NotificationUtil.isMannerTime(getApplicationContext());

		        		if(MainApplication.mPreferOptions.getSound() && !isInTime){
							builder.setSound(Settings.System.DEFAULT_NOTIFICATION_URI);
		                }
		        		if(MainApplication.mPreferOptions.getVibrate() && !isInTime){
		                	// The pattern alternates wait and vibrate durations in milliseconds,
		                	// starting with a 150 ms wait.
		                	builder.setVibrate(new long[]{150,200,150,200,150});
		                }
		        		builder.setTicker(item.getTitle());		
						builder.setContentTitle(item.getTitle());
						if(item.getMsg() != null)
							builder.setContentText(item.getMsg());
						// The profile image is downloaded on this thread. A failed download gives
						// a null icon.
						if(item.getProfile_img()!= null && !"".equals(item.getProfile_img()))
							builder.setLargeIcon(getBitmapFromURL(getApplicationContext().getString(R.string.base_url , "/" + item.getProfile_img())));
						else
							builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.no_profile));
		        		// Message types 2 and 4 show the attachment as a big picture.
		        		if(item.getMsg_type() == 2 || item.getMsg_type() == 4){
		        			//이미지형일 때
		        			NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
		        			bigPictureStyle.setBigContentTitle(item.getTitle()); //타이틀
		        			if(item.getMsg() != null)
		        				bigPictureStyle.setSummaryText(item.getMsg()); //내용
		        			bigPictureStyle.bigPicture(getBitmapFromURL(getApplicationContext().getString(R.string.base_url , "/" + item.getAttachment()))); //이미지
		        			bigPictureStyle.bigLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher)); //이미지영역 축소 이미지
		                    builder.setStyle(bigPictureStyle);
		        		}
		        		Intent notiIntent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
		        		notiIntent.putExtra("pushItem", item);
		        		notiIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		        		// The alarm id, cast to int, is the request code, so each alarm gets its
		        		// own PendingIntent. The notification id is fixed, so a newer alarm
		        		// replaces the one shown before.
		        		PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), (int) item.getId(),  notiIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		        		builder.setContentIntent(contentIntent);
		        		notificationManager.notify(StaticValues.NOTIFICATION_PUSH_ALARM_ID, builder.build());
		        		
		        		//팝업형
		        		if("Y".equals(item.getPopup_fl())){
		        			// Starting an activity from a non-activity context needs
		        			// FLAG_ACTIVITY_NEW_TASK.
		        			Intent intent = new Intent(getApplicationContext(), PushAlarmDialogActivity.class);
		        			intent.putExtra("pushItem", item);
		        			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        			getApplicationContext().startActivity(intent);
		        		}
					}
				}
			}
		});
        isRequesting = false;
		thread.start();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			windowManager.removeView(view);
            view = null;
        }
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	public Bitmap getBitmapFromURL(String url) {
		// Backslashes become slashes, so "a\b.png" becomes "a/b.png".
		String correctUrl = url.replace("\\", "/");
		try {
			URL addr = new URL(correctUrl);
			HttpURLConnection conn = (HttpURLConnection)addr.openConnection();
			try {
				conn.setDoInput(true);
				conn.connect();
				
				InputStream in = conn.getInputStream();
				try {
					// decodeStream returns null for undecodable data; an IOException also ends in
					// null.
					Bitmap current = BitmapFactory.decodeStream(in);
					return current;
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.e("aa", "비콘 onDestroy");
		// Ends the polling loop and scanning before the restart alarm is set.
		isRunning = false;
		if (centralManager != null) {
			centralManager.stopScanning();
		}
		//서비스 종료시 알람을 등록하여 서비스 실행
		registerStartAlarm();
		super.onDestroy();
	}
	
	/**
	 * 비콘감지 서비스 재실행 알람
	 */
	private void registerStartAlarm(){ 
		LogUtil.i("aa", "비콘감지 서비스 종료시 알람 등록 - registerRestartAlarm");
        Intent intent = new Intent(this, StartBeaconReceiver.class); 
        intent.setAction("ACTION.RESTART.BeaconDetectService"); 
        // The same component, action and request code 0 as in unregisterStartAlarm, so that cancel
        // matches this PendingIntent.
        PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0); 
        
        long firstTime = SystemClock.elapsedRealtime();
        // The first broadcast fires 1000 ms from now on the elapsed-realtime clock. It then
        // repeats every 1000 ms, waking the device, until onCreate cancels it.
        firstTime += 1000; // 1초 후 동작, 매 1초마다 반복
        
        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE); 
        am.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, 1000, sender);
    }
	
	/**
	 * 비콘감지 서비스 알림 해제
	 */
	private void unregisterStartAlarm() {
		LogUtil.i("aa", "비콘감지 서비스 알림 해제 - unregisterRestartAlarm");
		Intent intent = new Intent(this, StartBeaconReceiver.class);
		intent.setAction("ACTION.RESTART.BeaconDetectService");
		PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, 0);
		AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE); 
        am.cancel(sender);
	}

	/**
	 * The server's reply to the read report is not used.
	 */
	@Override
	public void onAddPushAlarmRead(RequestResult requestResult) {
	}
	
}
