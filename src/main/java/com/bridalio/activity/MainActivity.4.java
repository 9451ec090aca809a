package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.syvorix.main.DLnA;
import com.facebook.Session;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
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
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.fragment.DLnAFragment;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.livemedia.engine.PlayEngine;
import com.synerex.livemedia.streamingcamera.StreamingCameraActivity;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements IEngine, 
										IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, 
										ILogin, IRegister,ISetting,IMenuBar, IInfoLayout.setOnLoginClickListener, 
										AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus,
										TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
										View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener {
	final String tag = MainActivity.class.getSimpleName();
	
	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;

	public HomeLayout homeLayout;
	MessagesLayout messagesLayout;

	AudioTrack audioPlayer;
	Handler handler=new Handler();
	
	ViewFlipper vfMain;
	private DrawerLayout mDrawerLayout;
	
	private PlayMode currentPlayMode = PlayMode.NORMAL;
	
	@Override
	public void updateVideoSizeFromEngine(int width, int height) {
		
	}
	
	@Override
	public void initAudioFromEngine(int samplerate, int channelNumber, int bitResolution) {
		int channelConfig;
		int audioFormat;
		// Any channel count other than 1 falls back to stereo, and any bit depth other than 8
		// falls back to 16-bit PCM. For example, 6 channels at 24 bits plays as 16-bit stereo.
		if (channelNumber == 1)
			channelConfig = AudioFormat.CHANNEL_OUT_MONO;
		else if (channelNumber == 2)
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;
		else
			channelConfig = AudioFormat.CHANNEL_OUT_STEREO;

		if (bitResolution == 8)
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
		else if (bitResolution == 16)
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
		else
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;

		// The track is created with exactly the minimum buffer size for these settings. A rejected
		// combination leaves audioPlayer null, so the stop paths must check for null.
		int minBufferSize = AudioTrack.getMinBufferSize(
				samplerate, channelConfig, audioFormat);
		try {
			audioPlayer = new AudioTrack(
					AudioManager.STREAM_MUSIC, samplerate,
					channelConfig, audioFormat, minBufferSize,
					AudioTrack.MODE_STREAM);
			// Playback starts right away in stream mode, so written samples are heard as soon as
			// they arrive.
			audioPlayer.play();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			
			CLog.i(tag, "loi tao audioPlayer");
			if (audioPlayer != null) {
				audioPlayer.stop();
				audioPlayer = null;
			}
		}
	}

	@Override
	public AudioTrack getAudioTrack() {
		return null;
	}
	
	private void stopEngine(){
		// Pending cast upgrade callbacks are removed first, so none runs against an engine that is
		// being stopped.
		handler.removeCallbacks(runUpgradeForCasting);
		PlayEngine engine = PlayEngine.getEngine();
		engine.stopConnectionTimer();
		
		// Hardware decoding is stopped only while decodingType is 0. Types 1 and 2 are the
		// software paths chosen in switchSoftwareDecoding.
		if (Global.decodingType == 0) {
			engine.stopHardwareDecode();
		}
		// When engineState is 3 the audio and the engine are left untouched. Only the connection
		// timer and hardware decoding are stopped.
		if (engine.engineState != 3) {
			if (audioPlayer != null) {
				try {
					audioPlayer.flush();
					audioPlayer.stop();
					audioPlayer = null;
				} catch (Exception e) {
					e.printStackTrace();
					// If flushing or stopping the audio throws, the method returns early and the
					// engine is not stopped on this call.
					return;
				}
			}
			
			if (engine != null && engine.engineState != 0) {
				engine.normalStopEngine();
				// The normal stop timer is skipped while a recording or an HLS recording is in
				// progress.
				if (!engine.isbRecording() && !engine.isbRecordHLS()) {
					engine.runNormalStopTimer();
				}
			}
		}
	}
	
	@Override
	public void stopCurrentStream() {
		CLog.i(tag, "stopCurrentStream");
		// Casting is stopped first, then the local engine is always stopped as well.
		if (currentPlayMode == PlayMode.VIA_CHROMECAST) {
			VideoCastManager videoCastManager = MainApplication.getCastManager(this);
			if ((videoCastManager != null)) {
				try {
					if(videoCastManager.isConnected()){
						videoCastManager.stop();
					}					
				} catch (Exception e) {
					Log.e("Stop media chromecast failed");
				} finally {
					// The Chromecast status is refreshed whether stopping the cast succeeds or
					// throws.
					updateChromecastStatus();
				}
			} else {
				homeLayout.screen.dismissChromecastLayout();
			}
		} else if (currentPlayMode == PlayMode.VIA_DLNA) {
			if (DLnA.upnpServiceController != null) {
				// The DLNA cast is stopped only when the fragment tagged "fragment_1" is a
				// DLnAFragment.
				Fragment frag = this.getSupportFragmentManager().findFragmentByTag("fragment_1");
				if (frag instanceof DLnAFragment) {
					CLog.i(tag, "find DLnAFragment");
					((DLnAFragment) frag).stopCasting();
				}
			}
		}
		stopEngine();
		
		
	}

	@Override
	public void switchSoftwareDecoding(String channelUrl) {
		Toast.show(this, R.string.switch_decoding, 1);

		// After a hardware failure the code picks decoding type 1 when OpenGL ES 2.0 is available
		// and type 2 otherwise. The URL is recorded so that channel uses software decoding later.
		if (Tools.isOpenGL20Available(this)) {
			Global.decodingType = 1;
		} else {
			Global.decodingType = 2;
		}

		Channel.addUrlSoftwareDecoding(channelUrl);
	}

	@Override
	public void requestRender() {
		
	}
	
	@Override
	public void updateInterfaceForPreviewEngine(PlayEngine engine) {
		CLog.i(tag, "preview status =" + engine.statePreviewEngine);
		if (engine.statePreviewEngine == 1) {
		}
	}
	
	@Override
	public void updateStatusChannelForPreviewEngine(int statusChannel, long idChannel, Object data, int width,
			int height) {
		// Nothing happens when the id matches no user channel. The thumbnail, the preferences and
		// the menu are all left as they were.
		Channel channel = Channel.getUserChannelsById(idChannel);
		ArrayList<Channel> channels = Channel.getUserChannel();
		if (channel != null) {
			CLog.i(tag, "Preview " + channel.getName() + " with status = " + statusChannel);
			channel.setPreviewingState(statusChannel);
			
			//only one channel keeps state 3, the others fall back to 4
			if (statusChannel == 3 && channels != null) {
				for (Channel c : channels) {
					if (!c.equals(channel) && c.getPreviewingState() == 3) {
						c.setPreviewingState(4);
					}
				}
			}
			
			if (statusChannel == 1 || statusChannel == 2) {
				// Stamps the channel's URL key in the "share_reference_time_update_preview"
				// preferences with the current date whenever a preview attempt ends in state 1 or
				// 2, so both outcomes record the attempt time.
				Tools.setSharedPreferences(this, "share_reference_time_update_preview", channel.getUrl(),
						Utils.getCurrentDate());
			}
			
			if (statusChannel == 1) {
				//save preview frame as channel thumbnail
				Bitmap thumb = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
				ByteBuffer buffer = (ByteBuffer) data;
				thumb.copyPixelsFromBuffer(buffer);
				String path = channel.getThumbPath();
				File file = new File(path);
				// The old thumbnail is deleted before the new one is saved, and the cached image
				// for the same path is then cleaned so views reload the new file instead of a
				// stale copy.
				if (file.exists()) {
					file.delete();
				}
				Tools.saveImage(thumb, path);
				UrlImageViewHelper.cleanFile(this, channel.getThumbPath());
			} else if (statusChannel == 2) {
				// State 2 removes the thumbnail without writing a new one, so the channel is left
				// with no preview image.
				File file = new File(channel.getThumbPath());
				if (file.exists()) {
					file.delete();
				}
			}
			
			// The right menu is notified only when its first fragment is a LiveStreamFragment. Any
			// other fragment gets no refresh.
			Fragment frag = rightMenu.getFragment(0);
			if (frag instanceof LiveStreamFragment) {
				((LiveStreamFragment) frag).notifyPreviewChannelChange();
			}
		}
	}
	
	@Override
	public ArrayList<String> getListUrlOfChannel(long idChannel) {
		ArrayList<String> result = new ArrayList<>();
		Channel channel = Channel.getUserChannelsById(idChannel);
		if (channel != null) {
			result.add(channel.getUrl());
		} else {
			// An unknown id returns null rather than an empty list, so callers must check for null
			// before reading the result.
			result = null;
		}
		return result;
	}

	@Override
	public SurfaceView getSurfaceView() {
		return homeLayout.screen.getSurfaceViewHW();
	}
	
	public Object getSurfaceSWDecode(){
		return homeLayout.screen.getSurfaceSW();
	}
	
	public void stopDrawBitmapAndPlayAudio(){
		CLog.i(tag,"stop draw bitmap is called form ENGINE");
		if (homeLayout != null) {
			// Only decoding type 2 draws bitmaps, so the draw loop is stopped only in that mode.
			// Audio is released in every mode.
			if (Global.decodingType == 2) {
				homeLayout.screen.stopDrawBitmapSW();
			}
		}
		
		// audio player
		if (audioPlayer != null) {
			try {
				audioPlayer.flush();
				audioPlayer.stop();
				audioPlayer = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	public void shareAppOnFacebook() {
		FacebookUtils.FACEBOOK_STATUS status = null;
		String name = getString(com.mopub.mobileads.R.string.app_name);
		String msg = getString(R.string.txt_share_app);
		String link;
		String urlImage = "http://edge.vendor.example/icon_256.png";
        // Samsung devices share a Samsung store link. Every other device uses the market URL from
        // the server config.
        if(Device.deviceVendor.equals("samsung")) {
        	link = "http://apps.samsung.com/mercury/topApps/topAppsDetail.as?productId=YOUR_SAMSUNG_PRODUCT_ID";
        } else {
        	link = ServerConfig.marketUrl;
        }
		
		status = new FacebookUtils.FACEBOOK_STATUS(name, msg, link, urlImage);
		facebookUtils.postStatus(status);
	}
	
	@Override
	public void onItemMenuClick(LeftMenuDrawerView menu, Object param) {
		Item item = (Item) param;
		int itemId = item.getId();
		if (itemId == 33) {
			showNextLayout(6, null);
			
		} else if(itemId == 1) {
			showNextLayout(1, null);
			
		} else if (itemId == 19) {
			Tools.openWeb(this, Constants.PATH_FORUM);
			
		} else if (itemId == 7) {
			showNextLayout(0, null);
			
		} else if (itemId == 14) {
			String[] recipients = {"support@vendor.example"};
			String subject = "["+ getString(com.mopub.mobileads.R.string.app_name) +" for Android] Feedback of version "+ Global.VERSION_NAME;
			Tools.sendEmail(recipients, subject, "", this);
			
		} else if(itemId == 18) {
			Dialog dialog = Dialog.showDialog(this, 3, getString(R.string.config_logout));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
				
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					onLogoutDone(param);
				}
				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
					
				}
				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
			
		} else if (itemId == 16) {
			shareAppOnFacebook();
		} else if(itemId == 13) {
			Tools.sendEmail(null, 
							getString(com.mopub.mobileads.R.string.app_name), 
							(getString(com.mopub.mobileads.R.string.app_name) + " - "+ getString(R.string.txt_share_app)+"\n")+ ServerConfig.marketUrl, 
							this);
		} else if(itemId == 17) {
			Tools.openMarketMDCProduct(this);
		} else if(itemId == 15) {
			Tools.openMarket(this, Device.packageName);
		} else if(itemId == 20) {
			Popup.showAtLocation(this, vfMain,null,-1,new int[]{4, Device.width, Device.height, Gravity.CENTER, 0, 0,1});
		}else if (itemId == 21) {
			showNextLayout(3, null);
		} else if (itemId == 22) {
			showNextLayout(4, null);
		} else if (itemId == 23) {
			Tools.openFacebookPage(this, "YOUR_FACEBOOK_PAGE_ID");
		} else if (itemId == 25) {
			Dialog dUpgrade = Dialog.showDialog(this, 14, null);
			dUpgrade.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					final String code = (String) param;
					// Upgrading needs a login. If the user declines, an automatic login is tried
					// first and the login layout (1) is shown only when that fails.
					if (User.user == null) {
						Dialog d = Dialog.showDialog(MainActivity.this, 20, MainActivity.this.getString(R.string.txt_login_request_to_upgrade));
						d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

							@Override
							public void onClickPositiveBtn(Dialog dialog, Object param) {
								upgradeProVersionByPromoCode(code);
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object param) {
								
							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object param) {
								if (loginAutomatically()) {
									return;
								}

								showNextLayout(1, null);
							}
						});
					} else {
						upgradeProVersionByPromoCode(code);
					}
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {
					
				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					
				}
			});
					
		} else if (itemId == 24) {
			
			if (User.user == null) {
				Dialog d = Dialog.showDialog(this, 20, this.getString(R.string.txt_login_request_to_upgrade));
				d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						upgradeProVersionByPaypal();
					}

					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}

					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						if (loginAutomatically()) {
							return;
						}

						showNextLayout(1, null);
					}
				});
				return;
			} else {
				upgradeProVersionByPaypal();
			}
		} else if (itemId == 26) {
			
			if (User.user == null) {
				Dialog d = Dialog.showDialog(this, 20, this.getString(R.string.txt_login_request_to_upgrade));
				d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						upgradeProVersionByAmazon();
					}

					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}

					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						if (loginAutomatically()) {
							return;
						}
						
						showNextLayout(1, null);
					}
				});
				return;
			} else {
				upgradeProVersionByAmazon();
			}
		} 
		else if (itemId == 30) {
			if (User.user == null) {
				Dialog _d = Dialog.showDialog(this, 3, getString(R.string.login_request_to_start_broadcasting));
				_d.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
					
					@Override
					public void onClickPositiveBtn(Dialog dialog, Object param) {
						if(loginAutomatically()) {
							return;
						}
						
						showNextLayout(1, null);
					}
					
					@Override
					public void onClickNeutralBtn(Dialog dialog, Object param) {
						
					}
					
					@Override
					public void onClickNegativeBtn(Dialog dialog, Object param) {
						
					}
				});
			} else if (!Channel.hasBroadcastChannel()) {
				Channel channel = new Channel();
				channel.setName(null);
				channel.setUrl(null);
				channel.setDescription("");
				
				int[] dimesion = {6, Device.width, -2, Gravity.BOTTOM, 0, 0, 1};
				
				Popup popup = Popup.showAtLocation(this, vfMain, channel, R.style.animation_push_down_to_up, dimesion);
				popup.setController(this);
			} else {
				//Start broadcast activity directly
				String broadcastChannelCode = (String) Tools.getSharedPreferences(this, "38", null);
				Channel brChannel;
				
				if (broadcastChannelCode == null) {
					//Take first channel as default broadcast channel
					brChannel = (Channel) Channel.getBroadcastChannels().get(0);
					//Save this channel for later use
					Tools.setSharedPreferences(this, "38", brChannel.getCode());
				} else {
					brChannel = Channel.getChannelByCode(broadcastChannelCode);
				}
				
				if (brChannel == null) {
					// This assumes getBroadcastChannels() is not empty, which
					// hasBroadcastChannel() above is relied on to guarantee.
					brChannel = (Channel) Channel.getBroadcastChannels().get(0);
				}
				
				Intent innt = new Intent(this, StreamingCameraActivity.class);
				innt.putExtra("Channel", brChannel);
				startActivity(innt);
			}
		} else if (itemId == 32) {
			Tools.openWeb(this, Constants.PATH_MANAGE_STREAM);
		} else if (itemId == 31) {
			Tools.openWeb(this, Constants.PATH_MDC_STORE);
		} else if (itemId == 34) {
			onAddOneStreamClickListener();
		} else if (itemId == 35) {
			Tools.openWeb(this, "http://www.vendor.example");
		}
		
		closeNavigationDrawer();
	}

	@Override
	public void OnClickRightMenu(View v, Object param) {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.RIGHT);
		}
	}

	@Override
	public void OnClickLeftMenu(View v, Object param) {
		if (mDrawerLayout != null) {
			mDrawerLayout.openDrawer(Gravity.LEFT);
		}
	}
	
	@Override
	public void onRegisterClickListener(View v, Object param) {
		showNextLayout(2, param);
	}
	
	public void loginViaFacebook() {
		facebookUtils.loginFacebook();
	}
	
	public void postToFacebook(String message, String name, String caption, String des,
								String link, String linkImage) {
		FacebookUtils.FACEBOOK_STATUS status = new FacebookUtils.FACEBOOK_STATUS(name, message, link, linkImage);
		facebookUtils.postStatus(status);
	}
	
	@Override
	public void onLoginDone(Object param) {
		CLog.i(tag, "on login done with param = "+ param);
		
		if (param instanceof User) {
			User.setUser((User) param);
			
			Toast.show(this, "Logged in with id " + User.user.getNickName(), 1);

			//show home layout 
			showNextLayout(0, param);
			
			//update profile information
			leftMenu.update();

			//update left menu: message layout
			MessagesLayout.getMessageStatic(this);
			
			//save some user information
			int typeAccount = User.user.getType();
		   	// The account type is saved together with the login id for that type: the email for
		   	// type 0 or the Facebook id for type 1.
		   	Tools.setSharedPreferences(this, "3", typeAccount);
		   	
			if (typeAccount == 0) {
				Tools.setSharedPreferences(MainActivity.this, "1", User.user.getEmail());
			} else if (typeAccount == 1) {
				Tools.setSharedPreferences(MainActivity.this, "28", User.user.getFacebookId());
			}
			
			//Update user channel playback
			homeLayout.updateCurrentChannel(Channel.currentChannel);
		} else if (param instanceof String) {//if request login, register failed
			Toast.show(this, (String) param, 1);
		}
		
		// The pro version check runs after every login callback, even a failed one. The server is
		// queried only while proVersionState is still 0.
		checkLocalProVersionKey();
		
		if (Global.proVersionState == 0) {
			getProVersionKeyOnServer(false, false);
		}
		//Update right menu
		rightMenu.refreshUserChannel();
	}
	
	public void getProVersionInfo() {
		
		closeNavigationDrawer();
		
		// The stored order id "30" has -1 as its sentinel, meaning no order, and in that case
		// nothing is fetched.
		final int orderId = (Integer) Tools.getSharedPreferences(MainActivity.this, "30", -1);
		if (orderId == -1) {
			return;
		}
		
		// Any earlier info task is stopped before a new one replaces it, so only one request can
		// update the dialog.
		if (Global.taskGetProVersionInfo != null) {
			Global.taskGetProVersionInfo.stop();
		} 
		
		Global.taskGetProVersionInfo = new AsyncTask(MainActivity.this);
		Global.taskGetProVersionInfo.configProcessDialog(0, false, true, "Getting infomation...");
		Global.taskGetProVersionInfo.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof ProVersionInfo) {
					Dialog.showDialog(MainActivity.this, 15, result);
				} else if (result instanceof String){
					Toast.show(MainActivity.this, (String) result, 0);
				}
			}
		});
		
		Global.taskGetProVersionInfo.start(null, new IAsyncTask.ITask() {
			
			@Override
			public Object executeTask(Object param) {
				return ServerManager.getProVersionInfo(MainActivity.this, orderId);
			}
		});
	}
	
	//Executing process when log out user on LEFT MENU
	public void onLogoutDone(Object param) {
		if (Global.taskGetUserChannel != null) {
			// The right menu is rolled back only when a user channel task exists.
			Global.taskGetUserChannel.stop();
			rightMenu.logout();// roll off fragment
		}
		
		// logout facebook
		if (User.user != null && User.user.getType() == 1) {
			// The Facebook session token is cleared only for type 1 accounts and only while the
			// session is open.
			Session fbs = Session.getActiveSession();
			
			if (fbs != null && !fbs.isClosed()) {
				fbs.closeAndClearTokenInformation();
			}
		}
		
		// The pro state is reset and the stored preference keys are removed before User.logout, so
		// the server key check below runs for a user who is no longer logged in.
		Global.proVersionState = 0;//re-config pro version data
		
		//Remove some information
		Tools.removeSharedPreferences(this, "27");
		Tools.removeSharedPreferences(this, "30");
		Tools.removeSharedPreferences(this, "38");
		Tools.removeSharedPreferences(this, "35");
		Tools.removeSharedPreferences(this, "37");
		Tools.removeSharedPreferences(this, "36");
		Tools.removeSharedPreferences(this, "31");
		Tools.removeSharedPreferences(this, "32");
		Tools.removeSharedPreferences(this, "33");
		Tools.removeSharedPreferences(this, "34");

		User.logout(this);
		leftMenu.update();

		rightMenu.notifyUserChannelChange();// refresh fragment after user logout
		
		getProVersionKeyOnServer(false, false);
		MessagesLayout.clear();
		if (messagesLayout != null) {
			messagesLayout.notifyMessagesChange();
		}
	}
}
