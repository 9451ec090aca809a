/*
 * One chat message row, inflated from a layout resource in the constructor, which keeps references
 * to its four child views. update() fills the avatar, user name, time and message text from a Chat
 * and colours the name by owner. formatTimezone() reads the message time as New York wall-clock
 * time and returns it as hour and minute in the device's time zone.
 */
package com.bridalio.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Chat;
import com.bridalio.player.R;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ChatRow extends RelativeLayout {
	ImageView ivAvatar;
	TextView tvUserName;
	TextView tvTime;
	TextView tvContent;
	
	public ChatRow(Context context) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.chat_row_default, this);
		setBackgroundResource(R.drawable.bg_row);
		
		ivAvatar = (ImageView)findViewById(R.id.chat_row_avatar);
		tvUserName = (TextView)findViewById(R.id.chat_row_user_name);
		tvTime = (TextView)findViewById(R.id.chat_row_time);
		tvContent = (TextView)findViewById(R.id.chat_row_content);
	}
	
	public void update(Chat message) {
		String avatar = message.getAvatarUrl();
		// A null or empty avatar URL sets the default image directly; otherwise UrlImageViewHelper
		// loads the URL with the default drawable passed as its fallback.
		if (avatar == null || avatar.length() == 0)
			ivAvatar.setImageResource(R.drawable.ic_default_avatar);
		else
			UrlImageViewHelper.setUrlDrawable(ivAvatar, avatar, R.drawable.ic_default_avatar);

		tvUserName.setText(message.getUserName());
		tvTime.setText(formatTimezone(message.getTime()));
		tvContent.setText(message.getMessage());
		// An owner value of 1 gives the name a light blue colour; any other value keeps it white.
		if (message.getOwner() == 1)
			tvUserName.setTextColor(0xFF84D6F4);
		else
			tvUserName.setTextColor(Color.WHITE);
	}
	
	//input format: yyyy-MM-dd HH:mm:ss
    @SuppressLint("SimpleDateFormat")
	private String formatTimezone(String dateString) {
    	// A stamp of 14:30:00 in New York shows as 19:30 on a device set to UTC while New York is
    	// on standard time (UTC-5).
    	TimeZone deviceTimezone = TimeZone.getDefault();
    	TimeZone serverTimezone = TimeZone.getTimeZone("America/New_York");

        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        formatter.setTimeZone(serverTimezone);
        Date value = null;
    	try {
    		// Input that does not match the pattern prints the exception and leaves value null, so
    		// an empty string is returned.
    		value = formatter.parse(dateString);
        } catch (ParseException e) {
                e.printStackTrace();
        }
        if (value == null)
            return "";

    	// Only the 24-hour time is kept and the date is dropped, so messages from different days
    	// can show the same time.
    	SimpleDateFormat dateFormatter = new SimpleDateFormat("HH:mm");
    	dateFormatter.setTimeZone(deviceTimezone);
        return dateFormatter.format(value);
	}
}
