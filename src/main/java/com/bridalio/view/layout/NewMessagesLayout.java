/*
 * Shows one conversation as a chat screen, with the friend's nickname, a message list and an input
 * footer inflated from R.layout.new_message. update loads a Conversation into the list adapter and
 * scrolls to the newest message. The send button builds a Message addressed to that conversation's
 * friend and hands it to MainActivity.sendMessage. As the user types, the send button is shown or
 * hidden and the footer grows or shrinks.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ListAdapter;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;

public class NewMessagesLayout extends RelativeLayout implements View.OnClickListener, TextWatcher {
	/**
	 * Set only by update. onClick reads the recipient from it, so update must run before the send
	 * button is pressed.
	 */
	public Conversation conversation;
	TextView tvBack, tvUserName, tvSend;
	ImageView ivFavChannel;
	ListView lvMessage;
	EditText etInput;
	MainActivity activity;
	ListAdapter adapterMessage;
	RelativeLayout rlFooter;
	
	public NewMessagesLayout(MainActivity activity, int width, int height) {
		super(activity);
		this.activity = activity;
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.new_message, this);
		tvBack = (TextView) findViewById(R.id.new_message_back);
		DisplayUtils.setTextColorListForView(tvBack, Color.WHITE, 0xFF84D6F4);
		// onClick has no branch for this view's id, so the back text does nothing until
		// setOnBackListener replaces this listener.
		tvBack.setOnClickListener(this);
		tvUserName = (TextView) findViewById(R.id.new_message_user_name);
		ivFavChannel = (ImageView) findViewById(R.id.messages_fav_channel);
		lvMessage = (ListView) findViewById(R.id.new_message_listview);
		etInput = (EditText) findViewById(R.id.et_message_input);
		rlFooter = (RelativeLayout) findViewById(R.id.rl_footer);
		etInput.addTextChangedListener(this);
		tvSend = (TextView)findViewById(R.id.tv_send_message);
		tvSend.setOnClickListener(this);
		// Starts hidden because the input starts empty; onTextChanged shows it once any text is
		// typed.
		tvSend.setVisibility(View.GONE);
		adapterMessage = new ListAdapter(activity, 10, null, width, height);
		lvMessage.setAdapter(adapterMessage);
	}

	public void update(Conversation conversaction) {
		this.conversation = conversaction;
		tvUserName.setText(conversaction.getFriend().getNickName());
		adapterMessage.setContents(conversaction.getMessages());
		adapterMessage.setEnableAnimation(true);
		// The server is notified only while something is unread. Marking everything watched
		// afterwards means a repeated update with the same conversation makes no second call.
		if (conversation.isMessageUnread()) {
			ServerManager.updateWatchedState(activity,
					conversation.getFriend());
			conversation.setWatchedAll();
		}
		adapterMessage.notifyDataSetChanged();
		// The count check keeps an empty conversation from calling setSelection(-1); otherwise the
		// list jumps to the last message.
		if (adapterMessage.getCount() > 0)
			lvMessage.setSelection(adapterMessage.getCount() - 1);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.tv_send_message) {
			String message = etInput.getText().toString();
			// A blank input yields a toast and nothing is sent; whitespace-only text counts as
			// non-empty.
			if (message.length() == 0) {
				Toast.show(activity, "Message Empty", 1);
			} else {
				Message mess = new Message();
				mess.setMessage(message);
				mess.setFrom(User.user);
				mess.setTo(conversation.getFriend());
				mess.setState(0);
				String timeToSend = Tools.getNow();
				mess.setTag(timeToSend);
				// The message is only handed to the activity; this layout does not append it to
				// its own list.
				activity.sendMessage(mess);
			}
		}
	}
	
	/**
	 * Replaces this layout as the back view's click listener.
	 */
	public void setOnBackListener(OnClickListener onClick) {
		tvBack.setOnClickListener(onClick);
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
		// Visibility is changed only when it differs, so typing a second character does not set it
		// again.
		if (s.length() == 0) {
			if (tvSend.getVisibility() == View.VISIBLE)
				tvSend.setVisibility(View.GONE);
		}
		else if (tvSend.getVisibility() != View.VISIBLE)
				tvSend.setVisibility(View.VISIBLE);
		// An input of two or more lines raises the footer to at least 60dp, and fewer lines lower
		// it to at most 45dp. Because of the comparisons, the layout params are written only when
		// the height is outside that bound.
		if (etInput.getLineCount() >= 2) {
			RelativeLayout.LayoutParams lp = (LayoutParams) rlFooter.getLayoutParams();
			if (lp.height < DisplayUtils.dpToPixels(60)) {
				lp.height = DisplayUtils.dpToPixels(60);
				rlFooter.setLayoutParams(lp);
			}
		} else {
			RelativeLayout.LayoutParams lp = (LayoutParams) rlFooter.getLayoutParams();
			if (lp.height > DisplayUtils.dpToPixels(45)) {
				lp.height = DisplayUtils.dpToPixels(45);
				rlFooter.setLayoutParams(lp);
			}
		}
	}
}
