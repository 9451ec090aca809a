/*
 * Inflates the message_sent_row layout and fills it from a Message. update() sets the text, loads
 * the sender's avatar from its URL with the default avatar as placeholder, and shows the formatted
 * time. The constructor binds the three views that update() writes.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Message;
import com.bridalio.player.R;
import com.bridalio.utils.Tools;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;

/**
 * Row layout of inbox messages.
 */
public class MessageInboxRow extends RelativeLayout {
    ImageView ivAvatar;
    TextView tvMessage;
    TextView tvTime;

    public MessageInboxRow(Context context) {
        super(context);

        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_sent_row, this);

        ivAvatar = (ImageView) findViewById(R.id.sent_message_avatar);
        tvMessage = (TextView) findViewById(R.id.sent_message_content);
        tvTime = (TextView) findViewById(R.id.sent_message_time);
    }

    public void update(Message message) {
        tvMessage.setText(message.getMessage());

        // getFrom() must return a sender; a null avatar URL shows the default image directly
        // instead of loading.
        String url = message.getFrom().getAvatarUrl();
        if (url != null)
            UrlImageViewHelper.setUrlDrawable(ivAvatar, url,
                    R.drawable.ic_default_avatar);
        else
            ivAvatar.setImageResource(R.drawable.ic_default_avatar);

        String time = message.getTime();
        // A message without a time shows "--:--" in place of a formatted time.
        if(time != null)
            tvTime.setText(Tools.formatTimezone(time));
        else
            tvTime.setText("--:--");
    }
}
