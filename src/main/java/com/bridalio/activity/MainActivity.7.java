package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ViewFlipper;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.syvorix.main.DLnA;
import com.example.lib.nanohttpserver.NanoHTTPDManager;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaMetadata;
import com.google.android.gms.common.images.WebImage;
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
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.PlayMode;
import com.bridalio.data.User;
import com.bridalio.fragment.LiveStreamFragment;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.MyAlarm;
import com.bridalio.utils.Popup;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.HomeLayout;
import com.synerex.livemedia.engine.PlayEngine;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import org.droidupnp.model.upnp.CallableRendererFilter;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.json.JSONException;

public class MainActivity extends BaseActivity implements IEngine,
		IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin,
		IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
		AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener,
		View.OnClickListener, FacebookUtils.FacebookDelegate,
		DrawerLayout.DrawerListener {

	public HomeLayout homeLayout;
	public RightMenuDrawerView rightMenu;
	ViewFlipper vfMain;
	Handler handler = new Handler();

	/**
	 * Dispatches a menu command picked for a channel; the ids are the ones assigned by
	 * onChannelClick and onChannelPreviewClick.
	 */
	public void onChannelClickDone(final Channel channel, Item command) {
		if (command.getId() == 15) {
			User user = new User();
			user.setUserId(channel.getUserId());
			user.setNickName(channel.getUserName());
			rightMenu.showChannelsOfUserView(user);
		} else if (command.getId() == 13) {
			User user = new User();
			user.setUserId(channel.getUserId());
			user.setNickName(channel.getUserName());
			onSendMessage(user);
		} else if (command.getId() == 12) {
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
			// Ids 11, 12 and 13 are offered by onChannelClick for type 0 and type 3 channels only.
			rightMenu.notifyUserChannelChange();
		} else if (command.getId() == 11) {
			MyAlarm.type = MyAlarm.TYPE_PLAY;
			// Clears any existing play alarm before the date and time pickers set a new one;
			// MyAlarm.type tells the picker callbacks which kind of alarm to create.
			MyAlarm.removeAlarm(this, MyAlarm.TYPE_PLAY);
			Calendar calendar = Calendar.getInstance();
			DatePickerDialog date = new DatePickerDialog(this, this,
					calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
					calendar.get(Calendar.DATE));
			date.setTitle("Set Date");
			date.show();

			// Saves the channel as JSON under key "42" so the alarm can find it later; if
			// serialization fails, the picker still shows, with nothing saved.
			try {
				Tools.setSharedPreferences(this, "42",
						channel.toJson().toString());
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else if (command.getId() == 0) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.NORMAL);
		} else if (command.getId() == 14) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.VIA_CHROMECAST);
		} else if (command.getId() == 16) {
			closeNavigationDrawer();
			playWithChannel(channel, "", "", PlayMode.VIA_DLNA);
		} else if (command.getId() == 2) {
			Dialog dialog = Dialog.showDialog(this, 3,
					getString(R.string.txt_confirm_delete_channel));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					dialog.dismiss();
					deleteUserChannel(channel);
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
		} else if (command.getId() == 9) {
			// A channel that is currently playing is stopped before it is deleted or renamed;
			// state 2 is treated as playing.
			if (channel.equals(Channel.currentChannel)
					&& PlayEngine.getEngine().engineState == 2) {
				stopCurrentStream();
			}
			Dialog dialog = Dialog.showDialog(this, 3,
					getString(R.string.txt_confirm_delete_video));
			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object param) {
					dialog.dismiss();
					deleteLocalChannel(channel);
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object param) {

				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object param) {
					dialog.dismiss();
				}
			});
		} else if (command.getId() == 1) {
			// The popup is anchored at the full device width.
			int[] params = { 1, Device.width, -2, 80, 0, 0, 1 };
			Popup popup = Popup.showAtLocation(this, vfMain, channel,
					R.style.animation_push_down_to_up, params);
			popup.setController(this);
		} else if (command.getId() == 6) {
			// The new order is shown locally first, then the whole userChannels list is sent to
			// the server in the background.
			Channel.moveDown(this, channel);
			rightMenu.notifyUserChannelChange();
			AsyncTask task = new AsyncTask(this);
			task.start(Channel.userChannels, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					ServerManager.updateOrderChannel(MainActivity.this,
							(ArrayList) param);
					return null;
				}
			});

		} else if (command.getId() == 5) {
			Channel.moveUp(this, channel);
			rightMenu.notifyUserChannelChange();

			AsyncTask task = new AsyncTask(this);
			task.start(Channel.userChannels, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					ServerManager.updateOrderChannel(MainActivity.this,
							(ArrayList) param);
					return null;
				}
			});
		} else if (command.getId() == 3) {
			Fragment frag = rightMenu.getFragment(0);
			if (frag instanceof LiveStreamFragment) {
				frag = (LiveStreamFragment) frag;
				((LiveStreamFragment) frag).showNextLayout(2, channel);
			}
		} else if (command.getId() == 4) {
			Fragment frag = rightMenu.getFragment(0);
			if (frag instanceof LiveStreamFragment) {
				((LiveStreamFragment) frag).showNextLayout(2, null);
			}
		} else if (command.getId() == 7) {
			Dialog.showDialog(this, 8, channel);
		} else if (command.getId() == 10) {
			closeNavigationDrawer();
			recordWithchannel(channel);
		} else if (command.getId() == 8) {
			if (channel.equals(Channel.currentChannel)
					&& PlayEngine.getEngine().engineState == 2) {
				stopCurrentStream();
			}
			final Dialog dialogRenameChannel = Dialog.showDialog(this,
					13, channel);
			dialogRenameChannel
					.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

						@Override
						public void onClickPositiveBtn(Dialog dialog,
								Object param) {
							renameLocalChannel(channel, (String) param);
						}

						@Override
						public void onClickNeutralBtn(Dialog dialog,
								Object param) {

						}

						@Override
						public void onClickNegativeBtn(Dialog dialog,
								Object param) {

						}
					});
		}
	}

	/**
	 * A reduced menu used from the preview: it has no casting, editing or ownership actions.
	 */
	public void onChannelPreviewClick(Channel channel) {
		ArrayList<Object> commands = new ArrayList<Object>();
		commands.add(channel);
		commands.add(new Item(0, "Play", -1));
		commands.add(new Item(10, "Record", -1));
		commands.add(new Item(3, "Preview this stream", -1));
		commands.add(new Item(4, "Preview all", -1));
		commands.add(new Item(7, "Properties", -1));
		Dialog dialog = Dialog.showDialog(this,
				19, commands);
		dialog.setController(this);
	}

	public void showChannelMenuWhenClick(ArrayList<Object> commands) {
		Dialog dialog = Dialog.showDialog(this,
				19, commands);
		dialog.setController(this);
	}

	/**
	 * Builds the action menu for a channel. The first list element is the channel itself, and each
	 * Item id must match a branch in onChannelClickDone.
	 */
	public void onChannelClick(final Channel channel) {
		final boolean viaChromecast;
		VideoCastManager videoCastManager = MainApplication
				.getCastManager(this);
		// Chromecast actions appear only while a cast session is connected.
		if (videoCastManager != null && videoCastManager.isConnected()) {
			viaChromecast = true;
		} else {
			viaChromecast = false;
		}

		boolean availableDevice = false;
		final boolean viaDLNA;
		Collection<IUpnpDevice> upnpDevices = DLnA.upnpServiceController
				.getServiceListener().getFilteredDeviceList(
						new CallableRendererFilter());
		// DLNA playback is offered only if at least one renderer is currently discovered.
		if (upnpDevices.size() > 0) {
			availableDevice = true;
		}

		if (availableDevice) {
			viaDLNA = true;
		} else {
			viaDLNA = false;
		}

			ArrayList<Object> commands = new ArrayList<Object>();
			commands.add(channel);

			// Type 0 channels owned by the logged-in user get the editing actions: edit, delete,
			// reorder.
			if (User.user != null && channel.getType() == 0
					&& channel.getUserId() == User.user.getUserId()) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				if (viaDLNA) {
					commands.add(new Item(16, "Play on DLNA Renderer", -1));
				}
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(1, "Edit", -1));
				commands.add(new Item(2, "Delete", -1));
				commands.add(new Item(3, "Preview this stream", -1));
				commands.add(new Item(4, "Preview all", -1));
				commands.add(new Item(5, "Move up", -1));
				commands.add(new Item(6, "Move down", -1));
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 0) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				if (viaDLNA) {
					commands.add(new Item(16, "Play on DLNA Renderer", -1));
				}
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(15, "Follow " + channel.getUserName(), -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(13, "Text to " + channel.getUserName(), -1));
				if (channel.isFavourite()) {
					commands.add(new Item(3, "Preview this stream", -1));
				}
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 1) {
				commands.add(new Item(0, "Play", -1));
				if (viaChromecast) {
					commands.add(new Item(14, "Play via chromecast", -1));
				}
				commands.add(new Item(8, "Rename", -1));
				commands.add(new Item(9, "Delete", -1));
				commands.add(new Item(7, "Properties", -1));
			} else if (channel.getType() == 3) {
				commands.add(new Item(0, "Play", -1));
				commands.add(new Item(10, "Record", -1));
				commands.add(new Item(11, "Schedule", -1));
				commands.add(new Item(12, "Delete", -1));
				commands.add(new Item(7, "Properties", -1));
			}
			showChannelMenuWhenClick(commands);


	}

	public void playOnChromecastDevice(final Channel channel) {
		homeLayout.screen.showHideBackground(true);
		homeLayout.screen.showChromecastLayout();
		homeLayout.screen.updateChromecastStatus("Preparing...");
		// Non-pro users get an upgrade prompt after 300000 ms, which is 5 minutes; removing it
		// first keeps a single prompt pending even when casting is restarted.
		if (Global.proVersionState == 0) {
			handler.removeCallbacks(runUpgradeForCasting);
			handler.postDelayed(runUpgradeForCasting, 300000L);
		}
        // Only one stream may run at a time; state 0 means idle, and any other value refuses the
        // request with a toast instead of stopping the current stream.
        if (PlayEngine.getEngine().engineState != 0) {
            Toast.show(this,
                    "Please stop current stream before play another", 0);
        } else {
            // Because this flag is false, the server-start branch never runs, and the local HTTP
            // server is expected to be running already.
            boolean bStartServer = false;
            if (bStartServer) {
                AsyncTask task = new AsyncTask(this);
                task.setRunImmediately(true);
                task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

                    @Override
                    public void onPreExucute(Object pram) {
                        homeLayout.screen
                                .showStatusLayout("Starting Server...");
                    }
                });

                task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

                    @Override
                    public void onComplete(int command,
                                           MainActivity controller, Object result) {
                        homeLayout.screen.hideStatusLayout();
                        if ((Boolean) result) {
                            playOnChromecastDevice(channel);
                        } else {
                            Dialog.showDialog(MainActivity.this,
                                    4,
                                    "Could not start server. Please try again!");
                        }
                    }
                });

                task.start(null, new IAsyncTask.ITask() {

                    @Override
                    public Object executeTask(Object param) {
                        return NanoHTTPDManager.startServer(MainActivity.this);
                    }
                });
            } else {

                String url = channel.getUrl();
                // Because bAllLive is true, every channel is cast as a live HLS playlist served
                // from this device, and the extension-based mime selection below never runs.
                boolean bAllLive = true;
                String localUrl;
                String mime;
                boolean viaLocalHttpServer = false;
                if (bAllLive) {
                    mime = "application/x-mpegURL";
                    localUrl = "http://"
                            + NanoHTTPDManager.getAddressIp(this)
                            + ":8888/playlist.m3u8";
                    viaLocalHttpServer = true;
                } else {
                    localUrl = NanoHTTPDManager
                            .convertPathLocalToPathServer(this, url);
                    String urlLowerCase = url.toLowerCase();
                    if (urlLowerCase.endsWith("mp4")) {
                        mime = "video/mp4";
                    } else if (urlLowerCase.endsWith("wmv") || urlLowerCase.endsWith("ts")) {
                        mime = "video/avc";
                    } else if (urlLowerCase.endsWith("3gp")) {
                        mime = "video/mp4v-es";
                    } else if (urlLowerCase.endsWith("mov")) {
                        mime = "video/quicktime";
                    } else if (urlLowerCase.endsWith("avi")) {
                        mime = "video/x-msvideo";
                    } else if (urlLowerCase.endsWith("wmv")) {
                        mime = "video/x-ms-wmv";
                    } else if (urlLowerCase.endsWith("mpg")) {
                        mime = "video/mpeg";
                    } else {
                        mime = "application/x-mpegURL";
                        localUrl = "http://"
                                + NanoHTTPDManager.getAddressIp(this)
                                + ":8888/playlist.m3u8";
                        viaLocalHttpServer = true;
                    }
                }

                // Both localUrl and mime are assigned on every path above, so this check can only
                // fail if the local path conversion returns null.
                if (localUrl == null || mime == null) {
                    if (mime == null) {
                        Dialog.showDialog(this, 4,
                                "Unsupported format");
                    } else if (localUrl == null) {
                        Dialog.showDialog(this, 4,
                                "Get channel path failed");
                    }
                } else {
                    channel.setLocalHttpUrl(localUrl);
                    channel.setMime(mime);
                    MediaMetadata movieMetadata = new MediaMetadata(
                            MediaMetadata.MEDIA_TYPE_MOVIE);
                    movieMetadata
                            .putString(MediaMetadata.KEY_SUBTITLE, "Code: "
                                    + channel.getCode());
                    movieMetadata.putString(MediaMetadata.KEY_TITLE,
                            channel.getName());
                    movieMetadata.putString(MediaMetadata.KEY_STUDIO,
                            "Publisher: " + channel.getUserName());
                    movieMetadata
                            .addImage(new WebImage(
                                    Uri.parse("http://edge.streamhost.example/livemedia/icon_256.png")));

                    MediaInfo mediaInfo = new MediaInfo.Builder(localUrl)
                            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                            .setContentType(mime).setMetadata(movieMetadata)
                            .build();

                    channel.setMediaInfo(mediaInfo);

                    // Local HTTP casting first transcodes the source to HLS; the receiver is not
                    // told to load anything from here.
                    if (viaLocalHttpServer) {
                        recordToHLS(url, 0);
                    } else {
                        // Direct casting loads the media and toggles the play/pause control right
                        // away.
                        startCastingToChromecastDevice(mediaInfo);
                        homeLayout.svPlayPause.changeState();
                    }

                }
            }
        }
	}

	private void playOnDLnADevice(final Channel channel) {
		if (PlayEngine.getEngine().engineState != 0) {
			Toast.show(this,
					"Please stop current stream before play another", 0);
		} else {
			homeLayout.screen.showHideBackground(true);
			// Same 5-minute upgrade timer as Chromecast casting, reset on every attempt.
			if (Global.proVersionState == 0) {
				handler.removeCallbacks(runUpgradeForCasting);
				handler.postDelayed(runUpgradeForCasting, 300000L);
			}
			String url = channel.getUrl();
			// Format 1 selects the MPEG-TS output branch in recordToHLS rather than the HLS
			// playlist.
			recordToHLS(url, 1);
		}
	}

	public void recordToHLS(final String serverUrl, int format) {
		final int streamingFormat = format;
		AsyncTask task = new AsyncTask(this);
		task.setRunImmediately(true);
		task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {

			@Override
			public void onPreExucute(Object pram) {
				homeLayout.screen.showStatusLayout("Preparing...");
			}
		});

		task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

			@Override
			public void onComplete(int command, MainActivity controller,
					Object result) {
				homeLayout.screen.hideStatusLayout();
				String link = (String) result;
				if (link == null) {
					link = serverUrl;
				}
				String[] commands;
				// Format 0 writes an HLS playlist that NanoHTTPDManager serves on port 8888 for
				// Chromecast; any other format, such as 1 for DLNA, produces MPEG-TS instead.
				if (streamingFormat == 0) {
					// Both branches build identical commands, so the channel type does not change
					// the output; Channel.currentChannel must be non-null here or this throws.
					if (Channel.currentChannel.getType() == 1) {
						commands = new String[]{"ffmpeg", "-i",
								link, "-vsync", "-1",
								"-acodec", "copy", "-vcodec", "copy",
								"-bsf", "h264_mp4toannexb", "-f", "hls",
								"-hls_list_size", "10", "-hls_wrap", "0",
								"-hls_time", "5",
								"playlist.m3u8"};
					} else {
						commands = new String[]{"ffmpeg", "-i",
								link, "-vsync", "-1",
								"-acodec", "copy", "-vcodec", "copy",
								"-bsf", "h264_mp4toannexb", "-f", "hls",
								"-hls_list_size", "10", "-hls_wrap", "0",
								"-hls_time", "5",
								"playlist.m3u8"};
					}


				} else {
					// the output target is set on the native side
					commands = new String[]{"ffmpeg", "-i", link, "-vsync",
							"-1", "-acodec", "copy", "-vcodec", "copy",
							"-bsf", "h264_mp4toannexb", "-f", "mpegts",
							"out:duoc gan o JNI"};
				}
				// These setters run before recordToHttpLiveStream so the engine knows the mode and
				// format when the command starts.
				PlayEngine.getEngine().setbRecordHLS(true);
				PlayEngine.getEngine().setStreamingFormat(streamingFormat);
				PlayEngine.getEngine().recordToHttpLiveStream(commands);
			}
		});
		task.start(null, new IAsyncTask.ITask() {

			@Override
			public Object executeTask(Object param) {
				// Clears segments left over from an earlier session before the engine writes a new
				// playlist into the folder.
				File dic = new File(NanoHTTPDManager.PATH_LIVE_DICTIONARY);
				Tools.removeFolder(dic);
				// Marks the engine busy before returning, so a second cast request made meanwhile
				// sees a non-zero state and is refused.
				PlayEngine.getEngine().engineState = 1;
				PlayEngine engine = PlayEngine.getEngine();
				String link = engine.decryptLink(serverUrl);
				return link;
			}
		});
	}
}
