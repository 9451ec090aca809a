package com.bridalio.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.widget.DrawerLayout;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import com.amazon.sample.iap.entitlement.AppPurchasingObserverListener;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.exceptions.CastException;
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
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.PlayMode;
import com.bridalio.data.ServerConfig;
import com.bridalio.data.User;
import com.bridalio.menudrawer.IMenuDrawer;
import com.bridalio.menudrawer.Item;
import com.bridalio.menudrawer.LeftMenuDrawerView;
import com.bridalio.menudrawer.RightMenuDrawerView;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.CLog;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.FacebookUtils;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.view.layout.ChatsLayout;
import com.bridalio.view.layout.HomeLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.synerex.livemedia.engine.PlayEngine;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements IEngine, IMenuDrawer.setOnItemClickListener, ITitle.setOnclickTitleButton, ILogin, IRegister
, ISetting, IMenuBar, IInfoLayout.setOnLoginClickListener, AppPurchasingObserverListener, Runnable, IChromecast.IChromecastStatus,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener, View.OnClickListener, FacebookUtils.FacebookDelegate, DrawerLayout.DrawerListener {

	final String tag = MainActivity.class.getSimpleName();

	public int currentIdLayout = -1;

	ShowcaseView showcase;

	public HomeLayout homeLayout;

	MessagesLayout	messagesLayout;

	public RightMenuDrawerView rightMenu;
	
	LeftMenuDrawerView leftMenu;

	public static class RunShowUpgrading implements Runnable {
		private int nShowUpgrading = 0;
		public MainActivity controller;

		public RunShowUpgrading(MainActivity controller) {
			this.controller = controller;
		}

		@Override
		public void run() {
			setnShowUpgrading(getnShowUpgrading() + 1);

			Dialog dialog = Dialog.showDialog(controller, 17, null);

			dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {

				@Override
				public void onClickPositiveBtn(Dialog dialog, Object obj) {
					if (Device.deviceVendor.equals("amazon")) {
						controller.onItemMenuClick(null, new Item(26, null, 0));
					} else if (Device.deviceVendor.equals("google") || Device.deviceVendor.equals("mdc")) {
						controller.onItemMenuClick(null, new Item(24, null, 0));
					} else if (Device.deviceVendor.equals("samsung")) {
						controller.onItemMenuClick(null, new Item(25, null, 0));
					} else {
						controller.closeNavigationDrawer();
						controller.leftMenu.selectItem(27);
					}
				}

				@Override
				public void onClickNeutralBtn(Dialog dialog, Object obj) {
				}

				@Override
				public void onClickNegativeBtn(Dialog dialog, Object obj) {
				}
			});
		}

		public int getnShowUpgrading() {
			return nShowUpgrading;
		}

		public void setnShowUpgrading(int nShowUpgrading) {
			this.nShowUpgrading = nShowUpgrading;
		}
	}


	Command	nextCommand;
	public void sendMessage(Message message) {		

		if (!Tools.checkInternetConnection(this)) { // kiem tra xem co ket noi
			// toi 3g hoac wife khong
			Toast.show(this, "Connection lost", 1);
			return;
		} 
		
		if(!ServerManager.isConnected()){
			ServerManager.connect(this);
			Toast.show(this, "Connecting...", 1);
			
			// send the message once the connection is logged in
			nextCommand = new Command();
			nextCommand.setCommandId(10);
			nextCommand.setContent(message);
		}else{
		
			Object result = ServerManager.sendMessage(this, message, null);
			
			if (result instanceof String) {
				Toast.show(this, (String) result, 1);
			} else {
				MessagesLayout.addNewMessage(this, message, messagesLayout);
			}
		}

	}

	public void handlePacket(Packet packet) throws JSONException {
		
		String command = packet.getCommandId();
		if(command.equals("LOGIN")){
			
			if(nextCommand != null){
				if(nextCommand.getCommandId() == 10){
					sendMessage((Message) nextCommand.getContent());
				}
				nextCommand = null;
			}
			
			ChatsLayout.handlePacket(packet, homeLayout.chatsLayout);
			MessagesLayout.handlePacket(this, packet, messagesLayout);
		}else if (command.equals("GET_MESSAGES") || command.equals("SEND_MESSAGE") || command.equals("UPDATE_MESSAGE_STATE")) {
			MessagesLayout.handlePacket(this, packet, messagesLayout);
		} else {
			ChatsLayout.handlePacket(packet, homeLayout.chatsLayout);		
		}
	}
	
	@Override
	public void onShowChat(View view, Object obj) {
		
		homeLayout.showChatsLayout();
	}

	@Override
	public void onSettingThemeChange(final ThemeManager.ThemeObject theme) {
		if (ThemeManager.sharedInstant().currentTheme(this).equals(theme)) {
			return;
		}
		if (theme == null) {
			setTheme((ThemeManager.ThemeObject) null);
		} else if (theme.exist()) {
			setTheme(theme);
		} else {

			final AsyncTask task = new AsyncTask(this);
			task.setRunImmediately(true);
			task.configProcessDialog(1, false, true, theme.getName() + " theme is loading...");

			task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

				@Override
				public void onComplete(int currentCommand, MainActivity controller, Object obj) {
					Boolean success = (Boolean) obj;
					if (success && theme.exist()) {
						setTheme(theme);
					} else {
						Dialog.showDialog(MainActivity.this, 4, "Load " + theme.getName() + " theme failed. Please try again later");
					}
				}
			});

			task.start(null, new IAsyncTask.ITask() {

				@Override
				public Object executeTask(Object param) {
					Boolean success;
					try {
						success = ThemeManager.sharedInstant().downloadTheme(task, theme);
					} catch (JSONException e) {
						e.printStackTrace();
						success = false;
					}
					return success;
				}
			});

		}
	}

	public void setTheme(ThemeManager.ThemeObject theme) {
		homeLayout.setTheme(theme);

		if (theme != null && (theme == null || !"Default".equals(theme.getName()))) {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", theme.getName());
			Drawable draw = new BitmapDrawable(getResources(), theme.pathLocal("LeftMenuBg.png"));
			leftMenu.setBackgroundDrawable(draw);

			Drawable draw1 = new BitmapDrawable(getResources(), theme.pathLocal("RightMenuBg.png"));
			rightMenu.setBackgroundDrawable(draw1);
		} else {
			Tools.setSharedPreferences(this, ThemeManager.SHARE_PREFERENCE_FILE, "0", "Default");
			leftMenu.setBackgroundResource(R.drawable.background);
			rightMenu.setBackgroundResource(R.drawable.background);
		}
	}

	public void disconnectChromecast() {
		VideoCastManager castManager = MainApplication.getCastManager(this);
		if (null != castManager) {
			try {
				if (castManager.isRemoteMediaLoaded()) {
					castManager.stop();
				}
			} catch (TransientNetworkDisconnectionException ex) {
				ex.printStackTrace();
			} catch (NoConnectionException ex) {
				ex.printStackTrace();

			} catch (CastException ex) {
				ex.printStackTrace();
			}
		}
		homeLayout.screen.dismissChromecastLayout();

		PlayEngine player = PlayEngine.getEngine();
		if (player.isbRecordHLS()) {
			stopCurrentStream();
		}

	}

	public void nextStream() {
		PlayEngine engine = PlayEngine.getEngine();
		if(Global.nextCommand != null){
			int command = Global.nextCommand.getCommandId();
    		if(engine.lastError == 0 && command == 0){
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.NORMAL);
    			Global.nextCommand = null;
    		}else if(engine.lastError == 0 && command == 1){
    			recordWithchannel((Channel)Global.nextCommand.getContent());
    			Global.nextCommand = null;
    		}else if(command == 2){
    			showNextLayout(5, Global.nextCommand.getContent());
    			Global.nextCommand = null;
    		}else if (command == 6){
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.VIA_CHROMECAST);
    			Global.nextCommand = null;
    		} else if(command == 7) {
    			playWithChannel((Channel)Global.nextCommand.getContent(), "", "", PlayMode.VIA_DLNA);
    			Global.nextCommand = null;
    		}
    	}
	}

	private void showShowcaseForChromecast() {
		if (currentIdLayout == 0
				&& !(Boolean) Tools.getSharedPreferences(this,
						"52", false)) {
			Tools.setSharedPreferences(this,
					"52", true);

			showShowcaseForView(homeLayout.mediaRouteButton, "Connect to chromecast",
					"Tap any stream and select \"Play via chromecast\"", "Got it",
					R.id.showcase_chromecast_btn);
		}
	}

	private void showShowcaseForRightMenu() {
		if (!(Boolean) Tools.getSharedPreferences(this,
				"49", false)) {
			Tools.setSharedPreferences(this,
					"49", true);

			YoYo.with(Techniques.Pulse).duration(1000).playOn(rightMenu.searchEditLayout);
			
			if(Device.deviceVendor.equals("google")){
				showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream", getResources()
						.getString(R.string.format_support), "Got it",
						R.id.showcase_add_channel);
			}else{
				showShowcaseForView(rightMenu.searchEdit, "Tap to search",
						"Hundreds of thousands of channels are shared from anywhere",
						"Continue", R.id.showcase_search_edit);
				
			}

		}

	}
	
	private void showShowcaseForLeftMenu(){
		if(!(Boolean)Tools.getSharedPreferences(this, "50", false)){
			Tools.setSharedPreferences(this, "50", true);
			CLog.i(tag, "isSHowing");
			List<Object> items = leftMenu.mAdapter.getItems();
			int pos = -1;
			if (items != null) {
				for (Object o : items) {
					if (o instanceof Item && ((Item) o).getId() == 35) {
						pos = items.indexOf(o);
						break;
					}
				}
			}

			if(pos != -1){
				// list child 0 precedes the adapter items
				View v = leftMenu.lvMenu.getChildAt(pos + 1);
				if(v!=null){
					showShowcaseForView(v, "Tap to search",
							"Hundreds of thousands of channels are shared from anywhere",
							"Got it", R.id.showcase_search_channel_on_web);
				}
			}else{
				CLog.i(tag, "item not found");
			}
		}
	}

	public void showShowcaseForView(View view, String contentTitle,
			String contentText, String textButton, int idButton) {

		if (showcase == null) {
			showcase = new ShowcaseView.Builder(this, true)
					.setStyle(R.style.CustomShowcaseTheme2)
					.setTarget(new ViewTarget(view))
					.setOnClickListener(this).build();
		} else {
			showcase.setShowcase(new ViewTarget(view), true);
			showcase.show();
		}
		if (idButton != -1)
			showcase.mEndButton.setId(idButton);
		if (contentTitle != null)
			showcase.setContentTitle(contentTitle);
		if (contentText != null)
			showcase.setContentText(contentText);
		if (textButton != null)
			showcase.setButtonText(textButton);
	}

	public void hideShowcase() {
		if (showcase != null)
			showcase.hide();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.showcase_search_edit) {
			showShowcaseForView(rightMenu.ivOpenStream, "Create your own stream", getResources()
					.getString(R.string.format_support), "Got it",
					R.id.showcase_add_channel);

		} else if (id == R.id.showcase_add_channel
				|| id == R.id.showcase_search_channel_on_web
				|| id == R.id.showcase_chromecast_btn) {
			hideShowcase();
		}

	}

	public void toggleHideyBar() {

		// Get the current UI visibility.
		int uiOptions = getWindow().getDecorView().getSystemUiVisibility();
		int newUiOptions = uiOptions;
		boolean isImmersiveModeEnabled = ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions);

		if (isImmersiveModeEnabled) {
			CLog.i(tag, "Turning immersive mode mode off. ");
		} else {
			CLog.i(tag, "Turning immersive mode mode on.");
		}

		// Navigation bar hiding: Backwards compatible to ICS.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}

		// Status bar hiding: Backwards compatible to Jellybean
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}

		// Sticky immersive mode flag, toggled together with the two flags above.
		if (Build.VERSION.SDK_INT >= 18) {
			newUiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}

		getWindow().getDecorView().setSystemUiVisibility(newUiOptions);

	}


	@Override
	public void onLoginFacebookCallback() {
		CLog.i(tag, "onLoginFacebookDone");
		Session session = Session.getActiveSession();
		if (session.isOpened()) {
			final ProgressDialog progress = new ProgressDialog(this,0);
			progress.setMessage(getString(R.string.connect_to_facebook));
			progress.setCanceledOnTouchOutside(false);
			progress.show();
			Request.newMeRequest(session, new Request.GraphUserCallback() {

						@Override
						public void onCompleted(GraphUser user, Response response) {
							if (progress.isShowing()) {
								progress.dismiss();
								if (response != null && response.getGraphObject() != null) {
									JSONObject jObject = response.getGraphObject().getInnerJSONObject();
									try {
										final String fbId = jObject.getString("id");
										final String fbName = jObject.getString("name");
										CLog.i(tag, "id=" + fbId + "name=" + fbName);

										AsyncTask task = new AsyncTask(MainActivity.this);
										task.configProcessDialog(0, false, true, "Logging in with facebook...");
										task.setRunImmediately(true);
										task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {

											@Override
											public void onComplete(int value, MainActivity controller, Object obj) {
												
												onLoginDone(obj);
											}
										});
										task.start(null, new IAsyncTask.ITask() {

											@Override
											public Object executeTask(Object obj) {
												Object result = ServerManager.loginFacebook(MainActivity.this, fbId);
												// unknown Facebook id: register it, then log in again
												if (!(result instanceof User)) {
													if ((result instanceof String) && result.equals("Invalid FacebookId")) {
														String sRet = ServerManager.registerFacebook(MainActivity.this, fbId, fbName);
														if (sRet.equals("Success")) {
															CLog.i(tag, "dang ky thanh cong");
															result = ServerManager.loginFacebook(MainActivity.this, fbId);
														} else {
															result = sRet;
														}
													}
												}
												return result;
											}
										});

									} catch (JSONException e) {
										Toast.show(MainActivity.this, "Facebook data error", 0);
										e.printStackTrace();
									}
								} else {
									Toast.show(MainActivity.this, "Connection to facebook failed", 1);
								}

							}
						}
					}).executeAsync();

		}
	}

	@Override
	public void onFacebookLoginClickListener(View view, Object obj) {

		loginViaFacebook();

	}
	
	public void showUpdateDialog(Activity context) {
		String sMsg = "";
		if(ServerConfig.recentChanges != null && ServerConfig.recentChanges.length() != 0){
			sMsg = ServerConfig.recentChanges;
		}else {
			sMsg = getString(R.string.update_version);
		}
		ContextThemeWrapper contextTheme = new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
		AlertDialog.Builder builder = new AlertDialog.Builder(contextTheme);

		builder.setTitle("New version found");
		
		WebView webView = new WebView(context);
		
		webView.setBackgroundColor(0);
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.loadData(sMsg, "text/html", "UTF-8");
		builder.setView(webView);
		
		builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				if(ServerConfig.updateUrl != null && ServerConfig.updateUrl.length() != 0){
					upgradeApp(ServerConfig.updateUrl);
				}else{
					Tools.openMarket(MainActivity.this, Device.packageName);
				}
			}
		});
		
		builder.setNegativeButton("Cancel", null);

		AlertDialog dialog = builder.create();
		dialog.show();

	}
	
	private void showGreeting(){
		
		String oldMsg = (String) Tools.getSharedPreferences(this, "19", null);
		
		ServerConfig.message = ServerConfig.message.replaceAll("\r", "");
		
		// show each server message only once
		if(!ServerConfig.message.equals(oldMsg)){
			try {
				JSONObject obj = new JSONObject(ServerConfig.message);
				String title = null;
				String message = null;
				String TitleImageUrl = null;
				String btTitle = null;
				String btLink = null;
				if(obj.has("title"))
					title = obj.getString("title");
				if(obj.has("text"))
					message = obj.getString("text");
				
				if(obj.has("TitleImageUrl"))
					TitleImageUrl = obj.getString("TitleImageUrl");
				
				if(obj.has("button")){
					obj = obj.getJSONObject("button");
					if(obj.has("title"))
						btTitle = obj.getString("title");
					if(obj.has("link"))
						btLink = obj.getString("link");
				}
				
				if(message != null){
					ContextThemeWrapper cm = new ContextThemeWrapper(this, R.style.THEME_LIGHT);
					Dialog dialog = Dialog.showDialog(cm, 6, new String[] {title, message, btTitle, btLink, TitleImageUrl});
					dialog.setController(this);
				}
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			Tools.setSharedPreferences(this, "19", ServerConfig.message);
			ServerConfig.message = null;
		}
	}
}
