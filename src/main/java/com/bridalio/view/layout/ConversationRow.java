/*
 * Renders one conversation entry from its friend and last message: the avatar, the nickname, the
 * formatted time and the message text, with a different nickname color when the conversation is
 * unread.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Conversation;
import com.bridalio.data.Message;
import com.bridalio.data.User;
import com.bridalio.player.R;
import com.bridalio.utils.Tools;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

public class ConversationRow extends RelativeLayout {

	TextView tvUserName;
	TextView tvTime;
	TextView tvContent;
	ImageView ivAvatar;

	public ConversationRow(Context context) {
		super(context);
		LayoutInflater infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		infalter.inflate(R.layout.conversaction_row, this);
		setBackgroundResource(R.drawable.bg_row);
		ivAvatar = (ImageView) findViewById(R.id.chat_row_avatar);
		tvUserName = (TextView) findViewById(R.id.chat_row_user_name);
		tvTime = (TextView) findViewById(R.id.chat_row_time);
		tvContent = (TextView) findViewById(R.id.chat_row_content);
	}

	public void update(Conversation conversaction) {
		User user = conversaction.getFriend();
		Message lastMessage = conversaction.getLastMessage();
		String url = user.getAvatarUrl();
		// A null or empty avatar URL uses the default image directly; otherwise the URL is loaded,
		// with the default as placeholder.
		if (url == null || url.length() == 0) {
			ivAvatar.setImageResource(R.drawable.ic_default_avatar);
		} else {
			UrlImageViewHelper.setUrlDrawable(ivAvatar, url,
					R.drawable.ic_default_avatar);
		}
		tvUserName.setText(user.getNickName());
		String time = lastMessage.getTime();
		// A last message with a null time shows "Pending" instead of a formatted time.
		if (time != null) {
			tvTime.setText(Tools.formatTimezone(time));
		} else {
			tvTime.setText("Pending");
		}
		tvContent.setText(lastMessage.getMessage());
		boolean unread = conversaction.isMessageUnread();
		// Unread conversations show the nickname in a tinted color; read ones show it in white.
		if (unread) {
			tvUserName.setTextColor(0xff84d6f4);
		} else {
			tvUserName.setTextColor(0xffffffff);
		}
	}
}
