/*
 * Inflates the message_inbox_row layout and shows a message's text above a status line built from
 * its time and delivery state.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Message;
import com.bridalio.player.R;
import com.bridalio.utils.Tools;

/**
 * Row layout of sent message.
 */
public class MessageSentRow extends RelativeLayout {
    TextView tvMessage;
    TextView tvTime;

    public MessageSentRow(Context context) {
        super(context);
        
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.message_inbox_row, this);
        
        tvMessage = (TextView) findViewById(R.id.inbox_message_content);
        tvTime = (TextView) findViewById(R.id.inbox_message_time);
    }

    public void update(Message message) {
        tvMessage.setText(message.getMessage());
        
        // The time comes first, then the state, e.g. a stored time with state 0 gives the
        // formatted time, a newline and "Pending..."; with no time only the status word shows, and
        // any nonzero state reads "Sent".
        String time = "";
        String time2 = message.getTime();
        if(time2 != null)
            time = Tools.formatTimezone(time2) + "\n";
        int state = message.getState();
        // state 0 means the message is still pending
        if(state == 0)
            time += "Pending...";
        else
            time += "Sent";
        tvTime.setText(time);
    }
}
