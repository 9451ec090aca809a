/*
 * Drives live stream chat and private messages end to end through the running activity. A second
 * user is played by a WebSocket client that registers and logs in through ServerManager, then
 * speaks the app's JSON command frames. Each test starts the app through AppHost and either
 * registers a user or stays a guest. It then acts on views found by type or id and checks three
 * things: the frames the peer's queue receives, the backend tables read under Backend.LOCK, and
 * what the app shows. Static state in ServerManager, User, Channel, ChatsLayout, MessagesLayout
 * and the engine outlives a test, so tearDown resets it after each one.
 */
package com.bridalio.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.AppHost;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Chat;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.User;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.ServerManager;
import com.bridalio.view.layout.ChatsLayout;
import com.bridalio.view.layout.MessagesLayout;
import com.bridalio.view.layout.NewMessagesLayout;
import com.synerex.livemedia.engine.PlayEngine;

import java.net.URI;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import backend.Backend;

/**
 * Live chat on a stream and private messages over the WebSocket, tried from the app's
 * start with a second user (Bob, a plain WebSocket client of the stand-in backend speaking the
 * app's JSON frames).
 */
@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	/** The second user: a WebSocket client sending the frames the app sends. */
	static class Peer extends org.java_websocket.client.WebSocketClient {
		/**
		 * onMessage fills this on the socket's thread and next drains it on the test thread; the
		 * blocking queue lets next wait with a timeout for the next frame.
		 */
		final LinkedBlockingQueue<JSONObject> frames = new LinkedBlockingQueue<JSONObject>();
		final User user;
		/**
		 * Sent inside every frame's User object and in broadcast chats; it stays 0 until a test
		 * assigns it or addChannel sets it.
		 */
		int stream;

		/**
		 * The account is registered and logged in over ServerManager before the socket opens, so
		 * user is ready when the LOGIN frame is built. Login takes the MD5 of the password that
		 * registration got in plain text. The constructor returns only after a LOGIN frame comes
		 * back, and fails if registration does not answer Success or connecting takes over five
		 * seconds.
		 */
		Peer(String nick, String email) throws Exception {
			super(URI.create("ws://edge.streamhost.example:8888"));
			android.content.Context c = RuntimeEnvironment.getApplication();
			assertEquals("Success", ServerManager.registerMDC(c, nick, email, "secret2"));
			user = (User) ServerManager.loginMDC(c, email, com.bridalio.utils.Utils.md5("secret2"));
			assertTrue(connectBlocking(5, TimeUnit.SECONDS));
			send("LOGIN", "");
			next("LOGIN");
		}

		public void onOpen(ServerHandshake h) {
		}

		/**
		 * Every frame but PING is queued, so next never has to skip keep-alives; a frame that is
		 * not JSON throws on the socket thread instead of being queued.
		 */
		public void onMessage(String m) {
			try {
				JSONObject o = new JSONObject(m);
				if (!"PING".equals(o.optString("Command")))
					frames.add(o);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		public void onClose(int c, String r, boolean remote) {
		}

		public void onError(Exception e) {
		}

		/**
		 * Frames take the app's shape: Command, a Time made unique per call from the nanosecond
		 * clock, the peer's user JSON with its current stream id added, and Data, which is a
		 * JSONObject or, for LOGIN, a plain string.
		 */
		void send(String cmd, Object data) throws Exception {
			send(new JSONObject().put("Command", cmd).put("Time", "peer" + System.nanoTime())
					.put("User", user.toJson().put("StreamId", stream)).put("Data", data).toString());
		}

		/**
		 * Returns only once a SEND_MESSAGE_BROADCAST frame reaches the peer, so later steps in the
		 * test see the line as already sent.
		 */
		void chat(String text) throws Exception {
			send("SEND_MESSAGE_BROADCAST", new JSONObject().put("StreamId", stream).put("Owner", 0).put("Message", text));
			next("SEND_MESSAGE_BROADCAST");
		}

		/**
		 * Frames with other commands are dropped. Each poll waits up to five seconds, so the wait
		 * starts again after every unrelated frame. Five quiet seconds fail the test with "no
		 * <cmd>".
		 */
		JSONObject next(String cmd) throws Exception {
			for (JSONObject o; (o = frames.poll(5, TimeUnit.SECONDS)) != null;)
				if (o.getString("Command").equals(cmd))
					return o;
			throw new AssertionError("no " + cmd);
		}

		/** Bob's own channel on the backend. */
		int addChannel() {
			// Writes into the backend's channel table under its lock, because the backend also
			// reads it from its serving threads; id 900 is returned and becomes the peer's stream,
			// so its chats go to this channel.
			synchronized (Backend.LOCK) {
				Backend.Channel c = new Backend.Channel();
				c.id = 900;
				c.owner = user.getUserId();
				c.name = "Bob live";
				c.url = "http://media.example/bob.m3u8";
				c.code = "900900";
				c.published = c.lastOnline = "2024-01-01 00:00:00";
				Backend.channels.put(c.id, c);
			}
			return stream = 900;
		}
	}

	Peer bob;

	/**
	 * The peer socket closes first, then ServerManager stops and its static client is nulled so
	 * the next test's app builds a new one. The chat stream id is set to 0 and then to -1, and the
	 * backend tables are reset last.
	 */
	@After
	public void tearDown() {
		if (bob != null)
			bob.close();
		ServerManager.stop();
		ReflectionHelpers.setStaticField(ServerManager.class, "client", null);
		User.user = null;
		Channel.currentChannel = null;
		ChatsLayout.updateCurrentStreamId(0);
		ChatsLayout.updateCurrentStreamId(-1);
		MessagesLayout.clear();
		PlayEngine.getEngine().engineState = 0;
		Backend.reset();
	}

	/** Registers Alice on the register screen; the app then logs her in by itself. */
	static void registerAlice(MainActivity main) {
		// Assumes the register form's first five EditTexts are nickname, email, email again,
		// password and password again, in that order; the checkbox is ticked before any button
		// whose text is Register is clicked.
		main.showNextLayout(2, null);
		View form = ReflectionHelpers.getField(main, "registerLayout");
		String[] values = { "Alice", "alice@mail.example", "alice@mail.example", "secret1", "secret1" };
		List<EditText> edits = AppHost.all(form, EditText.class);
		for (int i = 0; i < values.length; i++)
			edits.get(i).setText(values[i]);
		AppHost.find(form, CheckBox.class).setChecked(true);
		for (Button b : AppHost.all(form, Button.class))
			if ("Register".equals(b.getText().toString()))
				b.performClick();
		// Login and socket connection happen after the click, off the test thread, so the looper
		// is settled up to ten times until both a user is set and the socket is connected; if no
		// user ever arrives, the next line throws a NullPointerException.
		for (int i = 0; i < 10 && (User.user == null || !ServerManager.isConnected()); i++)
			AppHost.settle();
		assertEquals("Alice", User.user.getNickName());
		// One more settle lets work queued by the login finish before the caller acts.
		AppHost.settle();
	}

	/** Plays the channel; the engine (a no-op here) reports it playing, as its native side does. */
	static void play(MainActivity main, Channel channel) {
		main.playWithChannel(channel);
		AppHost.settle();
		// These two engine callbacks are the report the helper's doc speaks of; idle with zero
		// duration then runs whatever they posted to the main looper.
		PlayEngine.getEngine().updateVideoInfomationFromEngine(1024000, 640, 360, "h264", "aac");
		PlayEngine.getEngine().updateInterfaceForEngine(2, 0, true, null);
		AppHost.idle(Duration.ZERO);
	}

	/** A tap on the screen shows the menu bar; its chat button opens the chat popup. */
	static ChatsLayout openChat(MainActivity main) {
		// The first tap shows the menu bar, and the 100 ms idle lets it appear before the chat
		// button inside it is clicked.
		main.homeLayout.screen.performClick();
		AppHost.idle(Duration.ofMillis(100));
		main.homeLayout.findViewById(R.id.iv_chat).performClick();
		AppHost.settle();
		return main.homeLayout.chatsLayout;
	}

	static Adapter list(View root) {
		// Takes the first ListView under root and returns its adapter as it is, header wrapper
		// included if there is one.
		return AppHost.find(root, ListView.class).getAdapter();
	}

	static void send(View root, int sendButton, String text) {
		// Fills the first EditText under root, clicks the given send button and settles, so the
		// send and any reply handling have run before the caller checks.
		AppHost.find(root, EditText.class).setText(text);
		root.findViewById(sendButton).performClick();
		AppHost.settle();
	}

	/** The compose dialog ("Text to <user>") that is showing: types the text and sends it. */
	static void compose(String to, String text) {
		// Reads the newest dialog Robolectric recorded, so call this right after the action that
		// opens the compose dialog; the title check ties it to the intended recipient.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals("Text to " + to, String.valueOf(org.robolectric.Shadows.shadowOf(d).getTitle()));
		AppHost.find(d.getWindow().getDecorView(), EditText.class).setText(text);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.settle();
	}

	static Channel channel(int id) {
		// Asks the backend through ServerManager for the channel, passing its id as text.
		return (Channel) ServerManager.getChannelById(RuntimeEnvironment.getApplication(), String.valueOf(id));
	}

	@Test
	public void liveChatReachesEveryViewerAndIsCountedWhilePopupIsClosed() throws Exception {
		MainActivity main = AppHost.start();
		registerAlice(main);
		main.addChannel("Alice live", "desc", "http://media.example/alice.m3u8", 0, 0, "en");
		AppHost.settle();
		// The test reads Channel.currentChannel right after addChannel and settle to get the new
		// channel and its id.
		Channel own = Channel.currentChannel;
		play(main, own);
		bob = new Peer("Bob", "bob@mail.example");
		// With the channel's id as its stream, the peer's broadcast joins this stream's chat.
		bob.stream = own.getChannelId();
		bob.chat("hi all");

		ChatsLayout chats = openChat(main);
		Adapter list = list(chats);
		// The line sent before the popup opened is already its only row.
		assertEquals(1, list.getCount());
		assertEquals("hi all", ((Chat) list.getItem(0)).getMessage());

		send(chats, R.id.chats_layout_send, "hello Bob");
		// The peer receives the line with the app user's nickname as UserName. Locally a second
		// row appears, the input is emptied and the button still reads Send.
		JSONObject got = bob.next("SEND_MESSAGE_BROADCAST").getJSONObject("Data");
		assertEquals("hello Bob", got.getString("Message"));
		assertEquals("Alice", got.getString("UserName"));
		assertEquals(2, list.getCount());
		assertEquals("", AppHost.find(chats, EditText.class).getText().toString());
		assertEquals("Send", ((TextView) chats.findViewById(R.id.chats_layout_send)).getText().toString());

		send(chats, R.id.chats_layout_send, "   ");
		// Text of only spaces is not sent: nothing reaches the peer within 300 ms and the backend
		// still holds just two chats.
		assertNull(bob.frames.poll(300, TimeUnit.MILLISECONDS));
		synchronized (Backend.LOCK) {
			assertEquals(2, Backend.chats.size());
		}

		// "Text to Bob" from his chat line
		ListView lines = AppHost.find(chats, ListView.class);
		// Clicking the view built for row 0, the peer's line, opens a compose dialog addressed to
		// that line's author.
		lines.getAdapter().getView(0, null, lines).performClick();
		compose("Bob", "psst");
		// A private message arrives as SEND_MESSAGE, with the text nested at Data.Message.Message.
		assertEquals("psst", bob.next("SEND_MESSAGE").getJSONObject("Data").getJSONObject("Message").getString("Message"));

		main.homeLayout.dismissChatLayout();
		bob.chat("anyone?");
		AppHost.settle();
		// With the popup dismissed, the new broadcast is counted in the static messageNumber,
		// which reads 1 after one such line.
		assertEquals(1, (int) ReflectionHelpers.getStaticField(ChatsLayout.class, "messageNumber"));
	}

	@Test
	public void privateMessagesReachTheOtherUserWithNoticeBadgeAndWatchedState() throws Exception {
		MainActivity main = AppHost.start();
		registerAlice(main);
		bob = new Peer("Bob", "bob@mail.example");
		// The peer builds the message with the app's own Message class and sends its JSON as a
		// SEND_MESSAGE frame; the tag is chosen by the sender.
		Message m = new Message();
		m.setFrom(bob.user);
		m.setTo(User.user);
		m.setMessage("hello Alice");
		m.setTag("bob-1");
		bob.send("SEND_MESSAGE", m.toJson());
		// The sender receives two state updates: 0 at once, then 1 after the app's looper has run,
		// which is also when the toast appears.
		assertEquals(0, bob.next("UPDATE_MESSAGE_STATE").getJSONObject("Data").getInt("State"));
		AppHost.settle();
		assertEquals("You have a new message from Bob", ShadowToast.getTextOfLatestToast());
		assertEquals(1, bob.next("UPDATE_MESSAGE_STATE").getJSONObject("Data").getInt("State"));

		// the left menu's "Messages" row shows the badge and opens the screen
		ListView menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class);
		TextView row = null;
		// Looks for the left menu item with id 33, the Messages row, whose text carries the unread
		// count; if none matches, row stays null and the check throws.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (menu.getAdapter().getItem(i) instanceof Item && ((Item) menu.getAdapter().getItem(i)).getId() == 33)
				row = (TextView) menu.getAdapter().getView(i, null, menu);
		assertEquals("Messages (1 unread)", row.getText().toString());
		row.performClick();
		AppHost.settle();
		MessagesLayout screen = ReflectionHelpers.getField(main, "messagesLayout");
		ListView conversations = AppHost.find(screen, ListView.class);
		Adapter list = conversations.getAdapter();
		// The conversation list has header views, so its first data row comes after them.
		int first = conversations.getHeaderViewsCount();
		assertEquals("Bob", ((Conversation) list.getItem(first)).getFriend().getNickName());

		list.getView(first, null, conversations).performClick();
		AppHost.settle();
		synchronized (Backend.LOCK) {
			// Opening the conversation changes the stored message's state in the backend to 2.
			assertEquals(2, Backend.messages.get(0).state);
		}
		View thread = ReflectionHelpers.getField(screen, "newMessageLayout");
		// The reply goes out through the thread view's own send button, and its input is emptied
		// afterwards.
		send(thread, R.id.tv_send_message, "hi Bob");
		assertEquals("hi Bob", bob.next("SEND_MESSAGE").getJSONObject("Data").getJSONObject("Message").getString("Message"));
		assertEquals("", AppHost.find(thread, EditText.class).getText().toString());
		screen.getMessages();   // a pull on the list: the whole thread comes back from the backend
		AppHost.settle();
		List<Message> both = ((NewMessagesLayout) thread).conversation.getMessages();
		assertEquals(2, both.size());
		// After the pull the thread holds both messages, each with a positive chat id, the one
		// sent from the app included.
		assertTrue(both.get(0).getChatId() > 0 && both.get(1).getChatId() > 0);

		// "Text to Bob" from the menu of Bob's channel
		main.onChannelClick(channel(bob.addChannel()));
		AlertDialog menuDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView items = AppHost.find(menuDialog.getWindow().getDecorView(), ListView.class);
		int text = -1;
		for (int i = 0; i < items.getCount(); i++)
			if ("Text to Bob".equals(items.getAdapter().getItem(i)))
				text = i;
		// If no row had the compose text, text stays -1 and the click is made at that position.
		items.performItemClick(null, text, text);
		compose("Bob", "see your channel");
		assertEquals("see your channel", bob.next("SEND_MESSAGE").getJSONObject("Data").getJSONObject("Message").getString("Message"));
	}

	@Test
	public void withoutLoginChatAndMessagesAskToLogIn() throws Exception {
		MainActivity main = AppHost.start();
		// No one logs in here: the peer creates its channel and chats, and the app plays it as a
		// guest.
		bob = new Peer("Bob", "bob@mail.example");
		bob.addChannel();
		bob.chat("hi all");
		play(main, channel(bob.stream));
		ChatsLayout chats = openChat(main);
		assertEquals(1, list(chats).getCount());
		send(chats, R.id.chats_layout_send, "hello");
		// As a guest, sending in the popup shows a login toast and nothing reaches the peer.
		assertEquals("Please login to broadcast message", ShadowToast.getTextOfLatestToast());
		assertNull(bob.frames.poll(300, TimeUnit.MILLISECONDS));
		main.homeLayout.dismissChatLayout();

		// The compose dialog still opens for a guest; the refusal comes only when its positive
		// button is pressed.
		main.onSendMessage(bob.user);
		compose("Bob", "hi");
		AppHost.settle();
		assertEquals("Please log in first.", ShadowToast.getTextOfLatestToast());
		assertNull(bob.frames.poll(300, TimeUnit.MILLISECONDS));
	}

	/** Frames without Data are dropped; a failed Result shows its Reason in the list. */
	@Test
	public void packetsWithoutDataAreDroppedAndFailedResultsShowTheirReason() throws Exception {
		MainActivity main = AppHost.start();
		registerAlice(main);
		// The static listener is the app's own socket handler; feeding it raw text skips the
		// network, so only the app's frame handling is tested.
		ServerManager socket = ReflectionHelpers.getStaticField(ServerManager.class, "listener");
		socket.onMessage("{\"Command\":\"SEND_MESSAGE_BROADCAST\",\"Time\":\"x\"}");
		assertEquals(0, (int) ReflectionHelpers.getStaticField(ChatsLayout.class, "messageNumber"));
		// The same command with Data raises the count to 1, since the chat popup is closed.
		socket.onMessage("{\"Command\":\"SEND_MESSAGE_BROADCAST\",\"Time\":\"x\",\"Data\":{\"Message\":\"m\",\"UserName\":\"Bob\",\"Time\":\"2024-01-01 00:00:00\"}}");
		assertEquals(1, (int) ReflectionHelpers.getStaticField(ChatsLayout.class, "messageNumber"));

		// a stream opened by its URL has no id: the backend refuses its chats
		main.onAddOneStreamClickListener();
		// The URL dialog's confirm leaves the opened stream as Channel.currentChannel, which play
		// then uses.
		AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
		AppHost.find(d.getWindow().getDecorView(), EditText.class).setText("http://media.example/any.m3u8");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		play(main, Channel.currentChannel);
		assertEquals("No stream", list(openChat(main)).getItem(0));
		main.homeLayout.dismissChatLayout();

		// the backend no longer knows the user: the messages list, fetched as it opens, is refused
		Backend.reset();
		// Handing onItemMenuClick an Item with id 33 acts like tapping the Messages row; the first
		// row after the headers holds the refusal text.
		main.onItemMenuClick(null, new Item(33, "Messages", 0));
		MessagesLayout screen = ReflectionHelpers.getField(main, "messagesLayout");
		AppHost.settle();
		ListView conversations = AppHost.find(screen, ListView.class);
		assertEquals("Please log in", conversations.getAdapter().getItem(conversations.getHeaderViewsCount()));
	}
}
