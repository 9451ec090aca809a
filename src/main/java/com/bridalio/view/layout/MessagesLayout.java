package com.bridalio.view.layout;

import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.handmark.pulltorefresh.library.extras.SoundPullEventListener;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Command;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.Packet;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.Log;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Chat screen: a ViewFlipper that switches between the conversation list and one conversation's
 * thread. The message cache, the pending-request tag and the deferred command are static, so
 * server packets can update them even when no instance exists.
 */
public class MessagesLayout extends RelativeLayout implements RadioGroup.OnCheckedChangeListener,
		View.OnClickListener, IListAdapter.setOnItemClickListener {
	int INDEX_CONVERSACTION_LIST = 0;
	/**
	 * Stays -1 until the first thread view is added to the flipper; showNextLayout then sets it to
	 * that child's index.
	 */
	int INDEX_MESSAGE_LIST = -1;

	final int ID_CONVERSATION = 1;
	final int ID_MESSAGES = 2;
	MainActivity activity;
	PullToRefreshListView lvConversaction;
	NewMessagesLayout newMessageLayout;
	int width, height;
	/**
	 * Shared message cache. It is null until the first successful GET_MESSAGES or addNewMessage,
	 * and clear() resets it to null.
	 */
	static ArrayList<Message> messages;
	ListAdapter adapterConversaction;
	ImageView ivMenu, ivFavChannel;
	ViewFlipper vfContent;
	Handler handler = new Handler();
	int padding = DisplayUtils.dpToPixels(5), margin = DisplayUtils
			.dpToPixels(10);
	LayoutParams lp = null;
	final int TIMEOUT_GETMESSAGE = 30;
	final int TIMEOUT_LOGIN = 30;
	// Tag of the pending GET_MESSAGES request, used to match its response
	public static String timeGetMessages;
	// Command to run once the server connection has logged in
	static Command nextCommand;

	public MessagesLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		this.width = width;
		this.height = height;
		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.messages, this);
		ivMenu = (ImageView) findViewById(R.id.messages_menu_btn);
		ivFavChannel = (ImageView) findViewById(R.id.messages_fav_channel);
		lvConversaction = (PullToRefreshListView) findViewById(R.id.messages_listconversaction);
		vfContent = (ViewFlipper) findViewById(R.id.messages_viewflipper);
		adapterConversaction = new ListAdapter(activity,
				9, null, width, height
						- DisplayUtils.dpToPixels(50));
		adapterConversaction.setOnItemClickListener(this);
		lvConversaction.setAdapter(adapterConversaction);
		SoundPullEventListener<ListView> mSoundListener = new SoundPullEventListener<ListView>(
				activity);
		mSoundListener.addSoundEvent(PullToRefreshBase.State.REFRESHING, R.raw.refreshing_sound);
		lvConversaction.setOnPullEventListener(mSoundListener);
		final PullToRefreshBase.OnRefreshListener<ListView> refreshListener =
				new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(
							final PullToRefreshBase<ListView> refreshView) {
						// A refresh while loading or logged out is ended after 1000 ms without a
						// request, so the pull indicator does not stay up.
						if (adapterConversaction.isLoading() || User.user == null) {
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									refreshView.onRefreshComplete();
								}
							}, 1000);
							return;
						} else {
							final String uiString = DateUtils.formatDateTime(
									activity, System.currentTimeMillis(),
									DateUtils.FORMAT_SHOW_TIME
											| DateUtils.FORMAT_SHOW_DATE
											| DateUtils.FORMAT_ABBREV_ALL);
							refreshView.getLoadingLayoutProxy()
									.setLastUpdatedLabel(uiString);
							getMessages();
						}
					}
				};
		lvConversaction.setOnRefreshListener(refreshListener);
		vfContent.setDisplayedChild(INDEX_CONVERSACTION_LIST);
		ivMenu.setOnClickListener(this);
		ivFavChannel.setOnClickListener(this);
		notifyMessagesChange();
		// Starts a refresh as soon as the view is built, so the list is fetched without the user
		// pulling; the served pull-to-refresh 2.1.1 calls no refresh listener for setRefreshing.
		lvConversaction.setRefreshing();
		refreshListener.onRefresh(lvConversaction);
	}

	public static void clear() {
		messages = null;
		nextCommand = null;
	}

	/**
	 * A message counts as unread when its state is 1 and it was not sent by the current user.
	 * getMessageUnreadCount applies the same test.
	 */
	public static boolean isMessageUnread() {
		boolean value = false;
		if (messages != null) {
			for (Message mess : messages) {
				if (mess.getState() == 1
						&& !mess.getFrom().equals(User.user)) {
					value = true;
					break;
				}
			}
		}
		return value;
	}

	public static int getMessageUnreadCount() {
		int value = 0;
		if (messages != null) {
			for (Message mess : messages) {
				if (mess.getState() == 1
						&& !mess.getFrom().equals(User.user)) {
					value++;
				}
			}
		}
		Log.i("Unread Message=" + value);
		return value;
	}

	/**
	 * Makes one Conversation per other user, in the order each user first appears in the messages.
	 * Each conversation holds, in original order, every message sent from or to that user. Users
	 * are compared with equals, so duplicates merge into one entry.
	 */
	public static ArrayList<Conversation> toConversaction(
			ArrayList<Message> messages) {
		ArrayList<Conversation> conversactions = new ArrayList<Conversation>();
		ArrayList<User> users = new ArrayList<User>();
		for (Message message : messages) {
			User from = message.getFrom(), to = message.getTo();
			if (!from.equals(User.user) && !users.contains(from)) {
				users.add(from);
			}

			if (!to.equals(User.user) && !users.contains(to)) {
				users.add(to);
			}
		}
		for (User user : users) {
			Conversation conversaction = new Conversation();
			conversaction.setFriend(user);
			conversactions.add(conversaction);
		}

		for (Conversation conversaction : conversactions) {
			User friend = conversaction.getFriend();
			ArrayList<Message> messagesList = new ArrayList<Message>();
			for (Message message : messages) {
				if (message.getFrom().equals(friend)
						|| message.getTo().equals(friend)) {
					messagesList.add(message);
				}
			}
			conversaction.setMessages(messagesList);
		}
		return conversactions;
	}

	/**
	 * Same as getMessages, but with no timeouts or UI updates, for use when no layout exists. With
	 * no internet it does nothing.
	 */
	public static void getMessageStatic(MainActivity activity) {
		if (Tools.checkInternetConnection(activity)) {
			if (!ServerManager.isConnected()) {
				ServerManager.connect(activity);
				// Command id 9 means "fetch messages". handlePacket runs it after the LOGIN reply
				// arrives.
				nextCommand = new Command();
				nextCommand.setCommandId(9);
			} else {
				timeGetMessages = Tools.getNow();
				Object result = ServerManager.getMessages(activity,
						timeGetMessages);
				if (result instanceof String) {
					Toast.show(activity, (String) result, 1);
				}
			}
		}
	}

	/**
	 * Fetches messages, logging in first if needed. Each path must end in notifyMessagesChange,
	 * either directly or through a timeout, so the pull-to-refresh spinner stops.
	 */
	public void getMessages() {
		if (!Tools.checkInternetConnection(activity)) {
			adapterConversaction.setContents("Connection lost");
			adapterConversaction.notifyDataSetChanged();
		} else {
			if (!ServerManager.isConnected()) {
				// The timer is posted before connect, so a LOGIN reply that arrives very quickly
				// can still cancel it in handlePacket.
				handler.postDelayed(timeoutLogin,
						TIMEOUT_LOGIN * DateUtils.SECOND_IN_MILLIS);
				ServerManager.connect(activity);
				nextCommand = new Command();
				nextCommand.setCommandId(9);
			} else {
				// The current time is the request tag. Only a GET_MESSAGES response carrying this
				// same time is accepted.
				timeGetMessages = Tools.getNow();
				Object result = ServerManager.getMessages(activity,
						timeGetMessages);
				// A String result is an error text from ServerManager. In that case no response is
				// expected, so no timeout is armed.
				if (result instanceof String) {
					Toast.show(activity, (String) result, 1);
					notifyMessagesChange();
				} else {
					handler.postDelayed(timeoutGetMessages,
							TIMEOUT_GETMESSAGE * DateUtils.SECOND_IN_MILLIS);
				}
			}
		}
	}

	public void removeAllTimeOut() {
		removeLoginTimeOut();
		removeGetMessageTimeout();
	}

	public void removeLoginTimeOut() {
		handler.removeCallbacks(timeoutLogin);
	}

	public void removeGetMessageTimeout() {
		handler.removeCallbacks(timeoutGetMessages);
	}

	Runnable timeoutGetMessages = new Runnable() {
		public void run() {
			// Clearing the tag makes a late response to the abandoned request fail the time match,
			// so it is ignored.
			timeGetMessages = null;
			notifyMessagesChange();
		}
	};

	Runnable timeoutLogin = new Runnable() {
		public void run() {
			notifyMessagesChange();
			nextCommand = null;
		}
	};

	/**
	 * Routes a server packet. It updates the static state whether or not messagesLayout is null,
	 * and touches the UI only when the layout exists.
	 */
	public static void handlePacket(MainActivity activity, Packet packet,
			MessagesLayout messagesLayout) throws JSONException {
		String command = packet.getCommandId();
		String time = packet.getTime();
		if (command.equals("LOGIN")) {
			if (messagesLayout != null) {
				messagesLayout.removeLoginTimeOut();
				messagesLayout.notifyMessagesChange();
			}
			// Runs the fetch that was deferred while the connection was logging in, then clears it
			// so a later LOGIN does not run it again.
			if (nextCommand != null) {
				if (nextCommand.getCommandId() == 9) {
					if (messagesLayout != null) {
						messagesLayout.getMessages();
					} else {
						MessagesLayout.getMessageStatic(activity);
					}
				}
				nextCommand = null;
			}
		}
		else if (command.equals("GET_MESSAGES")
				&& time.equals(timeGetMessages)) {
			JSONObject data = packet.getData();
			if (messagesLayout != null) {
				messagesLayout.removeGetMessageTimeout();
			}
			timeGetMessages = null;
			if ((data.getString("Result").equals("Success"))) {
				JSONArray jaChats = data.getJSONArray("Messages");
				int length = jaChats.length();
				if (messages == null) {
					messages = new ArrayList<Message>();
				} else {
					// The list is replaced, not merged, with the server's full message list.
					messages.clear();
				}
				for (int i = 0; i < length; i++) {
					JSONObject joChannel = jaChats.getJSONObject(i);
					Message message = Message.getMessageFromJson(activity,
							joChannel);
					messages.add(message);
				}
				if (messagesLayout != null) {
					messagesLayout.notifyMessagesChange();
				}
			} else {
				if (messagesLayout != null) {
					messagesLayout.adapterConversaction.setContents(data
							.getString("Reason"));
					messagesLayout.adapterConversaction.notifyDataSetChanged();
				}
			}
		}
		else if (command.equals("SEND_MESSAGE")) {
			JSONObject data = packet.getData().getJSONObject("Message");
			Message message = Message.getMessageFromJson(activity, data);
			// A pushed incoming message starts as unread (state 1). Its state is then reported
			// back to the server.
			message.setState(1);
			MessagesLayout.addNewMessage(activity, message, messagesLayout);
			ServerManager.updateMessageState(activity, message, null);
		}
		else if (command.equals("UPDATE_MESSAGE_STATE")) {
			JSONObject data = packet.getData();
			Message message = Message.getMessageFromJson(activity, data);
			if (messages != null) {
				int index = -1;
				for (Message mess : messages) {
					// Matches on the tag, which is the send time set by NewMessagesLayout. The
					// echoed message replaces the local copy at the same index.
					if (message.getTag().equals(mess.getTag())) {
						index = messages.indexOf(mess);
						break;
					}
				}
				if (index != -1)
					messages.set(index, message);
			}
			if (messagesLayout != null) {
				messagesLayout.notifyMessagesChange();
				if (messagesLayout.newMessageLayout != null)
					messagesLayout.newMessageLayout.etInput.setText("");
			}
		}
	}

	public void showNextLayout(int id, Object param) {
		if (id == ID_CONVERSATION) {
			vfContent.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_left_in));
			vfContent.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_right_out));
			vfContent.setDisplayedChild(INDEX_CONVERSACTION_LIST);
			notifyMessagesChange();
		} else if (id == ID_MESSAGES) {
			Conversation conversation = (Conversation) param;
			if (newMessageLayout == null) {
				newMessageLayout = new NewMessagesLayout(activity, width,
						height);
				newMessageLayout.setOnBackListener(this);
				vfContent.addView(newMessageLayout);
				// Records the flipper index of the thread view, which is added only once and then
				// reused for every conversation.
				INDEX_MESSAGE_LIST = vfContent.getChildCount() - 1;
			}
			newMessageLayout.update(conversation);
			vfContent.setInAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_right_in));
			vfContent.setOutAnimation(AnimationUtils.loadAnimation(activity,
					R.anim.push_left_out));
			vfContent.setDisplayedChild(INDEX_MESSAGE_LIST);
			// ADJUST_RESIZE keeps the input footer above the soft keyboard.
			activity.getWindow().setSoftInputMode(
					WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		}
	}

	public boolean onBackPressed() {
		boolean value = false;
		if (vfContent.getCurrentView() instanceof NewMessagesLayout) {
			value = true;
			showNextLayout(ID_CONVERSATION, null);
		}
		return value;
	}

	/**
	 * Always ends the pull-to-refresh spinner. While a thread is showing, it refreshes only that
	 * thread and returns early, so the list adapter is left untouched.
	 */
	public void notifyMessagesChange() {
		if (lvConversaction != null)
			lvConversaction.onRefreshComplete();
		if (messages == null || messages.isEmpty()) {
			adapterConversaction.setContents("No Message");
		} else {
			if (messages != null && !messages.isEmpty()) {
				ArrayList<Conversation> conversactions = MessagesLayout
						.toConversaction(messages);
				Collections.sort(conversactions);
				if (newMessageLayout != null
						&& vfContent.getCurrentView() instanceof NewMessagesLayout) {
					for (Conversation conversaction : conversactions) {
						if (conversaction.equals(newMessageLayout.conversation)) {
							newMessageLayout.update(conversaction);
							// The early return skips notifyDataSetChanged for the list adapter,
							// which is hidden at that point.
							return;
						}
					}
				}
				adapterConversaction.setContents(conversactions);
			} else {
				adapterConversaction.setContents("No Message");
			}
		}
		adapterConversaction.notifyDataSetChanged();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		if (messages == null)
			getMessages();
		else
			notifyMessagesChange();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.new_message_back) {
			showNextLayout(ID_CONVERSATION, null);
		} else if (id == R.id.messages_menu_btn) {
			activity.OnClickLeftMenu(v, null);
		} else if (id == R.id.messages_fav_channel) {
			activity.OnClickRightMenu(v, null);
		}
	}

	public static void addNewMessage(MainActivity activity, Message message,
			MessagesLayout messagesLayout) {
		if (messages == null)
			messages = new ArrayList<Message>();
		messages.add(message);
		if (messagesLayout != null) {
			messagesLayout.notifyMessagesChange();
		} else if (message.getTo().equals(User.user)) {
			Toast.show(activity,
					"You have a new message from "
							+ message.getFrom().getNickName(),
					1);
		}

	}

	@Override
	public void onClick(int typeAdapter, Object param, int index) {
		// Adapter type 9 is the conversation list. A tap on a row opens that conversation's
		// thread.
		if (typeAdapter == 9) {
			showNextLayout(ID_MESSAGES, param);
		}
	}
}
