package com.bridalio.activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.amazon.sample.iap.entitlement.MySKU;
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
import com.bridalio.data.Global;
import com.bridalio.data.Message;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.Popup;
import com.bridalio.utils.RSACryptography;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;
import com.bridalio.view.control.ImageStateView;
import com.bridalio.view.layout.HomeLayout;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.PublicKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener,
		ITitle.setOnclickTitleButton, ILogin, IRegister, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener,
		AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus, TimePickerDialog.OnTimeSetListener,
		DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate,
		DrawerLayout.DrawerListener {

	final String tag = MainActivity.class.getSimpleName();

	public HomeLayout homeLayout;

	public int currentIdLayout = -1;

	public RightMenuDrawerView rightMenu;

	public void upgradeProVersionByAmazon() {
		PurchasingManager.initiatePurchaseRequest(MySKU.LIVEPRO.getSku());
	}

	boolean bCheckKeyPro = false;

	public void upgradeProVersionByPaypal() {
		int typeAccount;
		String userId;
		if (User.user != null) {

			// The stored account type decides which stored id names the customer. Types other than
			// 0 and 1, or no logged-in user, use the md5 of the device id and report type 3.
			typeAccount = (Integer) Tools.getSharedPreferences(MainActivity.this, "3", Integer.valueOf(-1));
			if (typeAccount == 0) {
				userId = (String) Tools.getSharedPreferences(this, "1", null);
			} else if (typeAccount == 1) {
				userId = (String) Tools.getSharedPreferences(this, "28", null);
			} else {
				userId = Utils.md5(Utils.getImei_AndroidId(this));
				typeAccount = 3;
			}
		} else {
			userId = Utils.md5(Utils.getImei_AndroidId(this));
			typeAccount = 3;
		}
		// A null id can only come from a missing stored preference. In that case the pro state is
		// cleared and no purchase page is opened.
		if (userId == null) {
			CLog.i(tag, "prokey: not found facebook id or email");
			Global.proVersionState = 0;
		} else {
			String CustomerName = userId;
			String IMEI = Utils.getImei_AndroidId(MainActivity.this);
			IMEI = Utils.md5(IMEI);
			String ApplicationVersion = Global.VERSION_NAME;
			String url = "https://edge.payments.example/sales/upgrade_livemedia_by_paymall.php?";
			url += "CustomerName=" + encodeQueryValue(CustomerName) + "&CustomerType=" + typeAccount + "&IMEI="
					+ encodeQueryValue(IMEI) + "&ApplicationVersion=" + encodeQueryValue(ApplicationVersion)
					+ "&ApplicationId=" + encodeQueryValue("Live Media Player");
			// This flag is set before the browser opens and marks that a PayPal purchase was
			// started from this activity.
			bCheckKeyPro = true;
			Tools.openWeb(this, url);
		}
	}

	/**
	 * A null value becomes an empty parameter instead of the text "null".
	 * UnsupportedEncodingException cannot really occur for UTF-8, and if it did, the raw value
	 * would be used.
	 */
	private static String encodeQueryValue(String value) {
		if (value == null) {
			return "";
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}

	public void upgradeProVersionByPromoCode(String code) {
		if (code.equals("")) {
			Utils.showToast(this, getString(R.string.error_code_empty));

		} else {
			// The code is normalised before hashing, so dashes and letter case do not matter. For
			// example, "AB-CD-..." becomes "abcd...". Only the md5 of the normalised code is sent
			// to the server, and at least 20 characters must remain after the dashes are removed.
			String s = code.replaceAll("-", "").toLowerCase();
			if (s.length() < 20) {
				com.bridalio.utils.Toast.show(this, getString(R.string.error_code), 0);
				return;
			}
			final String key = Utils.md5(s);
			int typeAccount;
			String userId;
			// The customer id and type are chosen the same way as for the PayPal upgrade. The
			// stored account type selects which stored id is used. Any other type, or no logged-in
			// user, falls back to the md5 of the device id with type 3.
			if (User.user != null) {
				typeAccount = (Integer) Tools.getSharedPreferences(MainActivity.this, "3", Integer.valueOf(-1));
				if (typeAccount == 0) {
					userId = (String) Tools.getSharedPreferences(this, "1", null);
				} else if (typeAccount == 1) {
					userId = (String) Tools.getSharedPreferences(this, "28", null);
				} else {
					userId = Utils.md5(Utils.getImei_AndroidId(this));
					typeAccount = 3;
				}
			} else {
				userId = Utils.md5(Utils.getImei_AndroidId(this));
				typeAccount = 3;
			}
			if (userId == null) {
				CLog.i(tag, "prokey: not found facebook id or email");
				Global.proVersionState = 0;
			} else {
				final String CustomerType = String.valueOf(typeAccount);
				final String CustomerName = userId;
				final String IMEI = Utils.getImei_AndroidId(MainActivity.this);
				final String ApplicationVersion = Global.VERSION_NAME;
				// Only one promo upgrade request is kept in Global. A request already running is
				// stopped before it is replaced, so its callback cannot act on stale input.
				if (Global.taskUpgradeByPromoCode != null) {
					Global.taskUpgradeByPromoCode.stop();
				}
				Global.taskUpgradeByPromoCode = new AsyncTask(this);
				Global.taskUpgradeByPromoCode.setRunImmediately(true);
				Global.taskUpgradeByPromoCode.configProcessDialog(0, false, true, null);
				Global.taskUpgradeByPromoCode.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
					@Override
					public void onComplete(int command, MainActivity controller, Object result) {
						if (result instanceof ServerManager.ProKey) {
							String key = ((ServerManager.ProKey) result).getKey();
							int orderId = ((ServerManager.ProKey) result).getOrderId();
							// The returned key is stored first and then rechecked through
							// checkLocalProVersionKey. The success dialog appears only if that
							// local check sets proVersionState to 1, not merely because the server
							// answered.
							Tools.setSharedPreferences(MainActivity.this, "27", key);
							// An order id of -1 means none was returned, and in that case the
							// stored order id is left as it was.
							if (orderId != -1) {
								Tools.setSharedPreferences(MainActivity.this, "30", Integer.valueOf(orderId));
							}
							MainActivity.this.checkLocalProVersionKey();
							if (Global.proVersionState == 1) {
								Dialog.showDialog(MainActivity.this, 2,
										getString(R.string.upgrade_pro_version_successfull),
										getString(R.string.congratulation), R.drawable.ic_launcher);

							}
						} else if (result instanceof String) {
							Dialog.showDialog(MainActivity.this, 4, result);
						}
					}
				});
				Global.taskUpgradeByPromoCode.start(null, new IAsyncTask.ITask() {
					@Override
					public Object executeTask(Object param) {
						return ServerManager.upgradeProVersionByPromoCode(MainActivity.this, CustomerName,
								CustomerType, "Live Media Player", key, IMEI, ApplicationVersion);
					}
				});
			}
		}
	}

	/**
	 * Checks a pro version key and sets Global.proVersionState.
	 * 
	 * @param context
	 *            context
	 * @param key
	 *            encrypted key
	 * @param userId
	 *            email or facebook id the key must belong to
	 * @param ApplicationId
	 *            app id used when registering
	 */
	public void checkKey(Context context, String key, String userId, String ApplicationId) {
		if (key == null) {
			return;
		}
		PublicKey pubKey = null;
		try {
			pubKey = RSACryptography.readPublicKeyFromAssetFile(this, "publickey/publicKey.der");
		} catch (Exception e2) {
			e2.printStackTrace();
		}
		if (pubKey == null) {
			CLog.i(tag, "prokey: public key error");
			Global.proVersionState = 0;
			return;
		}
		String plaintext = RSACryptography.decryptWithPublicKey(this, key, pubKey);
		CLog.i(tag, "prokey: plaint text = " + plaintext);
		if (plaintext == null) {
			CLog.i(tag, "prokey: parse key error");
			Global.proVersionState = 0;
			return;
		}
		StringTokenizer st = new StringTokenizer(plaintext, "\n");
		int count = 0;
		String date = null;
		while (st.hasMoreTokens()) {
			String token = st.nextToken();
			if (count == 0) {
				// for email
				if (!token.equals(userId)) {
					// other case is device id
					if (!token.equals(Utils.md5(Utils.getImei_AndroidId(context)))) {
						CLog.i(tag, "prokey: email not match");
						Global.proVersionState = 0;
						return;
					}
				}
			} else if (count == 1) {
				// for app id
				if (!token.equals(ApplicationId)) {
					CLog.i(tag, "prokey: Application id not match");
					Global.proVersionState = 0;
					return;
				}
			} else if (count == 2) {
				// for expried date
				date = token;
				// An expiry of 0000-00-00 means the key never expires. It returns at once, so the
				// date parsing below never sees this value.
				if (date.equals("0000-00-00")) {
					// forever
					CLog.i(tag, "prokey: key vaild");
					Global.proVersionState = 1;
					return;
				}
			}
			count++;
		}

		// parse date
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date expiredDate = null;
		try {
			expiredDate = format.parse(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		if (expiredDate == null) {
			CLog.i(tag, "prokey: parse expired date error");
			Global.proVersionState = 0;
			return;
		}

		// get current date
		Date currentDate = null;
		// get server current date
		if (ServerConfig.currentDate != null) {
			CLog.i(tag, "prokey: current date from server:" + ServerConfig.currentDate);
			try {
				currentDate = format.parse(ServerConfig.currentDate);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
		} else {
			Calendar cal = Calendar.getInstance();
			currentDate = cal.getTime();
		}
		if (currentDate == null) {
			CLog.i(tag, "prokey: parse current date error");
			Global.proVersionState = 0;
			return;
		}
		// before() is strict, so a key stops working from its expiry date onward. For example,
		// with an expiry of 2020-05-10 and a current date parsed as 2020-05-10, the key is
		// reported invalid.
		if (currentDate.before(expiredDate)) {
			CLog.i(tag, "prokey: key vaild");
			Global.proVersionState = 1;
		} else {
			CLog.i(tag, "prokey: key invaild");
			Global.proVersionState = 0;
		}
	}

	public void onSendMessage(final User user) {
		final Dialog dialog = Dialog.showDialog(this, 21, user.getNickName());
		dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

			@Override
			public void onClickPositiveBtn(Dialog dialog, Object param) {
				String text = (String) param;
				if (text.length() == 0) {
					Toast.show(MainActivity.this, "Message Empty", 1);
				} else {
					Message msg = new Message();
					msg.setMessage(text);
					msg.setFrom(User.user);
					User to = new User();
					to.setUserId(user.getUserId());
					to.setNickName(user.getNickName());
					msg.setTo(to);
					msg.setState(0);
					String timeToSend = Tools.getNow();
					msg.setTag(timeToSend);
					MainActivity.this.sendMessage(msg);
				}
			}

			@Override
			public void onClickNeutralBtn(Dialog dialog, Object param) {
			}

			@Override
			public void onClickNegativeBtn(Dialog dialog, Object param) {

			}
		});
	}

	// Channel
	public void addChannel(final String name, final String des, final String url, final int privacy, final int type,
			final String language) {

		// Only one add-channel request runs at a time. A previous one is stopped before the new
		// task replaces it in Global.
		if (Global.taskAddChannel != null) {
			Global.taskAddChannel.stop();
		}
		Global.taskAddChannel = new AsyncTask(MainActivity.this);
		Global.taskAddChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else if (result instanceof Channel) {
					Popup.dismissPopup(0);
					Popup.dismissPopup(6);

					Channel channel = (Channel) result;
					// The channel returned by the server is marked as type 0, the kind handled
					// through the server in likeChannel. It is then tied to the current user when
					// one is logged in.
					channel.setType(0);
					if (User.user != null) {
						channel.setUserId(User.user.getUserId());
					}
					// A type 0 channel joins the user's list and shows its code. A type 1
					// broadcast channel opens layout 5 unless that layout is already showing. The
					// formatted info text for type 1 is built but not displayed here.
					if (type == 0) {
						Channel.userChannels.add(channel);
						String info = getString(R.string.txt_after_add_channel);
						info = String.format(info, channel.getCode());
						Dialog.showDialog(MainActivity.this, 2, info);
					} else if (type == 1) {
						String info = getString(R.string.txt_after_add_broadcast_channel);
						String publisherUrl = channel.getPublisherUrl(MainActivity.this);
						String playbackUrl = channel.getPlaybackUrl(MainActivity.this);
						info = String.format(info, publisherUrl, playbackUrl);
						if (MainActivity.this.currentIdLayout != 5) {
							MainActivity.this.showNextLayout(5, channel);
						}
					}
					MainActivity.this.homeLayout.updateCurrentChannel(channel);
					MainActivity.this.rightMenu.refreshUserChannel();
				}
			}
		});
		Global.taskAddChannel.configProcessDialog(0, false, true, getString(R.string.txt_adding_channel));
		Global.taskAddChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.addChannel(MainActivity.this, name, des, url, privacy, type, language);
			}
		});
	}

	public void updateChannel(final Channel channel) {
		// The menu is refreshed before the request is sent, so the list shows the local edit even
		// if the server later rejects it.
		rightMenu.notifyUserChannelChange();
		if (Global.taskUpdateChannel != null) {
			Global.taskUpdateChannel.stop();
		}
		Global.taskUpdateChannel = new AsyncTask(MainActivity.this);
		Global.taskUpdateChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else {
					Popup.dismissPopup(1);
					Toast.show(MainActivity.this, R.string.success, 0);
					// The home layout is refreshed only when the edited channel is the one
					// currently playing, matched by channel id.
					if (Channel.currentChannel != null && Channel.currentChannel.getChannelId() == channel.getChannelId()) {
						MainActivity.this.homeLayout.updateCurrentChannel(channel);
					}
				}
			}
		});
		Global.taskUpdateChannel.configProcessDialog(0, false, true, getString(R.string.updating));
		Global.taskUpdateChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.updateChannel(MainActivity.this, channel.getName(), channel.getDescription(),
						channel.getUrl(), channel.getPrivacy(), channel.getChannelId(), channel.getLanguage());
			}
		});
	}

	public void deleteUserChannel(final Channel channel) {
		// The channel is removed locally before the server call. A failure shows the server's
		// message but does not restore the channel.
		Channel.deleteUserChannel(channel);
		rightMenu.notifyUserChannelChange();
		if (Global.taskDeleteChannel != null) {
			Global.taskDeleteChannel.stop();
		}
		Global.taskDeleteChannel = new AsyncTask(MainActivity.this);
		Global.taskDeleteChannel.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
			@Override
			public void onComplete(int command, MainActivity controller, Object result) {
				if (result instanceof String) {
					Toast.show(MainActivity.this, (String) result, 1);
				} else {
					Toast.show(MainActivity.this, R.string.success, 0);
				}
			}
		});
		Global.taskDeleteChannel.configProcessDialog(0, false, true, getString(R.string.deleting));
		Global.taskDeleteChannel.start(null, new IAsyncTask.ITask() {
			@Override
			public Object executeTask(Object param) {
				return ServerManager.deleteChannel(MainActivity.this, channel.getChannelId());
			}
		});
	}

	public void likeChannel(final Channel channel, final View caller) {

		// The new favourite state is the inverse of the current one. The same value drives both
		// the local update and the request.
		final boolean like = !channel.isFavourite();
		// Type 1 channels are local and are toggled at once with no server call. Type 0 channels
		// need a server round trip first.
		if (channel.getType() == 1) {
			if (like) {
				String info = String.format(getString(R.string.txt_add_channel_to_fav), channel.getName());
				com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
				Channel.addFavLocalChannel(this, channel);
			} else {
				String info = String.format(getString(R.string.txt_remove_channel_from_fav), channel.getName());
				com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
				Channel.removeFavLocalChannel(this, channel);
			}
			channel.setFavourite(like);
			rightMenu.notifyLocalChannelChange();
			if (channel.equals(Channel.currentChannel)) {
				Channel.currentChannel.setFavourite(like);
				homeLayout.updateCurrentChannel(Channel.currentChannel);
			}

			if (caller instanceof ImageStateView) {
				((ImageStateView) caller).setState(like ? 1 : -1);
			} else if (caller instanceof ImageView) {
				((ImageView) caller).setPressed(like);
			} else if (caller instanceof ViewFlipper) {
				((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
			}
		} else if (channel.getType() == 0) {

			AsyncTask task = new AsyncTask(this);
			task.setRunImmediately(true);
			task.setOnPreExcute(new IAsyncTask.setOnPreExecute() {
				@Override
				public void onPreExucute(Object pram) {
					// show loading state
					if (caller instanceof ImageStateView) {
						((ImageStateView) caller).setState(0);
					} else if (caller instanceof ViewFlipper) {
						((ViewFlipper) caller).setDisplayedChild(2);
					}
				}
			});
			task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
				@Override
				public void onComplete(int command, MainActivity controller, Object result) {
					// A null result means the server accepted the change. Any other result is an
					// error message, and the view returns to its state before the toggle.
					if (result == null) {
						channel.setFavourite(like);
						if (like) {
							String info = String.format(
									MainActivity.this.getString(R.string.txt_add_channel_to_fav),
									channel.getName());
							com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
							Channel.addFavChannel(channel);
						} else {
							String info = String.format(
									MainActivity.this.getString(R.string.txt_remove_channel_from_fav),
									channel.getName());
							com.bridalio.utils.Toast.show(MainActivity.this, info, 0);
							Channel.removeFavChannel(channel);
						}
						if (channel.equals(Channel.currentChannel)) {
							Channel.currentChannel.setFavourite(like);
							MainActivity.this.homeLayout.updateCurrentChannel(Channel.currentChannel);
						}

						if (caller instanceof ImageStateView) {
							((ImageStateView) caller).setState(like ? 1 : -1);
						} else if (caller instanceof ImageView) {
							((ImageView) caller).setPressed(like);
						} else if (caller instanceof ViewFlipper) {
							((ViewFlipper) caller).setDisplayedChild(like ? 1 : 0);
						}
						MainActivity.this.rightMenu.notifyUserChannelChange();
					} else {
						com.bridalio.utils.Toast.show(MainActivity.this, (String) result, 0);
						// restore the previous state
						if (caller instanceof ImageStateView) {
							((ImageStateView) caller).setState(like ? -1 : 1);
						} else if (caller instanceof ViewFlipper) {
							((ViewFlipper) caller).setDisplayedChild(like ? 0 : 1);
						}
					}
				}
			});
			task.start(null, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					return ServerManager.likeChannel(MainActivity.this, channel.getChannelId(), like);
				}
			});
		}
	}

	public void renameLocalChannel(Channel c, String newName) {
		if (newName.equals("")) {
			com.bridalio.utils.Toast.show(MainActivity.this, "Empty Name!", 0);
			return;
		}
		// Renaming to the same name is a no-op. A file with no parent directory cannot be renamed
		// in place, so it is skipped.
		if (newName.equals(c.getName())) {
			return;
		}
		File oldFile = new File(c.getUrl());
		String sParent = oldFile.getParent();
		if (sParent == null) {
			return;
		}
		// The new name keeps the channel's existing format suffix.
		File newFile = new File(sParent, newName + c.getFormat());
		boolean result = oldFile.renameTo(newFile);
		if (result) {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.success, 0);
			// The thumbnail path is derived from the channel, so the old path must be captured
			// before setName and setUrl change it. A failed thumbnail rename is only logged and
			// does not undo the file rename.
			File oldThumb = new File(c.getThumbPath());
			c.setName(newName);
			c.setUrl(newFile.getPath());
			File newThumb = new File(c.getThumbPath());
			if (!oldThumb.renameTo(newThumb)) {
				CLog.i(tag, "Rename thumb error");
			}
			// Stored durations are keyed by file path, so the entry is copied under the new path
			// and the old key is removed.
			Tools.setSharedPreferences(this, "share_reference_duration", newFile.getPath(),
					Integer.valueOf(c.getDurationBySecond()));
			Tools.removeSharedPreferences(this, "share_reference_duration", oldFile.getPath());
			if (c.equals(Channel.currentChannel)) {
				Channel.currentChannel.setName(newName);
				homeLayout.updateCurrentChannel(Channel.currentChannel);
			}
			rightMenu.notifyWhenOneLocalChannelRenamed();

			// Favourites are saved again so they refer to the renamed file.
			Channel.saveFavLocalChannel(this);

		} else {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.failed, 0);
		}
	}

	public void deleteLocalChannel(Channel c) {
		File file = new File(c.getUrl());
		// The channel is dropped from the lists only if the file was really deleted. Otherwise
		// nothing changes apart from the failure toast.
		boolean result = file.delete();
		if (result) {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.success, 0);
			Channel.removeLocalChannel(this, c);
			rightMenu.notifyWhenOneLocalChannelDeleted(c);
		} else {
			com.bridalio.utils.Toast.show(MainActivity.this, R.string.failed, 0);
		}
	}

}
