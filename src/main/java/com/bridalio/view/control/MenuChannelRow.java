/*
 * Builds a menu row in code: a thin translucent separator across the top, with a centred, shadowed
 * white caption below it, plus side padding and a row background. update shows an Item's title and
 * stores the Item as the view's tag, so whoever holds the view can read the Item back with getTag.
 * The COMMAND_ constants are public action codes numbered 0 to 16; nothing in this class reads
 * them.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;

public class MenuChannelRow extends RelativeLayout {
    
    /**
     * Each command has its own value, so a new one needs an unused number for codes to stay
     * distinct.
     */
    public static final int COMMAND_PLAY = 0;
    public static final int COMMAND_EDIT = 1;
    public static final int COMMAND_DELETE_LIVE_CHANNEL = 2;
    public static final int COMMAND_PREVIEW = 3;
    public static final int COMMAND_PREVIEW_ALL = 4;
    public static final int COMMAND_MOVE_UP = 5;
    public static final int COMMAND_MOVE_DOWN = 6;
    public static final int COMMAND_PROPERTIES = 7;
    public static final int COMMAND_RENAME = 8;
    public static final int COMMAND_DELETE_LOCAL_CHANNEL = 9;
    public static final int COMMAND_RECORD = 10;
    public static final int COMMAND_SCHEDULE = 11;
    public static final int COMMAND_DELETE_SCHEDULE_CHANNEL = 12;
    public static final int COMMAND_SEND_MESSAGE = 13;
    public static final int COMMAND_PLAY_VIA_CHROMECAST = 14;
    public static final int COMMAND_FOLLOW = 15;
    public static final int COMMAND_PLAY_VIA_DLNA = 16;

    Context context;
    Item item;
    TextView tvComment;
    int width;
    int height;
    
    public MenuChannelRow(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        addView();
    }
    
    private void addView() {
        View seperator = new View(context);
        seperator.setBackgroundColor(0x44FFFFFF);
        // The id lets the caption be placed BELOW the separator; it only needs to be unique among
        // this row's children.
        seperator.setId(1);
        // The separator is one dp tall and as wide as the row.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(1));
        addView(seperator, lp);
        
        tvComment = new TextView(context);
        tvComment.setTextColor(Color.WHITE);
        tvComment.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(15));
        tvComment.setGravity(Gravity.CENTER);
        tvComment.setShadowLayer(DisplayUtils.dpToPixels(1), 0.0f, 0.0f, 0xFF257897);
        // The caption is 40 dp tall, so the row is about 41 dp high whatever height was passed in.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, DisplayUtils.dpToPixels(40));
        lp.addRule(RelativeLayout.BELOW, 1);
        addView(tvComment, lp);
        int margin = DisplayUtils.dpToPixels(10);
        // 10 dp of padding on the left and right only; there is no vertical padding.
        setPadding(margin, 0, margin, 0);
        setBackgroundResource(R.drawable.bg_row);
    }
    
    public void update(Item item){
        tvComment.setText(item.getmTitle());
        setTag(item);
    }
}
