/*
 * Shows the chat list for the stream being watched and a text field for broadcasting messages to
 * it. Each request goes through ServerManager. If there is no connection, the layout connects and
 * parks the request in the static nextCommand, which handlePacket replays when a LOGIN packet
 * arrives. Every sent request stores a time stamp (timeGetChats or timeSendMessage), and
 * handlePacket matches a reply only when its packet time equals that stamp. A runnable posted on
 * the shared handler clears the stamp and the loading state if no reply comes within 30 seconds.
 * Chat contents, stream id, stamps and the parked command are static, so handlePacket can update
 * them even when no layout instance is passed.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.Interface.IListAdapter;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Chat;
import com.bridalio.data.Command;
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

public class ChatsLayout extends RelativeLayout implements View.OnClickListener,
		TextWatcher, TextView.OnEditorActionListener, IListAdapter.setOnItemClickListener {

	/**
	 * Shared by every instance; the timeout runnables are posted here and cancelled by identity
	 * through removeCallbacks.
	 */
	static Handler handler = new Handler();

	RelativeLayout rlFooter;
	ProgressBar loading;
	EditText etInput;
	ListView lvChats;
	ListAdapter adapterChats;
	TextView tvSend;

	/**
	 * Starts at -1, so the first updateCurrentStreamId call with any other id resets the chat
	 * state.
	 */
	static int currentStreamId = -1;
	/**
	 * Stamp of the outstanding send request, or null when none is pending; handlePacket clears the
	 * input and cancels the timeout only for a reply carrying this exact time.
	 */
	static String timeSendMessage;
	/**
	 * Stamp of the outstanding chat-list request; GET_CHATS packets with any other time, or
	 * arriving while this is null, are ignored entirely.
	 */
	static String timeGetChats;
	/**
	 * Request waiting for login: id 6 carries the message String and id 7 carries
	 * Object[]{streamId, start, size}; a second request before login overwrites the first.
	 */
	static Command nextCommand;
	/**
	 * Chats for currentStreamId, or null when nothing is loaded; a GET_CHATS reply replaces the
	 * whole list, and each broadcast packet appends one chat at the end.
	 */
	static ArrayList<Chat> contents;

	/**
	 * Counts broadcasts from other senders that arrive while handlePacket has no layout; reset by
	 * the constructor and by a stream change.
	 */
	static int messageNumber = 0;

	// timeouts in seconds
	final int TIMEOUT_LOGIN = 30;
	/**
	 * Seconds; each timeout is multiplied by 1000 for postDelayed.
	 */
	final int TIMEOUT_GET_CHATS = 30;
	final int TIMEOUT_SEND_MESSAGE = 30;

	MainActivity activity;
	int width, height;

	public ChatsLayout(MainActivity context, int _width, int _height) {
		super(context);
		activity = context;
		width = _width;
		height = _height;
		messageNumber = 0;

		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.chats_layout_default, this);

		rlFooter = (RelativeLayout) findViewById(R.id.chats_box_footer);
		loading = (ProgressBar) findViewById(R.id.chats_box_progressbar);
		etInput = (EditText) findViewById(R.id.chats_layout_input);
		etInput.addTextChangedListener(this);
		etInput.setOnEditorActionListener(this);
		lvChats = (ListView) findViewById(R.id.chats_box_chatslist);
		// Adapter type 8 is the value checked in onClick(int, Object, int); the list height is the
		// given height minus 45dp and 40dp, and 45dp is the single-line footer height that
		// onTextChanged restores.
		adapterChats = new ListAdapter(context,
				8, null, _width, (_height
						- DisplayUtils.dpToPixels(45) - DisplayUtils
						.dpToPixels(40)));
		lvChats.setAdapter(adapterChats);
		adapterChats.setOnItemClickListener(this);
		tvSend = (TextView) findViewById(R.id.chats_layout_send);
		// The Integer tag is how onClick recognises this button; the button stays hidden until the
		// input has text.
		tvSend.setTag(TAG_SEND);
		tvSend.setOnClickListener(this);
		DisplayUtils.setTextColorListForView(tvSend, 0xaa008ed7, 0xffffffff);
		tvSend.setVisibility(View.GONE);
		// Besides hiding the spinner, this sets the label to "Send", which the click and editor
		// handlers compare against "Wait".
		hideLoading();
	}

	/**
	 * if current streamId is different to the updating Id, it will clear the
	 * whole current chats contents.
	 * 
	 * @param streamId
	 *            The stream currently watched
	 */
	public static void updateCurrentStreamId(int streamId) {
		// Only a different id resets the state; calling again with the same id keeps the loaded
		// chats and any parked command.
		if (currentStreamId != streamId) {
			contents = null;
			currentStreamId = streamId;
			messageNumber = 0;
			nextCommand = null;
		}
	}

	/**
	 * send the message as broadcast you are watching.
	 * 
	 * @param message
	 *            that will be sent.
	 */
	public void sendMessageBroadcast(String message) {
		Object result;
		// Connectivity is checked first, so with no network nothing is parked and no timeout is
		// posted.
		if (!Tools.checkInternetConnection(activity)) {
			Toast.show(activity, "Connection lost", 1);
		} else if (!ServerManager.isConnected()) {
			// The login timeout is posted before connecting, so it can fire even if connect
			// returns at once; the message waits as command 6 until handlePacket sees LOGIN.
			handler.postDelayed(timeoutLogin, TIMEOUT_LOGIN * 1000);
			showLoading();
			ServerManager.connect(activity);
			nextCommand = new Command();
			nextCommand.setCommandId(6);
			nextCommand.setContent(message);
		} else {
			Chat myChat = new Chat();
			myChat.setMessage(message);
			myChat.setAvatarUrl(User.user.getAvatarUrl());
			// Owner flag is 1 when the sender's user id equals the current channel's user id, and
			// 0 otherwise.
			int owner = Channel.currentChannel.getUserId() == User
					.user.getUserId() ? 1 : 0;
			myChat.setOwner(owner);
			myChat.setStreamId(Channel.currentChannel.getChannelId());
			myChat.setUserName(User.user.getNickName());
			// The same stamp goes into the chat and the static field, so the server's reply can be
			// matched to this request.
			timeSendMessage = Tools.getNow();
			myChat.setTimeTag(timeSendMessage);
			try {
				result = ServerManager.sendMessageBroadcast(activity, myChat);
				
				// A String result is an error text to show, and clearing the stamp means no later
				// reply can match; any other result starts the loading state until the reply or
				// the 30 s timeout.
				if (result instanceof String) {
					Toast.show(activity, (String) result, 1);
					timeSendMessage = null;
				} else {
					showLoading();
					handler.postDelayed(timeoutSendMessage,
							TIMEOUT_SEND_MESSAGE * 1000);
				}

			} catch (JSONException e) {
				Log.e("sendMessageBroadcast: JSON EXCEPTION");
				e.printStackTrace();
			}
		}
	}

	final int TAG_SEND = 0;
	final int TAG_CLOSE = 1;

	/**
	 * handles the send button click
	 */
	@Override
	public void onClick(View v) {
		int tag = -1;

		// Only views with an Integer tag are handled; any other view is ignored.
		if (v.getTag() instanceof Integer)
			tag = (Integer) v.getTag();
		else
			return;

		if (tag == TAG_SEND) {
			// The "Wait" label is set by showLoading, so clicks are ignored while a request is
			// pending.
			if (!((TextView) v).getText().equals("Wait")) {
				String message = etInput.getText().toString();
				message = message.trim();
				// Checks run in order: no user, then no channel, each with a toast; a message that
				// is blank after trimming is dropped silently.
				if (User.user == null) {
					Toast.show(activity, "Please login to broadcast message",
							1);
				} else if (Channel.currentChannel == null) {
					Toast.show(activity, R.string.txt_play_to_chat,
							1);
				} else if (message.length() != 0)
					sendMessageBroadcast(message);
			}
		}
	}

	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		tvSend.setText("Wait");
	}

	public void hideLoading() {
		loading.setVisibility(View.GONE);
		tvSend.setText("Send");
	}

	/**
	 * get the list of Chat ( message ) has been sent from your frients.
	 * 
	 * @param streamId
	 *            the stream to query
	 * @param start
	 *            index in the chat list you want to query
	 * @param size
	 *            the number of items you want to get.
	 */
	public void getChats(int streamId, int start, int size) {

		Object result;
		// Shows the cached contents, or "No Message", before the request, so the list is never
		// left stale while waiting.
		notifyChatsChange();
		if (!Tools.checkInternetConnection(activity)) {
			// The adapter accepts a String, which it shows in place of chats.
			adapterChats.setContents("Connection lost");
			adapterChats.notifyDataSetChanged();
		} else if (!ServerManager.isConnected()) {
			handler.postDelayed(timeoutLogin, TIMEOUT_LOGIN * 1000);
			showLoading();
			ServerManager.connect(activity);
			nextCommand = new Command();
			nextCommand.setCommandId(7);
			// Arguments are boxed in order for the Integer casts that handlePacket uses when it
			// replays command 7.
			Object[] content = new Object[3];
			content[0] = streamId;
			content[1] = start;
			content[2] = size;
			nextCommand.setContent(content);
		} else {
			timeGetChats = Tools.getNow();
			try {
				result = ServerManager.getChats(activity, streamId, start,
						size, timeGetChats);
				if (result instanceof String) {
					Toast.show(activity, (String) result, 1);
					// On an error result, the cached contents are shown again.
					notifyChatsChange();
					timeGetChats = null;
				} else {
					showLoading();
					handler.postDelayed(timeoutGetChats,
							TIMEOUT_GET_CHATS * 1000);
				}
			} catch (JSONException e) {
				Log.e("GetChats: JSON EXCEPTION");
				e.printStackTrace();
			}

		}
	}

	/**
	 * A null or empty list shows the "No Message" placeholder instead of an empty adapter.
	 */
	public void notifyChatsChange() {
		if (contents == null || contents.isEmpty()) {
			adapterChats.setContents("No Message");
		} else {
			adapterChats.setContents(contents);
		}
		adapterChats.notifyDataSetChanged();
	}

	/**
	 * Fires when no LOGIN arrives within 30 s; dropping the parked command stops a later login
	 * from replaying it.
	 */
	Runnable timeoutLogin = new Runnable() {
		@Override
		public void run() {
			hideLoading();
			nextCommand = null;
		}
	};

	/**
	 * After the stamp is cleared, a late reply no longer matches: its chat is still appended, but
	 * the input is not cleared.
	 */
	Runnable timeoutSendMessage = new Runnable() {
		@Override
		public void run() {
			timeSendMessage = null;
			hideLoading();
		}
	};

	Runnable timeoutGetChats = new Runnable() {
		@Override
		public void run() {
			timeGetChats = null;
			hideLoading();
			notifyChatsChange();
		}
	};

	/**
	 * Cancels all three timeouts, so none fires later on this instance through the static handler.
	 */
	public void removeAllTimeOut() {
		removeLoginTimeOut();
		removeGetChatsTimeout();
		removeSendMessageTimeout();
	}

	public void removeLoginTimeOut() {
		handler.removeCallbacks(timeoutLogin);
	}

	public void removeSendMessageTimeout() {
		handler.removeCallbacks(timeoutSendMessage);
	}

	public void removeGetChatsTimeout() {
		handler.removeCallbacks(timeoutGetChats);
	}

	/**
	 * Static so that shared state is kept current whether or not a layout is shown; with a null
	 * chatsBox only the static fields change. Missing "Result", "Chats" or "Reason" keys throw
	 * JSONException to the caller.
	 */
	public static void handlePacket(Packet requestPacket, ChatsLayout chatsBox) throws JSONException {
		String cmd = requestPacket.getCommandId();
		String packetTime = requestPacket.getTime();
		if (cmd.equals("LOGIN")) {
			if ( chatsBox != null) {
				chatsBox.removeLoginTimeOut();
				chatsBox.hideLoading();
			}
			// A parked command needs a layout to replay; with a null chatsBox it is discarded
			// without running, because nextCommand is cleared either way.
			if (nextCommand != null) {
				int commandId = nextCommand.getCommandId();
				if (commandId == 7) {
					Object[] contentValue = (Object[]) nextCommand.getContent();
					if (chatsBox != null) {
						chatsBox.getChats((Integer) contentValue[0],
								(Integer) contentValue[1],
								(Integer) contentValue[2]);
					}
				} else if (commandId == 6) {
					if (chatsBox != null) {
						chatsBox.sendMessageBroadcast((String) nextCommand
								.getContent());
					}
				}
				nextCommand = null;
			}
		}
		// handle get chats result
		else if (cmd.equals("GET_CHATS") && packetTime.equals(timeGetChats)) {
			JSONObject content = requestPacket.getData();
			if ( chatsBox != null) {
				chatsBox.removeGetChatsTimeout();
				chatsBox.hideLoading();
			}
			timeGetChats = null;
			if (content.getString("Result").equals("Success")) {
				JSONArray arr = content.getJSONArray("Chats");
				int count = arr.length();
				// The list is reused and cleared, not appended to, so each successful reply
				// replaces all cached chats.
				if (contents == null) {
					contents = new ArrayList<Chat>();
				} else {
					contents.clear();
				}
				for (int i = 0; i < count; i++) {
					Chat chat = Chat.getMessageFromJson(arr.getJSONObject(i));
					contents.add(chat);
				}
				// Reverses the server's order, so the first array element ends up last in the
				// list.
				Collections.reverse(contents);
				if (chatsBox != null) {
					chatsBox.notifyChatsChange();
				}
			} else {
				if (chatsBox != null) {
					// On failure, the server's Reason text takes the list's place, but the cached
					// contents are kept.
					chatsBox.adapterChats.setContents(content.getString("Reason"));
					chatsBox.adapterChats.notifyDataSetChanged();
				}
			}
		}
		// handle send message broadcast result
		else if (cmd.equals("SEND_MESSAGE_BROADCAST")) {
			JSONObject dataPacket = requestPacket.getData();
			// A reply to this layout's own send clears the input and stops the loading state; a
			// broadcast from someone else while no layout is shown bumps messageNumber. In every
			// case the chat is appended, so the sender's own message appears only through this
			// reply.
			if (packetTime.equals(timeSendMessage)) {
				timeSendMessage = null;
				if ( chatsBox != null) {
					chatsBox.etInput.setText("");
					chatsBox.removeSendMessageTimeout();
					chatsBox.hideLoading();
				}
			} else if (chatsBox == null) {
				messageNumber++;
			}
			Chat chat = Chat.getMessageFromJson(dataPacket);
			if (contents == null) {
				contents = new ArrayList<Chat>();
			}
			contents.add(chat);
			if (chatsBox != null) {
				// Animation is switched on for the appended message before the adapter refreshes.
				chatsBox.adapterChats.setEnableAnimation(true);
				chatsBox.notifyChatsChange();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The send button is visible only while the input holds at least one character.
		if (s.length() == 0) {
			if (tvSend.getVisibility() == View.VISIBLE) {
				tvSend.setVisibility(View.GONE);
			}
		} else {
			if (tvSend.getVisibility() != View.VISIBLE) {
				tvSend.setVisibility(View.VISIBLE);
			}
		}
		// The footer grows to 60dp once the input wraps to two or more lines and shrinks back to
		// 45dp below that; the height checks skip needless layout passes.
		if (etInput.getLineCount() >= 2) {
			RelativeLayout.LayoutParams lp = (LayoutParams) rlFooter
					.getLayoutParams();
			if (lp.height < DisplayUtils.dpToPixels(60)) {
				lp.height = DisplayUtils.dpToPixels(60);
				rlFooter.setLayoutParams(lp);
			}
		} else {
			RelativeLayout.LayoutParams lp = (LayoutParams) rlFooter
					.getLayoutParams();
			if (lp.height > DisplayUtils.dpToPixels(45)) {
				lp.height = DisplayUtils.dpToPixels(45);
				rlFooter.setLayoutParams(lp);
			}
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean handled = false;
		// Only the IME send action is handled; the method returns true for every other action, and
		// false when a send is blocked by the "Wait" label, a missing user or a missing channel.
		if (actionId == EditorInfo.IME_ACTION_SEND) {
			if (tvSend.getText().equals("Wait")) {
				return handled;
			}
			String message = etInput.getText().toString();
			message = message.trim();
			if (User.user == null) {
				Toast.show(activity, "Please login to broadcast message",
						1);
				return handled;
			}
			if (Channel.currentChannel == null) {
				Toast.show(activity, R.string.txt_play_to_chat,
						1);
				return handled;
			}
			if (message.length() != 0)
				sendMessageBroadcast(message);
		}
		return true;
	}

	@Override
	public void onClick(int itemAdapter, Object item, int position) {
		// Type 8 is the chat adapter created in the constructor; tapping a chat starts a direct
		// message to its author, using a User holding only that chat's user id and name.
		if (itemAdapter == 8) {
			Chat chat = (Chat) item;
			User user = new User();
			user.setUserId(chat.getUserId());
			user.setNickName(chat.getUserName());
			activity.onSendMessage(user);
		}
	}
}
