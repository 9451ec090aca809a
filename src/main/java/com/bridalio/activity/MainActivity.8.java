package com.bridalio.activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.TimePicker;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.syvorix.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.NoConnectionException;
import com.google.sample.castcompanionlibrary.cast.exceptions.TransientNetworkDisconnectionException;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.dlna.DeviceDisplay;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.MyAlarm;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import org.droidupnp.model.cling.didl.ClingVideoItem;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Protocol;
import org.fourthline.cling.support.model.ProtocolInfo;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;

public class MainActivity extends BaseActivity implements IEngine,
		IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting,
		IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener{
	
	public HomeLayout homeLayout;
	private DrawerLayout mDrawerLayout;

	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	final String tag = MainActivity.class.getSimpleName();
	PowerManager.WakeLock fullWakeLock, partialWakeLock;
	
	private PlayMode currentPlayMode = PlayMode.NORMAL;
	
	public void recordWithchannel(Channel channel) {
		CLog.i(tag,"start record");
		if (channel==null)	return;
		// Type 1 channels cannot be recorded; the method stops after the toast.
		if(channel.getType() == 1) {
			Toast.show(this, R.string.error_record_local_channel, 1);
			return;
		} 
		// With proVersionState 0 recording is refused, and all three dialog buttons do nothing.
		if(Global.proVersionState==0){
			Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.txt_confirm_upgrade_pro_version_to_use_features));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
				}
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
				}	
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {					
				}
			});
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		// State 3 means the engine is stopping; the request is dropped, not queued.
		if(engine.engineState == 3){	
			Utils.showToast(this,"Stopping...");
			return;				
		}			
		// States 1 and 2 mean connecting or playing. The record request is queued in
		// Global.nextCommand and stopCurrentStream is called; recording begins when the engine
		// reports stopped.
		if(engine.engineState == 2 || 
			engine.engineState == 1){
			// the engine is busy: record once the current stream has stopped
			Global.nextCommand = new Command(1,channel);
			stopCurrentStream();
		}
		else{
			DLnA.upnpServiceController.setSelectedRenderer(null);
			VideoCastManager castManager = MainApplication.getCastManager(this);
			if(castManager != null){
				try {
					if (castManager.isConnected()) castManager.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The pending command is cleared because this request is handled now.
			Global.nextCommand = null;	
			HardwareDecode.bStop = false;
			homeLayout.updateCurrentChannel(channel);
			engine.setbRecording(true);
			// The timestamp has dashes, spaces and colons replaced by underscores so it is usable
			// in a file name, e.g. "2020-01-02 03:04:05" becomes "2020_01_02_03_04_05".
			String time = Utils.getCurrentDateAndTime().replaceAll("-", "_").replaceAll(" ", "_").replaceAll(":", "_");
			String nameRecord = channel.getName() + "_"+time +"."+Global.recordingFormat;
			File f = new File(Constants.pathRecordingFolder+nameRecord);
			// An existing file with the same name is deleted so the recording starts from an empty
			// file.
			if(f.exists()) f.delete();
			CLog.i(tag,"record url = " + channel.getUrl());	
			engine.startRecord(channel.getUrl(), Constants.pathRecordingFolder + nameRecord);
			
		} 
	}
	
	public void previewOneChannel(Object obj){
		if(!Tools.checkInternetConnection(this)){
			Toast.show(this,R.string.error_connection, 0);
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		// Preview state 2 is stopping and 1 is running; both reject a new preview so only one
		// preview runs at a time.
		if(engine.statePreviewEngine == 2){
			Utils.showToast(this, "Preview stopping. Please wait...");
			return;
		} else if(engine.statePreviewEngine == 1){
			Utils.showToast(this, "Previewing. Please stop the current preview...");
			return;
		}
		Channel channel = (Channel)obj;
		if(channel!=null){
			// A single channel is previewed through the same id-array call used for all channels.
			long l[] = new long[]{channel.getChannelId()};
			engine.startPreview(l, Channel.getBigWidthThumb(), Channel.getBigHeightThumb());
		}
	}
	
	public void onAddOneStreamClickListener() {
		Dialog dialog = Dialog.showDialog(this, 5, Tools.getSharedPreferences(this, "45", null));
		dialog.setController(this);
		dialog.setCanceledOnTouchOutside(false);
		closeNavigationDrawer();
	}

	public void previewAllChannel(Object obj){
		if(!Tools.checkInternetConnection(this)){
			Toast.show(this,R.string.error_connection, 0);
			return;
		}
		PlayEngine engine = PlayEngine.getEngine();
		if(engine.statePreviewEngine == 2){
			Utils.showToast(this, "Preview stopping. Please wait...");
			return;
		} else if(engine.statePreviewEngine == 1){
			Utils.showToast(this, "Previewing. Please stop the current preview...");
			return;
		}
		// Unchecked cast: obj must be an ArrayList of Channel or null; null does nothing.
		ArrayList<Channel> channels = (ArrayList<Channel>)obj;
		if(channels!=null){
			int nChannel = channels.size();
			long idChannels[] = new long[nChannel];
			for(int i = 0; i < nChannel; i++)
				idChannels[i] = channels.get(i).getChannelId();
			int width = Channel.getBigWidthThumb();
			int height = Channel.getBigHeightThumb();
			engine.startPreview(idChannels,width, height);
		}
	}

	@Override
	public void onSettingDisableVideo(Object param) {
		Boolean b = (Boolean) param;
		PlayEngine engine = PlayEngine.getEngine();
		engine.disableVideo(b);
	}

	@Override
	public void onSettingConnectionTimeOut(Object param) {
		Global.connectionTimeout = (Integer)param;
		Tools.setSharedPreferences(this, "18", Global.connectionTimeout);
	}

	@Override
	public void onSettingChangeBrightness(Object param) {
		Tools.setBrightness(this, (Integer)param);
	}

	@Override
	public void onSettingChangeRecordingFormat(Object param) {
		Global.recordingFormat = (String)param;
		Tools.setSharedPreferences(this, "17", Global.recordingFormat);
	}

	public void pauseAudio(){
		if(homeLayout!=null) homeLayout.onUserLeaveHint();
	}
	
	public void resumeAudio(){
		if(homeLayout!=null) homeLayout.onUserComeHint();
	}
	
	@Override
	public void onSettingChangeAutomaticallyLogin(Object param) {
		Tools.setSharedPreferences(this, "20",param);
		// Turning auto-login on logs in at once only when no user is logged in.
		if((Boolean)param && User.user==null){
			loginAutomatically();
		}
	}
	
	@Override
	public void onSettingChangeSubtitleFontColor(Object param) {
		SubtitleManager.textColor = (Integer)param;
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(this, "23", SubtitleManager.textColor);
	}

	@Override
	public void onSettingChangeSubtitleFontSize(Object param) {
		String temp = (String)param;
		// The size arrives as a String, so a non-numeric value throws NumberFormatException before
		// anything is saved.
		SubtitleManager.textSize = Integer.parseInt(temp);
		homeLayout.screen.onSubtitleConfigChange();
		Tools.setSharedPreferences(this, "24", SubtitleManager.textSize);
	}
	
	@Override
	public void onSettingChangeSubtitleDelay(Object param) {
		SubtitleManager.delay = (Integer)param;
		Tools.setSharedPreferences(this, "25", SubtitleManager.delay);
	}
	
	public void getSubtitleForChannel(Channel c){
		if(c==null) return;
		// A running subtitle task is stopped and replaced, so at most one load is tracked in
		// Global.taskGetSubtitle.
		if(Global.taskGetSubtitle!=null) Global.taskGetSubtitle.stop();
		Global.taskGetSubtitle = new AsyncTask(MainActivity.this);
		Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
			@Override
			public void onPreExucute(Object pram) {
				homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
			}
		});
		Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int requestCode, MainActivity controller, Object obj) {
				homeLayout.screen.hideStatusLayout();
				homeLayout.screen.showSubtitle();
				// The task result must be a Boolean; false shows a load error after the subtitle
				// view is shown anyway.
				boolean result = (Boolean)obj;
				if(!result) Toast.show(MainActivity.this,R.string.error_load_subtitle, 0);	
			}
		});
		Global.taskGetSubtitle.start(c.getSubtitlePath(),new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object pram) {
				return SubtitleManager.getSubtitle((String)pram);
			}
		});

	}
	
	@Override
	public void onSettingChangeSubtitle(Object param) {
		SubtitleManager.bSubtitle = (Boolean)param;
		Tools.setSharedPreferences(this, "22", SubtitleManager.bSubtitle);
		
		if(SubtitleManager.bSubtitle){
			if(SubtitleManager.isSubtitleAvailable()) homeLayout.screen.showSubtitle();
			else{
				PlayEngine engine = PlayEngine.getEngine();
				// Subtitles are fetched only while paused or playing, and only for type 1 channels
				// that have a subtitle path.
				if(engine.isPausing() || engine.engineState == 2){				
					if(Channel.currentChannel!=null && Channel.currentChannel.getType() == 1 && Channel.currentChannel.getSubtitlePath()!=null){
						getSubtitleForChannel(Channel.currentChannel);	
					}
				}
			}
		} else {
			homeLayout.screen.hideSubtitle();
		}
	}
	
	@Override
	public void onPurchaseResponseSuccess(String userId, String sku, String purchaseToken) {
        CLog.i(tag, "onPurchaseResponseSuccess: for userId ("+userId+") sku ("+sku+")");
        afterUpgradeProVersionByAmazon(userId, sku);
	}

	@Override
	public void onPurchaseUpdatesResponseSuccess(String userId, String sku,
			String purchaseToken) {
		CLog.i(tag, "onPurchaseUpdatesResponseSuccess: for userId ("+userId+") sku ("+sku+")");
	}

	@Override
	public void onDrawerSlide(View drawerView, float slideOffset) {
		
	}

	@Override
	public void onDrawerOpened(View drawerView) {
		 if(drawerView.getId() == R.id.left_drawer) 
			 showShowcaseForLeftMenu();
		 else if(drawerView.getId() == R.id.right_drawer) 
			 showShowcaseForRightMenu();
	}

	@Override
	public void onDrawerClosed(View drawerView) {
		
	}

	@Override
	public void onDrawerStateChanged(int newState) {
		
	}
	
	public void updateSatusEngine(String status){
    	homeLayout.screen.showStatusLayout(status);
	}
	
	@Override
	public void run(){
		
	}
	
	@Override
	public void onChromecastStartSession() {
		homeLayout.screen.showChromecastLayout();
	}

	@Override
	public void onChromecastEndSession() {
		homeLayout.screen.dismissChromecastLayout();
	}
	
	@Override
	public void updateInterfaceForRecordToHLSEngine(PlayEngine engine){
		// The state is read before the interface update so the branch below acts on the state as
		// it was when this callback started.
		int state = engine.engineState;
		homeLayout.updateInterfaceForEngineRecording(PlayEngine.getEngine());
		if (state == 1) {
			homeLayout.screen.showStatusLayout(R.string.connecting);
		} else if (state == 2) {			
			// already prepared: nothing to update
		} else if (state == 3) {
			engine.setbRecordHLS(false);			
			homeLayout.screen.showStatusLayout(R.string.stopping);
		} else if (state == 0) {
			engine.setbRecordHLS(false);
			homeLayout.screen.hideStatusLayout();
			if (currentPlayMode == PlayMode.VIA_CHROMECAST) updateChromecastStatus();
			nextStream();
		} else if (state == 4) {
			// State 4 is turned into 2 here, so this branch runs once per transition; after it the
			// engine reads as prepared and the output is routed by currentPlayMode.
			engine.engineState = 2;
			homeLayout.screen.hideStatusLayout();
			
			if(currentPlayMode == PlayMode.VIA_CHROMECAST) {
				VideoCastManager castManager = MainApplication.getCastManager(this);
				if(castManager == null || !castManager.isConnected()
						|| Channel.currentChannel == null)
	            	return;
	            MediaInfo mediaInfo = Channel.currentChannel.getMediaInfo();
	            if (mediaInfo == null) return;
	            CLog.i(tag, "Play via chromecast");
	            startCastingToChromecastDevice(mediaInfo);	            
			} else if(currentPlayMode == PlayMode.VIA_DLNA){
				AlertDialog.Builder builder;
				builder = new AlertDialog.Builder(this);
		        ArrayAdapter<DeviceDisplay> rendererList; 
		        // The device collection is captured by the click listener below and indexed by the
		        // same position as listDevice, so the adapter order must match devices.toArray()
		        // order.
		        Collection<IUpnpDevice> devices = DLnA.upnpServiceController.getServiceListener().getFilteredDeviceList(new CallableRendererFilter());
		        ArrayList<DeviceDisplay> listDevice = new ArrayList<DeviceDisplay>();
		    	for (IUpnpDevice device: devices) {
		    		listDevice.add(new DeviceDisplay(device));
		    	}  
		    	int size = listDevice.size();
		    	// With no renderers only an Ok button is offered; dismissing it does not fire
		    	// onCancel, so the stream keeps running without a renderer.
		    	if (size == 0) {
		    		
		    		builder.setTitle("select Renderer")
                    .setMessage("No Renderer")
                    .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
		    	} else{
		    		rendererList = new ArrayAdapter<DeviceDisplay>(this, android.R.layout.simple_list_item_1, listDevice);
		    		 builder.setTitle("Select Renderer").setAdapter(rendererList, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DLnA.upnpServiceController.setSelectedRenderer(((IUpnpDevice)devices.toArray()[which]));
						    	startCastingToDLnADevice();
							}
						});
						
		    	}
		        // Cancelling the renderer picker stops the stream that was prepared for casting.
		        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						stopCurrentStream();				
					}
				});
		        AlertDialog dialog = builder.create();
		        dialog.show();
			} else {
				stopCurrentStream();
			}
		}
		
	}
	
	/**
	 * Needs Channel.currentChannel to be non-null; the URL points at port 8888 on this device's
	 * own address, so the renderer pulls the stream from the local HTTP server.
	 */
	private void startCastingToDLnADevice(){
		homeLayout.screen.showDLnALayout();
		// Advertised as an MPEG transport stream over HTTP GET with wildcard network and extra
		// info, matching the ".ts" resource served below.
		ProtocolInfo  info = new ProtocolInfo (Protocol.HTTP_GET,"*", "video/MP2T", "*");
		Res res = new Res();
		res.setProtocolInfo(info);
		res.setValue("http://"+NanoHTTPDManager.getAddressIp(this)+":8888/live.ts");
		VideoItem videoItem = new VideoItem("id", Channel.currentChannel.getUserName(), Channel.currentChannel.getName(),Channel.currentChannel.getUserName(), res);
		IDIDLItem idItem = new ClingVideoItem(videoItem);		 
		IRendererCommand mRenderingControl = DLnA.factory.createRendererCommand(DLnA.factory.createRendererState());
		mRenderingControl.launchItem(idItem);
	}
	
	private void startCastingToChromecastDevice(MediaInfo mediaInfo){
        VideoCastManager castManager = MainApplication.getCastManager(this);
        if(castManager != null){
	        try {
				castManager.loadMedia(mediaInfo, true, 0);
				CLog.i(tag,"Start Cast at: " + mediaInfo.getContentId());
			} catch (TransientNetworkDisconnectionException e) {
				e.printStackTrace();
			} catch (NoConnectionException e) {
				e.printStackTrace();
			}
        }
	}
	
	@Override
	public void onSettingSleepTimer(Object param) {
		// Turning the sleep timer on sets the alarm type to STOP before the picker opens, because
		// onTimeSet picks the alarm by MyAlarm.type; any old stop alarm is removed first.
		boolean b = (Boolean)param;
		if(b) {
			MyAlarm.type = MyAlarm.TYPE_STOP;
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_STOP);
			TimePickerDialog timePicker = new TimePickerDialog(this, this, 0, 0, true);
			timePicker.setTitle("Set Sleep Timer");
			timePicker.show();		
		} else {
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_STOP);
		}
		
	}
	
	@Override
	public void onSettingAlarmChange(Object param) {
		boolean b = (Boolean)param;
		if(b) {
			closeNavigationDrawer();
			Dialog dialog = Dialog.showDialog(this, 3, "Select a stream and tap on \"Schedule\"");
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					// The positive button opens the right drawer, where a stream can be scheduled.
					mDrawerLayout.openDrawer(Gravity.RIGHT);				
				}				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {					
				}				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {					
				}
			});					
		} else {
			// Turning the alarm off removes the PLAY alarm and refreshes the channel list.
			MyAlarm.removeAlarm(this,MyAlarm.TYPE_PLAY);
			rightMenu.notifyUserChannelChange();
		}
	}
	
	@Override
	public void onTimeSet(TimePicker tp, int hour, int minute) {
		// Only acts when the picker is on screen; if MyAlarm.type is neither PLAY nor STOP the
		// chosen time is stored but no alarm is set.
		if(tp.isShown()) {
			MyAlarm.hour = hour;
			MyAlarm.minute = minute;
			if(MyAlarm.type==MyAlarm.TYPE_PLAY){
				MyAlarm.setAlarm(this, MyAlarm.TYPE_PLAY);
				rightMenu.notifyUserChannelChange();
				if(leftMenu.settingsLayout != null )
					leftMenu.settingsLayout.notifyDatasetchange();
			}
			else if(MyAlarm.type==MyAlarm.TYPE_STOP){
				MyAlarm.setAlarm(this, MyAlarm.TYPE_STOP);
				if(leftMenu.settingsLayout != null )
					leftMenu.settingsLayout.notifyDatasetchange();
			}
		}
	}
	
	@Override
	public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
		// The date is saved, then a time picker opens at the current time; the alarm is set in
		// onTimeSet.
		if(datePicker.isShown()) {
			MyAlarm.year = year;
			MyAlarm.month = monthOfYear;
			MyAlarm.day = dayOfMonth;
			final Calendar c = Calendar.getInstance();		
			final int mHour = c.get(Calendar.HOUR_OF_DAY);
			final int mMinute = c.get(Calendar.MINUTE);
			TimePickerDialog timePicker = new TimePickerDialog(this, this, mHour, mMinute, true);
			timePicker.setTitle("Set Time");
			timePicker.show();			
		}
	}
	
	/**
	 * Must be called before wakeDevice, which uses fullWakeLock without a null check.
	 */
	protected void createWakeLocks(){
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);	 
		// ACQUIRE_CAUSES_WAKEUP turns the screen on when acquired, not just keeps it on.
		fullWakeLock = pm.newWakeLock(
		PowerManager.FULL_WAKE_LOCK |
		PowerManager.ACQUIRE_CAUSES_WAKEUP, "Loneworker - FULL WAKE LOCK");	 
		partialWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Loneworker - PARTIAL WAKE LOCK");
		
	}
	
	public void wakeDevice() { 
		// acquire takes no timeout, so the lock is held until released.
		fullWakeLock.acquire();
	}

}
