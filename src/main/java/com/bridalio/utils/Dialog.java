package com.bridalio.utils;

import java.util.ArrayList;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridalio.Interface.IDialog;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Constants;
import com.bridalio.data.ProVersionInfo;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

/**
 * The app's numbered dialogs. showDialog builds the kind given by its type from the caller's data,
 * shows it and returns it, and the caller then attaches its callbacks. A button calls back with
 * the dialog's data, or with what the user typed or picked, and then the dialog closes.
 * Types: 0 exit, 2 info, 3 confirm, 4 error, 5 open a stream URL, 6 message from the server or a
 * push {title, text, button title, button link[, title image URL]}, 8 channel properties,
 * 10 list chooser (String[]), 11 first-run guide, 13 rename a channel, 14 promo code,
 * 15 pro version info, 16 terms of use, 17 upgrade prompt, 19 channel action menu
 * {Channel, Item...}, 20 login required to upgrade, 21 private message to a nickname.
 */
public class Dialog extends AlertDialog implements DialogInterface.OnClickListener,
		AdapterView.OnItemClickListener {

	private int type;
	private Object data;
	private MainActivity controller;
	private IDialog.setOnButtonClickListener onButtonClickListener;
	// the text field of the types that ask for text (5, 13, 14, 21)
	private EditText etInput;

	protected Dialog(Context context, int type, Object data) {
		super(context);
		this.type = type;
		this.data = data;
		// A dialog's view must be set before it is shown, so it is built here, before showDialog
		// calls show.
		build();
	}

	public static Dialog showDialog(Context context, int type, Object data) {
		Dialog dialog = new Dialog(context, type, data);
		// The caller attaches the controller and listener after this returns; clicks arrive
		// through the UI thread, so none comes in between.
		dialog.show();
		return dialog;
	}

	/**
	 * A message dialog (info or confirm) with the caller's title; an icon of -1 shows none.
	 */
	public static Dialog showDialog(Context context, int type, String message, String title, int icon) {
		// The message goes in as data; type should be a message type (2 or 3).
		Dialog dialog = new Dialog(context, type, message);
		dialog.setTitle(title);
		// 0 and -1 both leave the dialog without an icon.
		if (icon > 0) {
			dialog.setIcon(icon);
		}
		dialog.show();
		return dialog;
	}

	public void setController(MainActivity controller) {
		this.controller = controller;
	}

	public void setOnButtonClickListener(IDialog.setOnButtonClickListener listener) {
		this.onButtonClickListener = listener;
	}

	private void build() {
		Context context = getContext();
		switch (type) {
		case 0:
			setTitle(R.string.dialog_exit_title);
			setMessage(context.getString(R.string.dialog_exit_message));
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_exit), this);
			setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_more_apps), this);
			setButton(BUTTON_NEUTRAL, context.getString(android.R.string.cancel), this);
			break;
		case 3:
			// toText turns null data into no message, not the text "null".
			setMessage(toText(data));
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		case 4:
			setTitle(R.string.dialog_error);
			setMessage(toText(data));
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			break;
		case 5:
			setTitle(R.string.dialog_open_stream);
			// data is the text to start from; null leaves the field empty.
			addInput((String) data, R.string.dialog_enter_url, true);
			etInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_open), this);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		case 6: {
			// [0] title, [1] text, [2] button title, [3] link, [4] optional title image. onClick
			// reads [3], so at least four entries are needed.
			String[] message = (String[]) data;
			if (message[0] != null) {
				setTitle(message[0]);
			}
			LinearLayout content = new LinearLayout(context);
			content.setOrientation(LinearLayout.VERTICAL);
			// A four-entry array shows no image.
			if (message.length > 4 && message[4] != null) {
				ImageView ivTitle = new ImageView(context);
				ivTitle.setAdjustViewBounds(true);
				UrlImageViewHelper.setUrlDrawable(ivTitle, message[4]);
				content.addView(ivTitle);
			}
			TextView tvText = new TextView(context);
			int padding = padding();
			tvText.setPadding(padding, padding, padding, padding);
			tvText.setText(message[1]);
			content.addView(tvText);
			// A ScrollView lets long text fit on small screens.
			ScrollView scroll = new ScrollView(context);
			scroll.addView(content);
			setView(scroll);
			// A button title of the message opens its link; without one there is only a way out.
			if (message[2] != null) {
				setButton(BUTTON_POSITIVE, message[2], this);
				setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_close), this);
			} else {
				setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			}
			break;
		}
		case 8: {
			Channel channel = (Channel) data;
			setTitle(channel.getName());
			// Type 1 gets the local-properties text: name, duration and URL.
			if (channel.getType() == 1) {
				setMessage(context.getString(R.string.dialog_local_properties, channel.getName(),
						channel.getDurationStr(), channel.getUrl()));
			} else {
				// A broadcast channel has no stream URL of its own: viewers play it from the edge
				// server by its code.
				String link = channel.isbBroadcasting() ? channel.getPlaybackUrl(context) : channel.getUrl();
				setMessage(context.getString(R.string.dialog_channel_properties, channel.getName(),
						channel.getCode(), channel.getDescription(), channel.getUserName(),
						channel.getLikeCount(), channel.getViewByAll(), link));
			}
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			break;
		}
		case 10:
			setTitle(R.string.dialog_choose);
			// There is no positive button, so a pick answers through onItemClick.
			addList((String[]) data);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		case 11:
			setTitle(R.string.dialog_guide_title);
			setMessage(context.getString(R.string.dialog_guide_message));
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_quick_help), this);
			setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_close), this);
			break;
		case 13:
			setTitle(R.string.dialog_rename);
			addInput(((Channel) data).getName(), R.string.dialog_rename, true);
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		case 14:
			setTitle(R.string.dialog_promo_title);
			addInput(null, R.string.dialog_promo_hint, true);
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_upgrade), this);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		case 15: {
			ProVersionInfo info = (ProVersionInfo) data;
			setTitle(R.string.dialog_pro_title);
			setMessage(context.getString(R.string.dialog_pro_info, info.getExpiredDate(),
					info.getPurchaseDate(), info.getPurchaseMethod(), info.getPurchaseInfo(),
					info.getActiveDevice()));
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			break;
		}
		case 16: {
			setTitle(R.string.dialog_terms);
			WebView wvTerms = new WebView(context);
			wvTerms.loadUrl(Constants.PATH_TERM_AND_CONDITION);
			setView(wvTerms);
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			break;
		}
		case 17:
			setTitle(R.string.dialog_upgrade_title);
			setMessage(context.getString(R.string.dialog_upgrade_message));
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_upgrade), this);
			setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_later), this);
			break;
		case 19: {
			ArrayList<?> commands = (ArrayList<?>) data;
			// Element 0 is the Channel and the rest are Items, so titles[i - 1] belongs to
			// commands[i]; onItemClick undoes this with position + 1.
			setTitle(((Channel) commands.get(0)).getName());
			String[] titles = new String[commands.size() - 1];
			for (int i = 1; i < commands.size(); i++) {
				titles[i - 1] = ((Item) commands.get(i)).getmTitle();
			}
			addList(titles);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		}
		case 20:
			setTitle(R.string.dialog_upgrade_title);
			setMessage(toText(data));
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_continue), this);
			setButton(BUTTON_NEGATIVE, context.getString(R.string.dialog_login), this);
			break;
		case 21:
			// data is the nickname, formatted into the title.
			setTitle(context.getString(R.string.dialog_text_to, data));
			// A message may span several lines, unlike the other text fields.
			addInput(null, R.string.dialog_message_hint, false);
			setButton(BUTTON_POSITIVE, context.getString(R.string.dialog_send), this);
			setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), this);
			break;
		default: // 2 and any other message
			setMessage(toText(data));
			setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), this);
			break;
		}
	}

	// 16dp in pixels
	private int padding() {
		// e.g. density 2.0 gives 32 px; the result is truncated, so 1.33 gives 21.
		return (int) (16 * getContext().getResources().getDisplayMetrics().density);
	}

	private static String toText(Object data) {
		return data == null ? null : data.toString();
	}

	private void addInput(String text, int hint, boolean singleLine) {
		etInput = new EditText(getContext());
		etInput.setSingleLine(singleLine);
		etInput.setHint(hint);
		if (text != null) {
			etInput.setText(text);
			// Puts the cursor after the prefilled text.
			etInput.setSelection(text.length());
		}
		LinearLayout content = new LinearLayout(getContext());
		int padding = padding();
		// No bottom padding, because the buttons sit right below.
		content.setPadding(padding, padding, padding, 0);
		content.addView(etInput, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setView(content);
	}

	private void addList(String[] titles) {
		ListView lvItems = new ListView(getContext());
		lvItems.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_1, titles));
		lvItems.setOnItemClickListener(this);
		setView(lvItems);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Buttons without input answer with the dialog's own data.
		Object result = data;
		if (which == BUTTON_POSITIVE) {
			// Only the positive button reads the field; cancel on a rename answers with the
			// Channel itself.
			if (etInput != null) {
				result = etInput.getText().toString();
			}
			// The built-in actions run before the listener and also run when no listener is set.
			if (type == 5) {
				openStream((String) result);
			} else if (type == 6) {
				String link = ((String[]) data)[3];
				if (link != null && controller != null) {
					Tools.openWeb(controller, link);
				}
			} else if (type == 11 && controller != null) {
				controller.showQuickHelp();
			}
		}
		if (onButtonClickListener == null) {
			return;
		}
		if (which == BUTTON_POSITIVE) {
			onButtonClickListener.onClickPositiveBtn(this, result);
		} else if (which == BUTTON_NEGATIVE) {
			onButtonClickListener.onClickNegativeBtn(this, result);
		} else {
			// Any other button, which is the neutral one; only the exit dialog has it.
			onButtonClickListener.onClickNeutralBtn(this, result);
		}
	}

	/**
	 * Plays a typed URL as a new type 2 channel, as the right menu's open-stream page does, and
	 * keeps it as the next default (pref "45").
	 */
	private void openStream(String url) {
		// An empty URL only shows a warning. The dialog still closes and the listener still
		// receives "".
		if (url.equals("")) {
			Toast.show(getContext(), getContext().getString(R.string.dialog_empty_url), 0);
			return;
		}
		// Saved before the controller check, so the URL is kept even when nothing can play it.
		Tools.setSharedPreferences(getContext(), "45", url);
		if (controller != null) {
			Channel channel = new Channel();
			channel.setType(2);
			channel.setUrl(url);
			channel.setName("New Channel");
			controller.playWithChannel(channel);
		}
	}

	/**
	 * A picked row: the list chooser (10) answers with the chosen index in a list, the channel menu
	 * (19) hands its channel and the picked Item to the controller.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// A list has no button that closes the dialog, so a pick closes it here.
		dismiss();
		Object result;
		if (type == 19) {
			ArrayList<?> commands = (ArrayList<?>) data;
			// + 1 skips the Channel at index 0.
			Item item = (Item) commands.get(position + 1);
			if (controller != null) {
				controller.onChannelClickDone((Channel) commands.get(0), item);
			}
			result = item;
		} else {
			// The chosen index in a list, e.g. the first row gives [0].
			ArrayList<Integer> chosen = new ArrayList<Integer>();
			chosen.add(position);
			result = chosen;
		}
		if (onButtonClickListener != null) {
			// A pick always answers through the positive callback.
			onButtonClickListener.onClickPositiveBtn(this, result);
		}
	}
}
