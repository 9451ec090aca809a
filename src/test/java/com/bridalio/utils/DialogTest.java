/*
 * Shows the app's dialogs by numeric type on Robolectric activities and drives their buttons and
 * lists. Each test checks what reaches the button listener or the controller. Listener records the
 * last callback, and Host stands in for MainActivity so that playback and help calls are only
 * noted. click idles the main looper after each press so posted handlers run before the asserts,
 * while shown and input reach into the latest dialog's views.
 */
package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.bridalio.Interface.IDialog;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.menudrawer.Item;

@RunWith(RobolectricTestRunner.class)
public class DialogTest {

	/** Remembers the last button the dialog called back and its data. */
	static class Listener implements IDialog.setOnButtonClickListener {
		/**
		 * "positive", "negative" or "neutral", and null until a callback arrives.
		 */
		String button;
		Object data;

		public void onClickPositiveBtn(Dialog dialog, Object data) { button = "positive"; this.data = data; }

		public void onClickNegativeBtn(Dialog dialog, Object data) { button = "negative"; this.data = data; }

		public void onClickNeutralBtn(Dialog dialog, Object data) { button = "neutral"; this.data = data; }
	}

	/** The activity as a controller, noting the calls that would start playback or a screen. */
	public static class Host extends MainActivity {
		/**
		 * Set here instead of starting playback, so dialogs can be tested without a player.
		 */
		Channel played;
		boolean quickHelpShown;

		@Override
		public void playWithChannel(Channel channel) { played = channel; }

		@Override
		public void showQuickHelp() { quickHelpShown = true; }
	}

	private static Listener listen(Dialog dialog) {
		Listener listener = new Listener();
		dialog.setOnButtonClickListener(listener);
		return listener;
	}

	private static void click(Dialog dialog, int which) {
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The cast works only as long as Dialog extends AlertDialog.
	 */
	private static Dialog shown() {
		return (Dialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * In the text dialogs the EditText is the first child of the custom view.
	 */
	private static EditText input(Dialog dialog) {
		return (EditText) ((ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
	}

	private static Activity activity() {
		return Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void messageDialogsShowTheirTextAndGiveEachButtonTheirData() {
		Activity activity = activity();
		// Type 0 with the activity as data: the negative button hands that same activity back and
		// closes the dialog.
		Dialog exit = Dialog.showDialog(activity, 0, activity);
		Listener listener = listen(exit);
		click(exit, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("negative", listener.button);
		assertEquals(activity, listener.data);
		assertEquals(false, exit.isShowing());

		// Type 3 takes a message, a title and -1; its positive button answers with the message.
		Dialog confirm = Dialog.showDialog(activity, 3, "Trial period has expired", "Cast", -1);
		assertEquals("Trial period has expired", shadowOf(shown()).getMessage().toString());
		assertEquals("Cast", shadowOf(shown()).getTitle().toString());
		listener = listen(confirm);
		click(confirm, AlertDialog.BUTTON_POSITIVE);
		assertEquals("positive", listener.button);
		assertEquals("Trial period has expired", listener.data);
	}

	@Test
	public void textDialogsAnswerWithTheTypedText() {
		Activity activity = activity();
		Channel channel = new Channel();
		channel.setName("holiday");
		// Type 13 fills the field with the channel's name and answers with whatever the field
		// holds when clicked.
		Dialog rename = Dialog.showDialog(activity, 13, channel);
		assertEquals("holiday", input(rename).getText().toString());
		input(rename).setText("summer");
		Listener listener = listen(rename);
		click(rename, AlertDialog.BUTTON_POSITIVE);
		assertEquals("summer", listener.data);

		// an empty message goes back as it is: the caller checks it
		Dialog compose = Dialog.showDialog(activity, 21, "anna");
		// Type 21 builds its title from the name it is given.
		assertEquals("Text to anna", shadowOf(compose).getTitle().toString());
		listener = listen(compose);
		click(compose, AlertDialog.BUTTON_POSITIVE);
		assertEquals("", listener.data);
	}

	@Test
	public void listChooserAnswersWithTheChosenIndex() {
		// Type 10 lists the strings. A row click answers with a list holding the chosen index and
		// closes the dialog.
		Dialog chooser = Dialog.showDialog(activity(), 10, new String[] { "Add a new stream", "news" });
		Listener listener = listen(chooser);
		ListView list = (ListView) shadowOf(chooser).getView();
		list.performItemClick(null, 1, 1);
		assertEquals(Arrays.asList(1), listener.data);
		assertEquals(false, chooser.isShowing());
	}

	@Test
	public void channelMenuHandsThePickedItemToTheController() {
		// get() without setup() leaves MainActivity's lifecycle unrun, so only the overridden
		// methods and the calls the dialog makes matter.
		Host host = Robolectric.buildActivity(Host.class).get();
		Channel channel = new Channel();
		channel.setName("harbour");
		channel.setCode("123456");
		ArrayList<Object> commands = new ArrayList<Object>();
		commands.add(channel);
		commands.add(new Item(0, "Play", -1));
		commands.add(new Item(7, "Properties", -1));
		// In type 19 the channel is the first element and the Items form the rows, so position 1
		// is Properties with id 7.
		Dialog menu = Dialog.showDialog(host, 19, commands);
		menu.setController(host);
		((ListView) shadowOf(menu).getView()).performItemClick(null, 1, 1);

		// Properties (7) opens the channel's properties
		assertEquals("harbour", shadowOf(shown()).getTitle().toString());
		// The properties dialog opened through the controller has the channel name as its title
		// and the code in its message.
		assertEquals(true, shadowOf(shown()).getMessage().toString().contains("123456"));
	}

	@Test
	public void guideAndServerMessageButtonsActThroughTheController() {
		Host host = Robolectric.buildActivity(Host.class).get();
		// Type 11's positive button asks the controller for quick help.
		Dialog guide = Dialog.showDialog(host, 11, null);
		guide.setController(host);
		click(guide, AlertDialog.BUTTON_POSITIVE);
		assertEquals(true, host.quickHelpShown);

		Dialog message = Dialog.showDialog(host, 6,
				new String[] { "News", "A new feature", "See it", "http://vendor.example/news" });
		message.setController(host);
		// In type 6 the array gives a title, a message, a button label and a link. The positive
		// button carries the third entry and opens the fourth.
		assertEquals("See it", message.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		click(message, AlertDialog.BUTTON_POSITIVE);
		assertEquals("http://vendor.example/news",
				shadowOf(host).getNextStartedActivity().getDataString());
	}
}
