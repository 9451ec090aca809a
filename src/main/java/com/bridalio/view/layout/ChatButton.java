/*
 * A chat icon that swaps images when pressed and fills the whole view, with a message-count badge
 * centred along its top edge. The badge stays hidden until setMessageNumber() receives a positive
 * count, and setOnClick() attaches the click listener to the icon.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.view.control.MessageNumberView;

public class ChatButton extends RelativeLayout {
	ImageView ivChat;
	MessageNumberView messageNumberView;

	public ChatButton(Context context, int w, int h) {
		super(context);
		RelativeLayout.LayoutParams lp;

		ivChat = new ImageView(context);
		ivChat.setAdjustViewBounds(true);
		ivChat.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.ic_chat, R.drawable.ic_chat_press));
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		addView(ivChat,lp);

		// The badge is a square half the smaller side of the button, e.g. 120 x 80 gives 40 x 40.
		int heightNumber = ((w > h) ? h : w) / 2;
		messageNumberView = new MessageNumberView(context, heightNumber, heightNumber);
		messageNumberView.setBackgroundColor(0);
		lp = new RelativeLayout.LayoutParams(heightNumber,heightNumber);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(messageNumberView,lp);
		messageNumberView.setVisibility(View.GONE);
	}
	
	public void setMessageNumber(int number) {
		Log.i("SetNumber = " + number);
		// Zero or a negative count hides the badge, and only a positive count is passed on to it.
		if (number > 0) {
			messageNumberView.setVisibility(View.VISIBLE);
			messageNumberView.setMessageNumber(number);
		} else
			messageNumberView.setVisibility(View.GONE);
	}
	
	/**
	 * Set on the icon, which fills this layout through MATCH_PARENT, so taps anywhere on the
	 * button reach the listener.
	 */
	public void setOnClick(OnClickListener onclick) {
		ivChat.setOnClickListener(onclick);
	}
}
