package com.bridalio.activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.widget.DrawerLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.syvorix.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.lib.gcm.GcmUtils;
import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IEngine;
import com.bridalio.Interface.IInfoLayout;
import com.bridalio.Interface.ILogin;
import com.bridalio.Interface.IMenuBar;
import com.bridalio.Interface.IRegister;
import com.bridalio.Interface.ISetting;
import com.bridalio.Interface.ITitle;
import com.bridalio.ads.MDCAds;
import com.bridalio.chromecast.IChromecast;
import com.bridalio.data.Channel;
import com.bridalio.data.Command;
import com.bridalio.data.Constants;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.phonereceiver.MyPhoneStateListener;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.BroadcastLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.livemedia.engine.PlayEngine;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import org.droidupnp.controller.cling.Factory;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener,
		ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
		AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate,
		DrawerLayout.DrawerListener {
	TelephonyManager mgr;
	final String tag = MainActivity.class.getSimpleName();
	public HomeLayout homeLayout;
	MessagesLayout messagesLayout;
	LeftMenuDrawerView leftMenu;
	public RightMenuDrawerView rightMenu;
	BroadcastLayout broadcastLayout;
	MDCAds mdcAds;
	private DrawerLayout mDrawerLayout;
	Command nextCommand;
	public int currentIdLayout = -1;
	PhoneStateListener phoneStateListener;
	boolean bCheckKeyPro = false;

	PowerManager.WakeLock partialWakeLock, fullWakeLock;

	Bundle savedInstanceState;

	/**
	 * Reads the extras of a launch or push intent and turns them into at most one pending command,
	 * then runs whatever Global.nextCommand holds. "url" wins over "id", and "id" wins over
	 * "ScheduleChannel"; "description" is handled independently of all three.
	 */
	private void processIntent(Intent intent) {
		if (intent != null) {
			String msg = intent.getStringExtra("message");
			String url = intent.getStringExtra("url");
			String channelId = intent.getStringExtra("id");
			String scheChannel = intent.getStringExtra("ScheduleChannel");
			String des = intent.getStringExtra("description");
			CLog.i(tag, "url=" + url);
			CLog.i(tag, "id=" + channelId);
			CLog.i(tag, "message=" + msg);
			if (des != null && des.trim().length() != 0) {
				des = des.trim();
				try {
					// The description may arrive URL-encoded; if decoding fails, the trimmed raw
					// text is still parsed as JSON.
					des = URLDecoder.decode(des, "UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				android.util.Log.i(tag, "des=" + des);
				try {
					JSONObject jobj = new JSONObject(des);
					String title = null;
					if (jobj.has("title")) {
						title = jobj.getString("title");
					}
					String content = null;
					if (jobj.has("text")) {
						content = jobj.getString("text");
					}
					String btnTitle = null;
					String btnLink = null;
					if (jobj.has("button")) {
						// jobj is reassigned to the nested "button" object, so title and text must
						// be read before this line.
						jobj = jobj.getJSONObject("button");
						if (jobj.has("title")) {
							btnTitle = jobj.getString("title");
						}
						if (jobj.has("link")) {
							btnLink = jobj.getString("link");
						}
					}
					// A dialog is shown only when "text" is present; a title or button without
					// text is ignored.
					if (content != null) {
						Dialog dialog = Dialog.showDialog(MainActivity.this, 6, new String[] {
								title, content, btnTitle, btnLink });
						dialog.setController(this);
					}
				} catch (JSONException e) {
					Log.e("parse des failed");
					e.printStackTrace();
				}

			}
			if (url != null && url.trim().length() != 0) {
				if (url.startsWith("live://")) {
					url = url.replaceFirst("live", "http");
					AsyncTask asTask = new AsyncTask(this);
					asTask.setRunImmediately(true);
					asTask.configProcessDialog(0, false, true, "Get Links...");
					asTask.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
						@Override
						public void onComplete(int command, MainActivity controller, Object object) {
							if (object instanceof String) {
								try {
									JSONObject j = new JSONObject((String) object);
									String result = j.getString("Result");
									// Any Result other than "Success" silently does nothing; a
									// missing key throws JSONException, which is only logged.
									if (result.equals("Success")) {
										String channelname = j.getString("ChannelName");
										String code = j.getString("Code");
										int channelID = j.getInt("StreamId");
										JSONArray linksArray = j.getJSONArray("Links");
										int nArray = linksArray.length();
										ArrayList<String> urls = new ArrayList<String>();
										for (int i = 0; i < nArray; i++) {
											String link = linksArray.getString(i);
											urls.add(link);
										}
										final ArrayList<Channel> channels = new ArrayList<Channel>();
										ArrayList<String> linkName = new ArrayList<String>();
										for (String link : urls) {
											Channel channel = new Channel();
											channel.setType(0);
											channel.setName(channelname);
											channel.setCode(code);
											channel.setChannelID(channelID);
											channel.setUrl(link);
											channels.add(channel);

											// source name is the host part up to the first dot
											int pos = link.indexOf("://");
											int pos2 = link.indexOf(".");
											if (pos2 == -1) pos2 = link.length();
											if (pos == -1) pos = 0;
											else pos = pos + 3;
											// When the first dot comes before the host, no name is
											// added, so linkName can be shorter than channels. The
											// bounds check on arg1 keeps a tap from indexing past
											// channels, although names and channels may then be
											// misaligned.
											if (pos < pos2) {
												String name = link.substring(pos, pos2);
												linkName.add("Source: " + name);
											}
										}
										// An empty "Links" array plays nothing and shows no
										// chooser.
										if (channels.size() == 1) {
											playWithChannel(channels.get(0));
										} else if (channels.size() > 1) {
											AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
											// toArray with a one-element array still returns a
											// correctly sized array when linkName has more
											// entries.
											builder.setItems(linkName.toArray(new String[1]), new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface arg0, int arg1) {
													if (arg1 < channels.size()) {
														playWithChannel(channels.get(arg1));
													}
												}
											});
											builder.setTitle("Select Source");
											builder.setIcon(R.drawable.ic_launcher);
											builder.create().show();
										}

									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}
					});
					asTask.start(url, new IAsyncTask.ITask() {
						@Override
						public Object executeTask(Object taskObject) {
							String result = (String) taskObject;
							// Both 60 values are passed as the connection limits; the result is a
							// String or whatever connectToServer returns on failure, and
							// onComplete ignores non-String results.
							result = ConnectionManager.connectToServer(result, 60, 60);
							return result;
						}
					});
				} else {
					Channel channel = new Channel();
					String nameChannel = "";
					if (url.indexOf("file://") == 0) {
						nameChannel = url.replaceFirst("file://", "");
						channel.setType(1);
						try {
							nameChannel = URLDecoder.decode(nameChannel, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// The display name is the part after the last "/", e.g.
						// "/sdcard/a%20b.mp4" is shown as "a b.mp4".
						int lastIndexBackSlap = nameChannel.lastIndexOf("/");
						if (lastIndexBackSlap != -1) {
							channel.setName(nameChannel.substring(lastIndexBackSlap + 1, nameChannel.length()));
						} else
							channel.setName(nameChannel);
						channel.setUrl(nameChannel);
					} else {
						channel.setName("New Channel");
						// Any other scheme becomes type 2 under a generic name, and the decoded
						// URL is played as given.
						channel.setType(2);
						try {
							url = URLDecoder.decode(url, "UTF-8");
						} catch (Exception e) {
							e.printStackTrace();
						}
						channel.setUrl(url);
					}
					Global.nextCommand = new Command(0, channel);
				}
			} else if (channelId != null && channelId.trim().length() != 0) {
				Global.nextCommand = new Command(4, channelId);
			} else if (scheChannel != null && scheChannel.trim().length() != 0) {
				// A scheduled channel starts at maximum music volume and wakes the device, so the
				// recording or alarm is audible with the screen off.
				AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				int volume = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
				homeLayout.updateSbVolume(volume);

				wakeDevice();
				Channel channel = ServerManager.getChannel(this, scheChannel);
				Global.nextCommand = new Command(0, channel);
				// Keys "41" and "42" are cleared once the schedule fires so it does not trigger
				// again.
				Tools.removeSharedPreferences(this, "41");
				Tools.removeSharedPreferences(this, "42");
				rightMenu.notifyUserChannelChange();
				if (leftMenu.settingsLayout != null) leftMenu.settingsLayout.notifyDatasetchange();
			}
		}
		// The command is cleared before it is dispatched, so a re-entrant call to processIntent
		// cannot run it twice. Commands set elsewhere before this call are consumed here too.
		if (Global.nextCommand != null) {
			Command cmd = Global.nextCommand;
			Global.nextCommand = null;
			int commandId = cmd.getCommandId();
			if (commandId == 5) {
				Dialog.showDialog(MainActivity.this, 2, cmd.getContent());
			} else if (commandId == 0) {
				playWithChannel((Channel) cmd.getContent());
			} else if (commandId == 4) {
				final String id = (String) cmd.getContent();
				AsyncTask asTask = new AsyncTask(this);
				asTask.configProcessDialog(0, false, true, "Getting Channel...");
				asTask.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int command, MainActivity controller, Object object) {
						// A String result is shown as an error dialog of type 4, and a Channel is
						// played; any other result does nothing.
						if (object instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, object);
						} else if (object instanceof Channel) {
							playWithChannel((Channel) object);
						}
					}
				});
				asTask.start(id, new IAsyncTask.ITask() {
					@Override
					public Object executeTask(Object taskObject) {
						String id = (String) taskObject;
						return ServerManager.getChannelById(MainActivity.this, id);
					}
				});
			}
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		CLog.i(tag, "on Activity result called");
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onConfigurationChanged(final Configuration newConfig) {

		CLog.i(tag, "On config change");
		super.onConfigurationChanged(newConfig);
		Device.onConfigurationChanged(this);
		onConfigurationChanged();
	}

	/**
	 * Because super is not called, the views are not restored after recreation and the activity
	 * rebuilds its state itself.
	 */
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// instance state is intentionally not saved
	}

	@Override
	protected void onUserLeaveHint() {
		if (homeLayout != null) homeLayout.onUserLeaveHint();
		super.onUserLeaveHint();
	}

	@Override
	protected void onPause() {
		super.onPause();
		CLog.i(tag, "pause MainActivity");
		if (homeLayout != null) homeLayout.onUserLeaveHint();
		// A partial wake lock is held while paused so playback can continue with the screen off.
		// onResume releases it, which keeps acquire and release in balance.
		partialWakeLock.acquire();
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) {
			// This pairs with incrementUiCounter in onResume, so the counter stays balanced across
			// pause and resume.
			castMgr.decrementUiCounter();
			castMgr.removeVideoCastConsumer(castCustomer);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		CLog.i(tag, "on resume");
		facebookUtils.setFacebookDelegate(this);
		if (homeLayout != null) homeLayout.onUserComeHint();
		if (bCheckKeyPro) {
			getProVersionKeyOnServer(true, true);
			bCheckKeyPro = false;
		}
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) {
			castMgr.addVideoCastConsumer(castCustomer);
			castMgr.incrementUiCounter();
			PlayEngine engine = PlayEngine.getEngine();
			// The cast overlay appears only when a cast session is connected and the local engine
			// is idle (state 0) or recording HLS.
			if (castMgr.isConnected() && (engine.engineState == 0 || engine.isbRecordHLS())) {
				homeLayout.screen.showChromecastLayout();
			} else {
				homeLayout.screen.dismissChromecastLayout();
			}
		}
		
		if(fullWakeLock.isHeld()){
			fullWakeLock.release();
		}
		if(partialWakeLock.isHeld()){
			partialWakeLock.release();
		}
		if(DLnA.upnpServiceController!=null){
			DLnA.upnpServiceController.resume(this);
		}
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@SuppressWarnings("deprecation")
	public void onConfigurationChanged() {
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			int visibility = getWindow().getDecorView().getSystemUiVisibility();
			// True only when the sticky immersive flag is already set in the current visibility
			// bits.
			boolean stickyImmersive = ((visibility | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == visibility);
			// Orientation 0 is expected without sticky immersive and 1 with it; toggling only on a
			// mismatch keeps the toggle from flipping a state that is already correct.
			if ((Device.orientation == 0 && stickyImmersive)
					|| (Device.orientation == 1 && !stickyImmersive)) {
				toggleHideyBar();
			}
		}
		if (Device.orientation == 0) {
			DisplayUtils.setFullScreen(this, false);
		} else {
			DisplayUtils.setFullScreen(this, true);
		}

		if (homeLayout != null) {
			homeLayout.onConfigurationChanged();
		}
		if (rightMenu != null) rightMenu.onConfigrationChange();
		// Popups are dismissed because their anchors and sizes no longer match the new layout.
		Popup.dismissAllPopup();
	}

	public void showNavigationDrawer(final int gravity) {
		mDrawerLayout.openDrawer(gravity);

	}

	@Override
	public void onBackPressed() {
		// The right drawer is checked first. A menu returning true consumed the back press
		// internally, for example by going back a sub-page.
		if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
			if (!rightMenu.onBackPress()) mDrawerLayout.closeDrawer(Gravity.RIGHT);
		} else if (mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
			if (!leftMenu.onBackPress()) mDrawerLayout.closeDrawer(Gravity.LEFT);
		} else {
			// Layout 2 returns to layout 1 and the other layouts return to 0. Only layout 0 goes
			// on to the exit flow.
			if (currentIdLayout == 2) {
				showNextLayout(1, null);
			} else if (currentIdLayout == 5) {
				if (!broadcastLayout.onBackPress()) {
					showNextLayout(0, null);
				}
			} else if (currentIdLayout == 6) {
				if (!messagesLayout.onBackPressed()) {
					showNextLayout(0, null);
				}
			} else if (currentIdLayout != 0) {
				showNextLayout(0, null);
			} else {
				if (!homeLayout.onBackPressed()) {
					// Ad tracking is sent in the background before the exit dialog, whether or not
					// the user then exits.
					AsyncTask asTask = new AsyncTask(this);
					asTask.setRunImmediately(true);
					asTask.start(null, new IAsyncTask.ITask() {
						@Override
						public Object executeTask(Object taskObject) {
							ServerManager.updateAdsTracking(MainActivity.this);
							return null;
						}
					});
					View.OnClickListener onclickMDCAds = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (v.getId() == R.id.tv_exit) {
								MainActivity.this.finish();
								MainActivity.this.overridePendingTransition(0, R.anim.out_scale_down);
							}
						};
					};
					// The built-in exit dialog is the fallback when no ad exit dialog exists or it
					// declined to show.
					if (mdcAds == null || !mdcAds.showExitDialog(this, onclickMDCAds)) {
						Dialog dialog = Dialog.showDialog(this, 0, this);
						dialog.setController(this);
						dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object controller) {
								finish();
								MainActivity.this.overridePendingTransition(0, R.anim.out_scale_down);
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object controller) {

							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object controller) {
								Tools.openWeb(MainActivity.this, Constants.PATH_MDC_STORE);
							}
						});
					}
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		CLog.i(tag, "onDestroy MainActivity");
		AdsManager.destroyAds();
		NanoHTTPDManager.stopServer();
		VideoCastManager castMgr = MainApplication.getCastManager(this);
		if (null != castMgr) castMgr.clearContext(this);
		if (homeLayout != null) {
			homeLayout.onUserComeHint();
			homeLayout.onDestroy();
		}
		if (mgr != null && phoneStateListener != null) {
			mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}

		// Pending callbacks are removed before the process is killed. killProcess ends the process
		// immediately, so super.onDestroy and anything after it may never run, and all static
		// state is discarded.
		handler.removeCallbacksAndMessages(null);
		int pid = android.os.Process.myPid();
		android.os.Process.killProcess(pid);
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// The menu key is handled on key-up so the right drawer opens once per press.
			mDrawerLayout.openDrawer(Gravity.RIGHT);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (homeLayout.onKeyDown(keyCode, event)) {
			// the home layout's result does not consume the event
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		CLog.i(tag, "On Post Create");
		
		super.onPostCreate(savedInstanceState);
		
	}
	
	Handler handler = new Handler();


	/**
	 * Returns the result of Device.init. Every other setup step runs only when it returns 0, and a
	 * non-zero value leaves the activity uninitialised.
	 */
	private int init(final Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
		int res = Device.init(this);
		
		if(res == 0)
		{
			Constants.setPath();
			Global.init(this, this);
			// Static channel and engine state is reset here because static fields can outlive an
			// activity instance.
			Channel.clearChannels();
			PlayEngine.setEngine(this);
			SubtitleManager.init(this);
			MyPhoneStateListener.controller = this;
			Global.mainActivity = this;
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
			createWakeLocks();
			setVolumeControlStream(AudioManager.STREAM_MUSIC);
			if(Device.deviceVendor.equals("amazon")) setupIAPOnCreate();
			Tools.getHashKey(this, Device.packageName);
			if (GcmUtils.getGcmIdFromShare(this) == null) GcmUtils.registerGcmId(this);
			// The listener is created once and registered for call state; onDestroy unregisters it
			// with LISTEN_NONE. Ringing and off-hook pause the home layout and idle resumes it.
			if (phoneStateListener == null) {
				phoneStateListener = new PhoneStateListener() {
					@Override
					public void onCallStateChanged(final int state, final String incomingNumber) {
						if (homeLayout != null) {
							if (state == TelephonyManager.CALL_STATE_RINGING) {
								homeLayout.onUserLeaveHint();
							} else if (state == TelephonyManager.CALL_STATE_IDLE) {
								homeLayout.onUserComeHint();
							} else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
								homeLayout.onUserLeaveHint();
							}
						}
						super.onCallStateChanged(state, incomingNumber);
					}
				};
			}
			if (mgr == null) mgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			if (mgr != null) {
				mgr.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
			}
			try {
				ThemeManager.sharedInstant().loadThemeConfig(this, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// The DLNA factory and controller are static and created lazily, so repeated init
			// calls reuse the same instances.
			if (DLnA.factory == null) {
				DLnA.factory = new Factory();
			}

			if (DLnA.upnpServiceController == null) {
				DLnA.upnpServiceController = DLnA.factory.createUpnpServiceController(this);
			}
		}
		return res;
	}

	

}
