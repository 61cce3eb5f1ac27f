/*
 * Scans for Bluetooth SPP devices through FscSppApi, lists them, and on a tap opens PrintActivity
 * with the chosen device and a stored file's snapshot. onCreate looks up that file record from the
 * "fileName" extra. Each onResume sets up the library and its callbacks, then starts a scan. The
 * scan callback pushes found devices into deviceQueue, and a Timer moves them into the adapter on
 * the UI thread every 250 ms. onPause stops the scan and cancels the Timer; onResume rebuilds it,
 * so fscSppApi only exists once onResume has run.
 */
package com.app.android.minjieprint.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.android.minjieprint.R;
import com.app.android.minjieprint.adapter.SearchDeviceListAdapter;
import com.app.android.minjieprint.bean.LocalFileInfo;
import com.app.android.minjieprint.interface_.CommCallBack;
import com.feasycom.bean.BluetoothDeviceWrapper;
import com.feasycom.controler.FscSppApi;
import com.feasycom.controler.FscSppApiImp;
import com.feasycom.controler.FscSppCallbacksImp;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;

import org.litepal.crud.DataSupport;

public class BlueToothListActivity_New extends BaseActivity {

	/**
	 * Emptied at each scan start; the rows on screen come from the adapter, which is fed from
	 * deviceQueue.
	 */
	List<BluetoothDeviceWrapper> deviceWrapperList = new ArrayList<>();
	/**
	 * Hand-off between the scan callback and the UI timer: a device is offered only while fewer
	 * than 10 are waiting, so extra finds are dropped, and each 250 ms tick removes one, so at
	 * most four per second reach the list.
	 */
	Queue<BluetoothDeviceWrapper> deviceQueue= new LinkedList<>();
	RecyclerView recyclerview;
	SearchDeviceListAdapter adapter;

