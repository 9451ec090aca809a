/*
 * Builds a playlist row in code: a folder icon on the left, an arrow at the top right, the bold
 * name in the top half, and below it the channel count followed by the right-aligned creator.
 * Sizes scale with the width and height given, and children are placed by RelativeLayout rules on
 * fixed ids. The folder icon comes from the com.lib.cling R class, while the arrow comes from the
 * app's own. update fills the three texts and ignores a null playlist.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.cling.R;
import com.bridalio.data.Playlist;

public class PlaylistRow extends RelativeLayout {

    final int ID_THUMB = 1;
    final int ID_CHANNEL_NUMBER = 2;
    final int ID_PLAYLIST_NAME = 3;
    final int ID_ARROW = 4;
    TextView tvPlaylistName;
    TextView tvChannelNumber;
    TextView tvCreator;
    ImageView ivThumb;

    public PlaylistRow(Context context, int width, int height) {
        super(context);

        // The side margin is a fortieth of the width: 800 px gives 20 px.
        int margin = width / 40;

        ivThumb = new ImageView(context);
        ivThumb.setId(ID_THUMB);
        ivThumb.setImageResource(R.drawable.ic_folder);
        // The icon is as wide as the row is tall and four fifths as high: a height of 100 gives
        // 100 by 80.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, 4 * height / 5);
        lp.leftMargin = margin;
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        addView(ivThumb, lp);

        ImageView arrow = new ImageView(context);
		arrow.setAdjustViewBounds(true);
		arrow.setId(ID_ARROW);
		arrow.setImageResource(com.bridalio.player.R.drawable.ic_arrow);
		// The arrow has no vertical centring rule, so it takes the top-right half-height square
		// and never overlaps the lower line of text.
		lp = new RelativeLayout.LayoutParams(height / 2, height / 2);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrow, lp);
		
        tvPlaylistName = new TextView(context);
        tvPlaylistName.setTextColor(Color.WHITE);
        tvPlaylistName.setId(ID_PLAYLIST_NAME);
        // A float divisor keeps fractional pixel sizes: a height of 100 gives 25 px text.
        tvPlaylistName.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4.f);
        tvPlaylistName.setSingleLine();
        tvPlaylistName.setGravity(Gravity.CENTER_VERTICAL);
        tvPlaylistName.setEllipsize(TextUtils.TruncateAt.END);
        tvPlaylistName.setTypeface(Typeface.DEFAULT_BOLD);
        // The name spans the top half, between the icon and the arrow.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        lp.leftMargin = margin;
        lp.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
        lp.addRule(RelativeLayout.LEFT_OF, ID_ARROW);
        tvPlaylistName.setLayoutParams(lp);
        addView(tvPlaylistName);

        tvChannelNumber = new TextView(context);
        tvChannelNumber.setId(ID_CHANNEL_NUMBER);
        tvChannelNumber.setTextColor(0xFF84D6F4);
        // A height of 90 gives 20 px text, the same size as the creator.
        tvChannelNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4.5f);
        tvChannelNumber.setSingleLine();
        tvChannelNumber.setGravity(Gravity.CENTER_VERTICAL);
        tvChannelNumber.setEllipsize(TextUtils.TruncateAt.END);
        // The count wraps its content, so the creator can start immediately to its right.
        lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, height / 2);
        lp.addRule(RelativeLayout.BELOW, ID_PLAYLIST_NAME);
        lp.leftMargin = margin;
        lp.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
        tvChannelNumber.setLayoutParams(lp);
        addView(tvChannelNumber);

        tvCreator = new TextView(context);
        tvCreator.setTextColor(0xFFD3D3D3);
        tvCreator.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4.5f);
        tvCreator.setSingleLine();
        tvCreator.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
        tvCreator.setEllipsize(TextUtils.TruncateAt.END);
        // The creator fills the rest of the lower half and its text is pushed right, inset by the
        // margin. The arrow only covers the top half, so this line needs no LEFT_OF rule.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        lp.rightMargin = margin;
        lp.addRule(RelativeLayout.BELOW, ID_PLAYLIST_NAME);
        lp.addRule(RelativeLayout.RIGHT_OF, ID_CHANNEL_NUMBER);
        tvCreator.setLayoutParams(lp);
        addView(tvCreator);
    }

    public void update(Playlist playlist){
        if(playlist != null){
            tvPlaylistName.setText(playlist.getName());
            // A channel number of 12 reads "12 Channels".
            tvChannelNumber.setText(playlist.getChannelNumber() + " Channels");
            tvCreator.setText("By " + playlist.getUserName());
        }
    }
}
