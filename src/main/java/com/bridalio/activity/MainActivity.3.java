package com.bridalio.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioTrack;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.DrawerLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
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
import com.bridalio.data.ServerConfig;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.utils.AdsManager;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.ConnectionManager;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.BroadcastLayout;
import com.bridalio.view.layout.HelpLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.LoginLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.bridalio.view.layout.RegisterLayout;
import com.bridalio.view.layout.UserGuideLayout;
import com.synerex.livemedia.engine.PlayEngine;

import fr.nghs.android.abd.AdBlockersDetector;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, 
				IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, Runnable, 
				IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate,
				DrawerLayout.DrawerListener {
	final String tag = MainActivity.class.getSimpleName();
	public int INDEX_HOME = -1;
	public int INDEX_LOGIN = -1;
	public int INDEX_REGISTER = -1;
	public int INDEX_HELP = -1;
	public int INDEX_DOCUMENT = -1;
	public int INDEX_BROADCAST = -1;
	
	public int currentIdLayout = -1;
	public HomeLayout homeLayout;
	LoginLayout loginLayout;
	RegisterLayout registerLayout;
	HelpLayout helpLayout;
	BroadcastLayout broadcastLayout;
	
	ViewFlipper vfMain;
	UserGuideLayout userGuideLayout;
	
	MDCAds mdcAds;
	private DrawerLayout mDrawerLayout;
	public RightMenuDrawerView rightMenu;
	LeftMenuDrawerView leftMenu;
    Command nextCommand;

    AudioTrack audioPlayer;
    Handler handler = new Handler();
    MessagesLayout messagesLayout;

	RunShowUpgrading runShowUpgrading = new RunShowUpgrading(this);

	private void initViewDone() {
		ThemeManager.ThemeObject theme = ThemeManager.sharedInstant().currentTheme(this);
        if (theme.exist()) {
	        setTheme(ThemeManager.sharedInstant().currentTheme(this));
        } else {
        	setTheme((ThemeManager.ThemeObject) null);
        }

		mdcAds = MDCAds.sharedInstant();
		mdcAds.init(this, Device.packageName);
		mdcAds.loadConfigComplete = new MDCAds.ILoadConfigComplete() {
			@Override
			public void onComplete() {
			}
		};
		
		Global.taskGetServerConfig = new AsyncTask(this);
		Global.taskGetServerConfig.setRunImmediately(true);
		Global.taskGetServerConfig.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				AdBlockersDetector abd = new AdBlockersDetector(MainActivity.this);
				abd.detectAdBlockers(new AdBlockersDetector.Callback() {
				    @Override
				    public void onResult(boolean adBlockerFound, AdBlockersDetector.Info info) {
				    	CLog.i(tag, "AdsBlocker = " + adBlockerFound);
				        
						AsyncTask task = new AsyncTask(MainActivity.this);
						task.start(null, new IAsyncTask.ITask() {
							@Override
							public Object executeTask(Object param) {
				            	ServerManager.updateAdsLockDetector(MainActivity.this, adBlockerFound);
								return null;
							}
						});
				    }
				});
				if (ServerConfig.price == -1) {
					 leftMenu.update();
				}
				if ((Boolean)result == true) {
					ServerConfig.saveLocalConfig(MainActivity.this);
				} else {
					ServerConfig.getLocalConfig(MainActivity.this);
				}

				AdsManager.nextAdsInterstitial();
				AdsManager.initInterstitial(MainActivity.this);
				
				boolean isNewVersion = Tools.isNewAppVersionAvailable(Global.VERSION_NAME, ServerConfig.version);
				if (isNewVersion == true) {
					showUpdateDialog(MainActivity.this);
				}
				
				if (ServerConfig.message != null && ServerConfig.message.length() != 0) {
					showGreeting();
				}
			}
		});
		Global.taskGetServerConfig.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				return ServerManager.getConfig(MainActivity.this);
			}
		});

		if (Global.automaticallyLogin == true) {
			loginAutomatically();
		} else {
			onLoginDone(null);
		}
		
		// show the first-start dialog only once
		boolean isShowedUserGuide = (Boolean)Tools.getSharedPreferences(this, "21", false);
		if (isShowedUserGuide == false) {
			Dialog dlg = Dialog.showDialog(this, 11, null);
			dlg.setController(this);
			dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					Tools.setSharedPreferences(MainActivity.this, "21", true);
				}
			});
		}
		
		processIntent(getIntent());
	}

	private void initView() {
    	setContentView(R.layout.activity_main);
		vfMain = (ViewFlipper) findViewById(R.id.content_frame);
		
		initNavigationDrawer();
		
		// show home
		showNextLayout(0, null);
	}

	public void showAds(boolean animation) {
		if (homeLayout != null) {
			homeLayout.showAds(animation);
		}
	}
	
	public void showNextLayout(int nextLayout, Object argument) {
		if (nextLayout == 6) {
			// messages: resize the window for the keyboard
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
		
		// leaving a running broadcast needs confirmation first
		if (currentIdLayout == 5 && PlayEngine.streamingEngineState == 2) {
			Dialog dlg = Dialog.showDialog(this, 3, "Do you want to stop broadcasting?");
            dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
				@Override
				public void onClickPositiveBtn(Dialog dialog, Object argument) {
					broadcastLayout.stopBroadcasting();
				}
				
				@Override
				public void onClickNeutralBtn(Dialog dialog, Object argument) {
					
				}
				
				@Override
				public void onClickNegativeBtn(Dialog dialog, Object argument) {
					
				}
			});
			return;
		}

        if (nextLayout != currentIdLayout) {
	        // release help layout
	        if (helpLayout != null) {
		        DisplayUtils.unbindDrawables(helpLayout, false);
		        vfMain.removeView(helpLayout);
		        helpLayout = null;
		        INDEX_HELP = -1;
	        }
	        if (userGuideLayout != null) {
	        	DisplayUtils.unbindDrawables(userGuideLayout, false);
		        vfMain.removeView(userGuideLayout);
		        userGuideLayout = null;
		        INDEX_DOCUMENT = -1;
	        }
	        
	        if (broadcastLayout != null) {
				broadcastLayout.exit();
	        	DisplayUtils.unbindDrawables(broadcastLayout, false);
		        vfMain.removeView(broadcastLayout);
		        broadcastLayout = null;
		        INDEX_BROADCAST = -1;
	        }
	        
	        if (messagesLayout != null) {
	        	DisplayUtils.unbindDrawables(messagesLayout, false);
		        vfMain.removeView(messagesLayout);
		        messagesLayout = null;
	        }
        }
        
		switch (nextLayout) {
		case 0: // home
			if (INDEX_HOME == -1) {
				homeLayout = new HomeLayout(this, Device.getWidth(this, 0), Device.getHeight(this, 0), this);
				vfMain.addView(homeLayout);
				INDEX_HOME = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_HOME);
			
			break;
			
		case 1: // login
			if (INDEX_LOGIN == -1) {
				loginLayout = new LoginLayout(this, Device.width, Device.height, this);
				vfMain.addView(loginLayout);
				INDEX_LOGIN = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_LOGIN);
			
			loginLayout.update();
			break;
			
		case 2: // register
			if (INDEX_REGISTER == -1) {
				registerLayout = new RegisterLayout(this, Device.width, Device.height, this);
				vfMain.addView(registerLayout);
				INDEX_REGISTER = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_REGISTER);
			break;
			
		case 3: // help
			if (INDEX_HELP == -1) {
				helpLayout = new HelpLayout(this, Device.width, Device.height);
				vfMain.addView(helpLayout);
				INDEX_HELP = vfMain.getChildCount() - 1;
			} else {
				helpLayout.update();
			}
			vfMain.setDisplayedChild(INDEX_HELP);
			
			break;
			
		case 4: // user guide
			if (INDEX_DOCUMENT == -1) {
				userGuideLayout = new UserGuideLayout(this, Device.width, Device.height);
				vfMain.addView(userGuideLayout);
				INDEX_DOCUMENT = vfMain.getChildCount() - 1;
			}
			vfMain.setDisplayedChild(INDEX_DOCUMENT);
			
			break;
			
		case 5: // broadcast
			if (PlayEngine.getEngine().engineState != 0) {
				// stop the playing stream first, the broadcast follows as the next command
				Global.nextCommand = new Command(2, argument);
				stopCurrentStream();
				return;
			}
			
			if (INDEX_BROADCAST == -1) {
				broadcastLayout = new BroadcastLayout(this, Device.width, Device.height);
				broadcastLayout.setMainActivity(this);
				vfMain.addView(broadcastLayout);
				INDEX_BROADCAST = vfMain.getChildCount() - 1;
			}
			broadcastLayout.update((Channel) argument);
			vfMain.setDisplayedChild(INDEX_BROADCAST);
			
			break;
			
		case 6: // messages
			messagesLayout =  new MessagesLayout(this, Device.width, Device.height);
			vfMain.addView(messagesLayout);
			vfMain.setDisplayedChild(vfMain.getChildCount() - 1);
			break;
		}
		
		currentIdLayout = nextLayout;
	}
	
	public void showUserGuide() {
		showNextLayout(3, null);
	}

	private void upgradeApp(String url) {
		AsyncTask task = new AsyncTask(this);
		task.setRunImmediately(true);
		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				Intent intent = new Intent(Intent.ACTION_VIEW);

				intent.setDataAndType(Uri.fromFile(new File((String)result)),
			    "application/vnd.android.package-archive");
				startActivityForResult(intent, 0);
			}
		});
		task.configProcessDialog(1, false, true, "Downloading...");
		task.start(url, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				String path = Constants.PATH_FOLDER + "LiveMedia.APK";
				ConnectionManager.downloadFile((String)param, path, task);
				return path;
			}
		});
	}

	public void closeNavigationDrawer() {
		mDrawerLayout.closeDrawers();
	}
	
	private void initNavigationDrawer() {
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerLayout.setDrawerListener(this);
		
		int widthDrawer = (int) getResources().getDimension(R.dimen.width_navigation_drawer); 
		CLog.i(tag, "width navigation drawer:" + widthDrawer);
		
		// initialize left menu
		leftMenu = new LeftMenuDrawerView(this, widthDrawer, Device.height);
		leftMenu.setCallbackSetting(this);
		leftMenu.setOnItemClickListener(this);
		leftMenu.setController(this);
		((RelativeLayout)findViewById(R.id.left_drawer)).addView(leftMenu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
		
		// initialize right menu
		rightMenu = new RightMenuDrawerView(this, widthDrawer, Device.height, this);
		((RelativeLayout)findViewById(R.id.right_drawer)).addView(rightMenu, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
	}

	public void addOrUpdateOneStream(final String url) {
        // If the user has saved streams, let him pick one to update or add a new one;
        // otherwise show the popup to add a new stream
		ArrayList<String> alUserChannelName = Channel.getUserChannelNameList();
        if (!alUserChannelName.isEmpty()) {
        	alUserChannelName.add(0, "Add a new stream");

    		Dialog dlg = Dialog.showDialog(this, 10, alUserChannelName.toArray(new String[1]));
    		dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
    			@Override
    			public void onClickPositiveBtn(Dialog dialog, Object argument) {
    				int indexSelected = (Integer)((ArrayList)argument).get(0);
    				if (indexSelected == 0) { // add a new stream
    					dialog.dismiss();
    					
    	                int[] pos = { 0, Device.width, -2, 80, 0, 0, 1 };
    	                Popup popup = Popup.showAtLocation(MainActivity.this, vfMain, 
						Channel.currentChannel.getUrl(), 
						R.style.animation_push_down_to_up, pos);
    	                popup.setController(MainActivity.this);
    				} else {
    					if (Channel.userChannels != null && ( indexSelected - 1 ) < Channel.userChannels.size()
    							&& ( indexSelected - 1 ) >= 0) {
    						Channel channel =  Channel.userChannels.get(indexSelected - 1);
    						channel.setUrl(url);
    						channel.setType(0);
    						if (Channel.currentChannel != null) {
                                Channel.currentChannel.setChannelID(channel.getChannelId());
    						}
    						updateChannel(channel);
    					}
    				}
    			}
    			
    			@Override
    			public void onClickNeutralBtn(Dialog dialog, Object argument) {
    				
    			}
    			
    			@Override
    			public void onClickNegativeBtn(Dialog dialog, Object argument) {
    			}
    		});
    		
        } else {
            int[] pos = { 0, Device.width, -2, 80, 0, 0, 1 };
            Popup popup = Popup.showAtLocation(this, vfMain, 
				Channel.currentChannel.getUrl(), 
				R.style.animation_push_down_to_up, pos);
            popup.setController(this);
        }
	}

	@Override
	public void updateInterfaceForEngine(final PlayEngine engine) {
		CLog.i(tag, "updateInterfaceFroEngine = " + engine.engineState);

		homeLayout.updateInterfaceForEngine(engine);
		CLog.i(tag, "update homeLayout done");
		switch (engine.engineState) {
		case 0: // engine stopped
			handler.removeCallbacks(runShowUpgrading);
			
			engine.removeStopTimer();
			engine.removeKillThreadTimer();
			engine.stopConnectionTimer();
			PlayEngine.resetMediaInfo();
			
			if (Channel.currentChannel.getType() == 2) {
				if (engine.lastError != 0) {
					Channel.currentChannel.setStatus(1);
				} else {
					if (Channel.currentChannel.isStatus() == 2) {
				        Dialog dlg = Dialog.showDialog(this, 3, getString(R.string.config_save_channel));
				        dlg.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
							@Override
							public void onClickPositiveBtn(Dialog dialog, Object argument) {
								dialog.dismiss();
								addOrUpdateOneStream(Channel.currentChannel.getUrl());
							}

							@Override
							public void onClickNeutralBtn(Dialog dialog, Object argument) {
								
							}

							@Override
							public void onClickNegativeBtn(Dialog dialog, Object argument) {
								dialog.dismiss();
							}
						});
					}
				}
			} else if (Channel.currentChannel.getType() == 0 &&
                       Channel.currentChannel.getChannelId() != -1) {
                AsyncTask task = new AsyncTask(this);
                final int status = Channel.currentChannel.isStatus();

                task.start(Integer.valueOf(Channel.currentChannel.getChannelId()), new IAsyncTask.ITask() {
                    @Override
                    public Object executeTask(Object param) {
						ServerManager.updateViewingChannel(MainActivity.this,
                                (Integer) param,
                                status == 2 ? 1 : 0);
						return null;
					}
				});
			}

			nextStream();
			
			switch (engine.lastError) {
            case 2:
                CLog.i(tag, "re connect");
                break;
            case 10: { // stream needs user name and password
                LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.user_password, null);

                final EditText etUser = (EditText) rl.findViewById(R.id.et_user);
                final EditText etPassword = (EditText) rl.findViewById(R.id.et_password);

                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setTitle("Stream authentication required !");
                build.setIcon(R.drawable.ic_launcher);
                build.setView(rl);
                build.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (etUser.getText().toString().length() != 0) {
                            playWithChannel(Channel.currentChannel,
                                    etUser.getText().toString(), etPassword.getText().toString());
                        } else {
                            Toast.show(MainActivity.this, "Missing authentication credentials", 1);
                        }
                    }
                });
                build.setNegativeButton("Cancel", null);
                build.create().show();
                break;
            }
            case 9: { // recording failed
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(R.string.error_record);
                builder.setTitle("Error");
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setPositiveButton("Ok", null);
                builder.setNegativeButton("Help", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int whichButton) {
                        showNextLayout(4, null);
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            }
            case 0:
            case 7:
                break;
            default:
                if (engine.errString != null) {
                    Dialog.showDialog(this, 4, engine.errString);
                }
                break;
			}
			break;

		case 2: // engine playing
			Channel.currentChannel.setStatus(2);
			
			if (Global.proVersionState == 0 &&
					runShowUpgrading.getnShowUpgrading() <= 2) {
				handler.removeCallbacks(runShowUpgrading);
				handler.postDelayed(runShowUpgrading, 120000L);
			}

			break;

        case 3:
            engine.stopConnectionTimer();
            if (audioPlayer != null) {
                audioPlayer.flush();
                audioPlayer.stop();
                audioPlayer = null;
            }
            unlockScreen();

            if (Channel.currentChannel != null && Channel.currentChannel.getType() != 1 && Global.proVersionState == 0) {
                AdsManager.showInterstitial(MainActivity.this);
            }

            break;
        default:
            break;
		}
	}

	@Override
	public void updateScreenWithData(ByteBuffer buff) {
		homeLayout.updateScreenWithData(buff);
	}

	@Override
	public void updateAudioWithData(byte[] buffer) {
		if (SubtitleManager.isSubtitleAvailable() == true) {
			displaySubtitle();
		}
        if (buffer == null) {
            return;
        }

		if (audioPlayer != null) {
			audioPlayer.write(buffer, 0, buffer.length);
		}
	}

	public void displaySubtitle() {
		final int mSecond = (int)(PlayEngine.getEngine().getCurrentTime() * 1000);
		int delay = SubtitleManager.delay * 1000;
		final String content = SubtitleManager.getCurrentContent(mSecond - delay);
		
		if (content != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					if (content != null) {
						homeLayout.screen.updateSubtitle(content);
					}
				}
			});
		}
	}

	@Override
	public void setVideoTimer(int timerInterval) {
		homeLayout.setVideoTimer(timerInterval);
	}
	
	@Override
	public void updateBufferStatus(int percent, PlayEngine engine) {
		homeLayout.updateBufferStatus(percent, engine);
	}
}