	/**
	 * Stays null unless the fileName extra matches a stored record, and while it is null tapping a
	 * device does nothing.
	 */
	LocalFileInfo localFileInfo;
	FscSppApi fscSppApi;
	private final int REQUEST_LOCATION=3;
	private final int REQUEST_FILE=4;
	/**
	 * Plain fields, so they reset only when the activity is recreated, not on each resume.
	 */
	private boolean isLocationAsked,isStorageAsked;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An empty or missing extra skips the database read, and a non-empty one takes the first
		// record whose filename is equal.
		String fileName=getIntent().getStringExtra("fileName");
		if(!TextUtils.isEmpty(fileName)){
			List<LocalFileInfo> listInfo= DataSupport.findAll(LocalFileInfo.class);
			if(listInfo!=null)
				for(int i=0;i<listInfo.size();i++){
					if(fileName.equals(listInfo.get(i).filename)){
						localFileInfo=listInfo.get(i);
						break;
					}
				}
		}
		setContentView(R.layout.activity_bluetooth_new);
		initView();
		timerUI=new Timer();
		// The task holds the activity weakly; its first run is after 100 ms, then every 250 ms.
		taskUI=new UITimerTask(new WeakReference<>((BlueToothListActivity_New)mContext));
		timerUI.schedule(taskUI, 100,250);

	}
	private static String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,Manifest.permission.BLUETOOTH_PRIVILEGED
	};
	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.READ_EXTERNAL_STORAGE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION,Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS,Manifest.permission.BLUETOOTH_PRIVILEGED
	};
	@Override
	protected void onResume() {
		super.onResume();
		// Looked up, initialized and given new callbacks on every resume, replacing the ones set
		// on the previous resume.
		fscSppApi = FscSppApiImp.getInstance((Activity)mContext);
		fscSppApi.initialize();
		fscSppApi.setCallbacks(new FscSppCallbacksImp() {

			@Override
			public void sppDeviceFound(BluetoothDeviceWrapper deviceWrapper, int rssi) {
				// A tenth waiting device is refused; offer on a LinkedList itself never fails.
				if(deviceQueue.size() < 10)
				deviceQueue.offer(deviceWrapper);
			}

			@Override
			public void startScan() {
				// The library's scan start and stop drive the spinning refresh icon in the title
				// bar.
				startRefrsh();
			}

			@Override
			public void stopScan() {
				stopRefrsh();
			}


		});
		// Location is asked for first. Storage is only requested when location is already granted,
		// so a resume shows at most one prompt. Each is asked once per screen: the prompt pauses and
		// resumes it, so a denial would otherwise bring it straight back.
		int permission = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION);
		int permission2 = ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE);
		if (permission != PackageManager.PERMISSION_GRANTED && !isLocationAsked) {
			isLocationAsked=true;
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					this,
					PERMISSIONS_LOCATION,
					REQUEST_LOCATION
			);
		}else if (permission == PackageManager.PERMISSION_GRANTED && permission2 != PackageManager.PERMISSION_GRANTED && !isStorageAsked) {
			isStorageAsked=true;
			// We don't have permission so prompt the user
			ActivityCompat.requestPermissions(
					this,
					PERMISSIONS_STORAGE,
					REQUEST_FILE
			);
		}
		// Runs even while a permission prompt is showing.
		startScan();
		// The Timer is rebuilt on a resume after onPause has cancelled it, as a cancelled
		// java.util.Timer cannot take new tasks. The first resume keeps the one onCreate started.
		if(timerUI==null){
			timerUI=new Timer();
			taskUI=new UITimerTask(new WeakReference<>((BlueToothListActivity_New)mContext));
			timerUI.schedule(taskUI, 100,250);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onPause has usually nulled both already, so this only acts when destroy comes without a
		// pause.
		if(timerUI!=null){
			timerUI.cancel();
			timerUI=null;
		}
		if(taskUI!=null){
			taskUI.cancel();
			taskUI=null;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		fscSppApi.stopScan();
		if(timerUI!=null){
			timerUI.cancel();
			timerUI=null;
		}
		if(taskUI!=null){
			taskUI.cancel();
			taskUI=null;
		}
	}

	private void initView() {
		setTitle(getString(R.string.bluetooth_title));
		setLeftImgClickListener();
		setRightImgClickListener(R.drawable.ico_refresh);

		recyclerview=findViewById(R.id.recyclerview);
		recyclerview.setLayoutManager(new LinearLayoutManager(mContext));
		// callBack is a field initializer, so it is set at construction, before onCreate reaches
		// initView.
		adapter=new SearchDeviceListAdapter(mContext,callBack);
		recyclerview.setAdapter(adapter);
	}

	CommCallBack callBack=new CommCallBack() {
		@Override
		public void onResult(Object object) {
			// The adapter passes the tapped device wrapper, which putExtra sends along with the
			// snapshot; any exception while launching is printed and the screen stays.
			BluetoothDeviceWrapper deviceWrapper=(BluetoothDeviceWrapper)object;
			if(localFileInfo!=null){
				try {
					Intent intent=new Intent(mContext,PrintActivity.class);
					intent.putExtra("snapshot",localFileInfo.snapshot);
					intent.putExtra("deviceWrapper",deviceWrapper);
					startActivity(intent);
				}catch (Exception e){
					e.printStackTrace();
				}
			}
		}
	};

	private final int ENABLE_BT_REQUEST_ID = 2;
	public void startScan() {
		// When Bluetooth is off the system enable prompt is shown, but the scan below is started
		// anyway and the prompt's result is not awaited.
		if (!fscSppApi.isBtEnabled()) {
			Intent enableBtIntent = new Intent("android.bluetooth.adapter.action.REQUEST_ENABLE");
			startActivityForResult(enableBtIntent, ENABLE_BT_REQUEST_ID);
		}
		fscSppApi.startScan(8000);
		// The list is cleared and redrawn after the scan request; devices from the new scan arrive
		// later through the queue.
		deviceWrapperList.clear();
		adapter.notifyDataSetChanged();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.public_title_right_img:
				startScan();
				break;
		}

	}

	private void startRefrsh() {
		ImageView imgView=findViewById(R.id.public_title_right_img);
		// One full turn about the icon's centre every 500 ms, repeated until stopRefrsh clears it.
		RotateAnimation animation = new RotateAnimation(0,
				360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(500);
		animation.setInterpolator(new LinearInterpolator());
		animation.setRepeatCount(Animation.INFINITE);
		imgView.startAnimation(animation);
	}

	private void stopRefrsh() {
		ImageView imgView=findViewById(R.id.public_title_right_img);
		imgView.clearAnimation();
	}

	class UITimerTask extends TimerTask {
		private WeakReference<BlueToothListActivity_New> activityWeakReference;

		public UITimerTask(WeakReference<BlueToothListActivity_New> activityWeakReference) {
			this.activityWeakReference = activityWeakReference;
		}

		@Override
		public void run() {
			// TimerTask runs on the Timer's thread, so the adapter change is posted to the UI
			// thread; poll yields the head of the queue, or null when none is waiting, and that
			// value goes to addDevice unchanged.
			activityWeakReference.get().runOnUiThread(new Runnable() {
				@Override
				public void run() {
						activityWeakReference.get().getAdapter().addDevice(activityWeakReference.get().getDeviceQueue().poll());
						activityWeakReference.get().getAdapter().notifyDataSetChanged();
				}
			});

		}
	}
	/**
	 * Read by UITimerTask through the weak reference on each tick.
	 */
	public SearchDeviceListAdapter getAdapter() {
		return adapter;
	}

	public Queue<BluetoothDeviceWrapper> getDeviceQueue() {
		return deviceQueue;
	}

	/**
	 * Nulled on pause and destroy, which is how onResume tells that a new Timer is needed.
	 */
	private Timer timerUI;
	private TimerTask taskUI;
}
