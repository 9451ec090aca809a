package com.bridalio.activity;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.amazon.sample.iap.entitlement.MyPurchasingObserver;
import com.syvorix.main.DLnA;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.Interface.IUser;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.nio.ByteBuffer;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements IEngine,
		IMenuDrawer.setOnItemClickListener,ITitle.setOnclickTitleButton,ILogin, IRegister, ISetting,IMenuBar,
		IInfoLayout.setOnLoginClickListener,AppPurchasingObserverListener,Runnable,IChromecast.IChromecastStatus,TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener , View.OnClickListener,FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener {
	
	final String tag =  MainActivity.class.getSimpleName();
	public int currentIdLayout = -1;
	
	public HomeLayout homeLayout;
	
	private DrawerLayout mDrawerLayout;
	public RightMenuDrawerView rightMenu;
	
	LeftMenuDrawerView leftMenu;
	Handler handler = new Handler();
	RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);

	
	private PlayMode currentPlayMode = PlayMode.NORMAL;
	
	Command nextCommand;
	@Override
	public void onSuccessRegister(String email, String pass) {
		Tools.setSharedPreferences(this, "1", email);
		Tools.setSharedPreferences(this, "2", pass);
		Tools.setSharedPreferences(this, "3", Integer.valueOf(0));
		loginAutomatically();
	}
  
	public void playWithStream(Object[] url,String sUser,String sPassword) {
		if(url != null && url.length != 0) {
			PlayEngine.getEngine().duration = 0;
			if(Channel.lUrlSoftwareDecoding != null &&  Channel.lUrlSoftwareDecoding.contains((String)url[0]) && 
					(Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING)==0) {
				Global.decodingType = 1;
			}
			else Global.decodingType = (Integer)Tools.getSharedPreferences(this, "15", Constants.DEFAULT_DECODING);
			HardwareDecode.bStop = false;
			PlayEngine.getEngine().playStreamURL(url,sUser,sPassword);
		}
	}
	
	public void playWithChannel(Channel channel,String sUser,String sPassword) {
		PlayMode playMode = PlayMode.NORMAL;
		VideoCastManager castManger = MainApplication.getCastManager(this);
		if(castManger != null && castManger.isConnected()) {
			playMode = PlayMode.VIA_CHROMECAST;
			CLog.i(tag, "");
		}
		else if(DLnA.upnpServiceController.getSelectedRenderer() != null) {
			playMode = PlayMode.VIA_DLNA;
		}
		playWithChannel(channel,sUser,sPassword,playMode);
		
	}
	
	public void playWithChannel(Channel channel,String sUser,String sPassword,PlayMode playMode) {
		if(channel == null) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
		else {
			if(currentIdLayout != 0)
				showNextLayout(0, null);
			closeNavigationDrawer();
			
			//check upnp
			if(playMode != PlayMode.VIA_DLNA)
				DLnA.upnpServiceController.setSelectedRenderer(null);
			//check chrome cast
			if(playMode != PlayMode.VIA_CHROMECAST) {
				VideoCastManager castManger = MainApplication.getCastManager(this);
				if(castManger != null) {
					try {
						if(castManger.isConnected())
							castManger.disconnect();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			
			PlayEngine engine = PlayEngine.getEngine();
			
			if(engine.engineState == 3) {
				Toast.show(this, "Stopping...", 0);
			}
			else if(engine.engineState == 2 || engine.engineState == 1) {
				int command = 0;
				if(playMode == PlayMode.VIA_CHROMECAST)
					command = 6;
				else if(playMode == PlayMode.VIA_DLNA)
					command = 7;
				
				Global.nextCommand = new Command(command, channel);
				stopCurrentStream();
		
			}
			else {
				currentPlayMode = playMode;
				Global.nextCommand = null;

				try {
					Tools.setSharedPreferences(this, "48", channel.toJson().toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
					
				if(!channel.equals(Channel.currentChannel))
					engine.setPausePostion(-1.0f);
				
				if(playMode == PlayMode.VIA_CHROMECAST) {
					homeLayout.updateCurrentChannel(channel);
					playOnChromecastDevice(channel);
				}
				else if(playMode == PlayMode.VIA_DLNA) {
					homeLayout.updateCurrentChannel(channel);
					playOnDLnADevice(channel);
				} else if(!engine.isPausing()) {
					homeLayout.updateCurrentChannel(channel);
					SubtitleManager.timedText = null;
					if(SubtitleManager.bSubtitle && channel.getType() == 1 && channel.getSubtitlePath() != null) {
						if(Global.taskGetSubtitle != null) {
							Global.taskGetSubtitle.stop();
						}
						Global.taskGetSubtitle = new AsyncTask(this);
						Global.taskGetSubtitle.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
							
							@Override
							public void onPreExucute(Object pram) {
								homeLayout.screen.showStatusLayout(getString(R.string.loading_subtitle));
							}
						});
						Global.taskGetSubtitle.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
							
							@Override
							public void onComplete(int command, MainActivity controller, Object result) {
								if((Boolean)result == false) {
									Toast.show(MainActivity.this, R.string.error_load_subtitle, 0);
								}
								playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
								
							}
						});
						Global.taskGetSubtitle.start(channel.getSubtitlePath(), new IAsyncTask.ITask() {
							
							@Override
							public Object executeTask(Object param) {
								return SubtitleManager.getSubtitle((String)param);
							}
						});
						return;
					}
					
					playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
				}
				else{
					playWithStream(new Object[]{channel.getUrl()},sUser,sPassword);
				}
				
			}

			
		}
	}
	
	public void playWithChannel(Channel channel) {
		playWithChannel(channel,"","");
	}
	
	public void pauseCurrentStream() {
		PlayEngine engine = PlayEngine.getEngine();
		engine.pauseStream(engine.getCurrentTime() / Channel.currentChannel.getDurationBySecond());
		
	}
	
	@Override
	public void onSettingChangeDecodingType(int pos) {
		if(pos != Global.decodingType) {
			PlayEngine engine = PlayEngine.getEngine();
			if(engine.engineState == 2 && Global.decodingType == 0) {
				String videoCodec = engine.videoCodec;
				String audioCodec = engine.audioCodec;
				if(videoCodec == null || audioCodec == null || !videoCodec.equals("h264") ) {
					Toast.show(this, R.string.decoding_no_support, 0);
					return;
				}
			}
			
				
			Global.decodingType = pos;
			Tools.setSharedPreferences(this, "15", Global.decodingType);
			if(engine.engineState == 2) {
				Global.nextCommand = new Command(0, Channel.currentChannel);
				stopCurrentStream();
			}
		}
	}

	@Override
	public void onLockScreen(View view, Object data) {
		Boolean bLockScreen = (Boolean) data;
		if(bLockScreen) {
			if(PlayEngine.getEngine().engineState == 2) {
				homeLayout.lockScreen();
				DisplayUtils.lockOrientation(this);
			}
		}
		else {
			unlockScreen();
			if(!Global.bLockScreen)
				DisplayUtils.unlockOrientation(this);
		}
	}
	
	public void unlockScreen() {
		homeLayout.unlockScreen();
	}
	
	@Override
	public void onAdjustScreen(View view, Object data) {
		if(PlayEngine.getEngine().engineState == 2) {
			Global.zoomType = Global.getNextZoomType();
			homeLayout.onAdjustScreen(Global.zoomType);
			Tools.setSharedPreferences(this, "16", Global.zoomType);
		}
	}

	@Override
	public void onRotationScreen(View view, Object data) {
		int angle = (Integer)data;
		Global.bLockScreen = true;
		if(angle == 0) {
			DisplayUtils.setOrientation(this, 0);
		}
		else
			DisplayUtils.setOrientation(this, 1);
		
	}
	
	@Override
	public void onShowInfoVideo(View view, Object data) {
		homeLayout.showInfoVideo();
	}

	public void hideMenubar() {
		homeLayout.screen.hideMenuBar();
	}
	@Override
	public void onUpdateMediaInfoOfLocalChannel(Object buffer, int width,
			int height, int duration, String url) {
		CLog.i(tag, "update url= " + url);
		if(Channel.recordingChannels != null)
		for(int i = 0 ; i < Channel.recordingChannels.size(); i++) {
			Channel c = Channel.recordingChannels.get(i);
			if(c.getUrl().equals(url)) {
				c.setDurationBySecond(duration);
			}
		}
		if(Channel.localChannels != null)
			for(int i = 0 ; i < Channel.localChannels.size(); i++) {
				Channel channel = Channel.localChannels.get(i);
				if(channel.getUrl().equals(url)) {
					Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
					channel.setDurationBySecond(duration);
					break;
				}
			}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.copyPixelsFromBuffer((ByteBuffer) buffer);
		String path = Channel.getThumbLocalVideoPath(url);
		File file = new File(path);
		if(file.exists())
			file.delete();
		
		Tools.saveImage(bitmap, path);
	}
	@Override
	public void onUpdateDurationOfLocalChannel(String url, int duration) {
		CLog.i(tag, "update duration url= " + url);
		if(Channel.recordingChannels != null)
		for(Channel c : Channel.recordingChannels) {
			if(c.getUrl().equals(url)) {
				c.setDurationBySecond(duration);
			}
		}
		if(Channel.localChannels != null)
			for(int i = 0 ; i < Channel.localChannels.size(); i++) {
				Channel channel = Channel.localChannels.get(i);
				if(channel.getUrl().equals(url)) {
					Tools.setSharedPreferences(this, "share_reference_duration", url, duration);
					channel.setDurationBySecond(duration);
				}
			}
		if(url.endsWith(".mp4") && duration != -2) {
			Bitmap  bitmap = Utils.getThumbOfMediaFile(url);
			String path = Channel.getThumbLocalVideoPath(url);
			File file = new File(path);
			if(file.exists()) {
				file.delete();
			}
			Tools.saveImage(bitmap, path);
		}
		
	}


	@Override
	public void onLoginClickListener(View view, Object param) {
		if(!loginAutomatically()) {
			showNextLayout(1, null);
			closeNavigationDrawer();
		}
	}
	
	public boolean loginAutomatically() {
		int typeLogin = (Integer) Tools.getSharedPreferences(this, "3", -1);
		
		boolean bFounded = false;
		if(typeLogin == 0) {
			boolean bLogin = User.loginMDC(this, new IUser.setOnLoginAutoResult() {
				
				@Override
				public void onLoginAutoResult(Object result) {
					onLoginDone(result);
				}
			});
			bFounded = true;
			if(!bLogin)
				rightMenu.refreshUserChannel();
		}
		else if(typeLogin  == 1) {
			loginViaFacebook();
			bFounded = true;
		}
		else {
			onLoginDone(null);
		}
		return bFounded;
	}
	
	public void checkLocalProVersionKey() {
		CLog.i(tag, "prokey: check local pro version key start");
		String key = (String) Tools.getSharedPreferences(this, "27", null);
		if(key == null) {
			CLog.i(tag, "prokey: not found local key");
			Global.proVersionState = 0;
		}
		else {
			//check version key
			String usename = null;
			if(User.user != null) {
				int typeAccount = (Integer)Tools.getSharedPreferences(this, "3", -1);
				if(typeAccount == 0) {
					usename = (String) Tools.getSharedPreferences(this, "1", null);
				}
				else if(typeAccount == 1) {
					usename = (String) Tools.getSharedPreferences(this, "28", null);
				}
				else {
					usename = Utils.md5(Utils.getImei_AndroidId(this));
				}
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
			}
			
			if(usename == null) {
				CLog.i(tag, "prokey: not found facebook id or email");
				Global.proVersionState = 0;
			}
			else {
				checkKey(this,key, usename, "Live Media Player");
				updateViewAfterCheckProVersionKey();
			}
		}
	}
	
	private void setupIAPOnCreate() {
		CLog.i(tag, "setupIAPOnCreate");
    	MyPurchasingObserver purchasingObserver = new MyPurchasingObserver(this);
    	purchasingObserver.setListener(this);
        PurchasingManager.registerObserver(purchasingObserver);
        PurchasingManager.initiateGetUserIdRequest();
	}
	
	public void updateViewAfterCheckProVersionKey() {
		if(Global.proVersionState == 1) {
			handler.removeCallbacks(runShowUpgrading);
			handler.removeCallbacks(runUpgradeForCasting);
			AdsManager.destroyAds();
		}
		leftMenu.update();
	}
	
	public void getProVersionKeyOnServer(boolean bShowProgressDialog, final boolean bShowResult) {
		String usename = null;
		int type = 3;
		if(User.user != null) {
			type = (Integer) Tools.getSharedPreferences(this, "3", -1);
			if( type == 0) {
				usename = (String) Tools.getSharedPreferences(this, "1", null);
			}else if( type == 1) {
				usename = (String) Tools.getSharedPreferences(this, "28", null);
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
				type = 3;
			}
		}
		else {
			usename = Utils.md5(Utils.getImei_AndroidId(this));
		}
		
		
		
		if(usename == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		}
		else {
				final String CustomerType = String.valueOf(type);
				final String CustomerName = usename;
				final String IMEI = Utils.getImei_AndroidId(this);
				final String ApplicationVersion = Global.VERSION_NAME;

				if(Global.taskGetProVersionKey != null)
					Global.taskGetProVersionKey.stop();
				Global.taskGetProVersionKey = new AsyncTask(this);
				Global.taskGetProVersionKey.setRunImmediately(true);
				if(bShowProgressDialog)
					Global.taskGetProVersionKey.configProcessDialog(0, false, true,"Checking the key...");
				
				Global.taskGetProVersionKey.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						if(result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey)result).getKey();
							int orderId = ((ServerManager.ProKey)result).getOrderId();
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							if(orderId != -1)
								Tools.setSharedPreferences(MainActivity.this, "30", orderId);
							checkLocalProVersionKey();
							if(bShowResult) {
								if(Global.proVersionState == 1)
									Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull), getString(R.string.congratulation), R.drawable.ic_launcher);
							}
						}
						else if(result instanceof String) {
							CLog.i(tag, "prokey : get pro version key on server return :" + result);
							if(bShowResult)
								Dialog.showDialog(MainActivity.this, 2, result);
						}
					}
				});
				
				Global.taskGetProVersionKey.start(null,new IAsyncTask.ITask() {
					
					@Override
					public Object executeTask(Object param) {
						return ServerManager.getProVersionKey(MainActivity.this, CustomerName, CustomerType, "Live Media Player", IMEI, ApplicationVersion);
					}
				});
		}
				
	}
	
	public void afterUpgradeProVersionByAmazon(String userId, String proVersion) {
        final String key = userId + " - " + proVersion;
		String usename = null;
		int type = 3;
		if(User.user != null) {
			type = (Integer) Tools.getSharedPreferences(this, "3", -1);
			if( type == 0) {
				usename = (String) Tools.getSharedPreferences(this, "1", null);
			}else if( type == 1) {
				usename = (String) Tools.getSharedPreferences(this, "28", null);
			}
			else {
				usename = Utils.md5(Utils.getImei_AndroidId(this));
				type = 3;
			}
		}
		else {
			usename = Utils.md5(Utils.getImei_AndroidId(this));
		}
		
		
		
		if(usename == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		}
		else {
				final String CustomerType = String.valueOf(type);
				final String CustomerName = usename;
				final String IMEI = Utils.getImei_AndroidId(this);
				final String ApplicationVersion = Global.VERSION_NAME;

				if(Global.taskUpgradeByAmazon != null)
					Global.taskUpgradeByAmazon.stop();
				Global.taskUpgradeByAmazon = new AsyncTask(this);
				Global.taskUpgradeByAmazon.setRunImmediately(true);
				Global.taskUpgradeByAmazon.configProcessDialog(0, false, true,null);
				
				Global.taskUpgradeByAmazon.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					
					@SuppressWarnings("deprecation")
					@Override
					public void onComplete(int command, MainActivity controller,
							Object result) {
						if(result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey)result).getKey();
							int orderId = ((ServerManager.ProKey)result).getOrderId();
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							if(orderId != -1)
								Tools.setSharedPreferences(MainActivity.this, "30", orderId);
							checkLocalProVersionKey();
							if(Global.proVersionState == 1)
									Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull), getString(R.string.congratulation), R.drawable.ic_launcher);
							
						}
						else if(result instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, result);
						}
					}
				});
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						Global.taskUpgradeByAmazon.start(null,new IAsyncTask.ITask() {
							
							@Override
							public Object executeTask(Object param) {
								return ServerManager.upgradeProVersionByAmazon(MainActivity.this, 
										CustomerName, CustomerType, "Live Media Player", key, IMEI, ApplicationVersion, "0");
							}
						});	
					}
				});
				
		}
			
		
	}
}
