/*
 * Builds a folder row in code, with a folder icon on the left, an arrow on the right, and between
 * them the folder name above a video count. Sizes scale with the width and height given. The two
 * texts are placed with RelativeLayout rules that refer to the fixed child ids, so those ids must
 * stay distinct within the row. update fills both texts from a Playlist.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Playlist;
import com.bridalio.player.R;

public class FolderRow extends RelativeLayout {

    final int ID_THUMB = 4;
    final int ID_FOLDER_NAME = 1;
    final int ID_ARROW = 3;
    TextView tvFolderName;
    TextView tvVideoNumber;
    
	public FolderRow(Context context, int width, int height) {
		super(context);

		// The side margin is a fortieth of the row width: 800 px gives 20 px.
		int margin = width / 40;
		
		ImageView ivThumb = new ImageView(context);
		ivThumb.setId(ID_THUMB);
		ivThumb.setImageResource(R.drawable.ic_folder_livestream);
		// The icon is as wide as the row is tall and four fifths as high: a height of 100 gives a
		// 100 by 80 icon.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(height, 4 * height / 5);
		lp.leftMargin = margin;
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		addView(ivThumb, lp);

		ImageView arrow = new ImageView(context);
		arrow.setAdjustViewBounds(true);
		arrow.setId(ID_ARROW);
		arrow.setImageResource(R.drawable.ic_arrow);
		// The arrow is a square half the row height, centred vertically against the right edge.
		lp = new RelativeLayout.LayoutParams(height / 2, height / 2);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		addView(arrow, lp);
		
		tvFolderName = new TextView(context);
		tvFolderName.setId(ID_FOLDER_NAME);
		tvFolderName.setTextColor(Color.WHITE);
		// Text size is in pixels, a third of the height with integer division: 100 gives 33 px.
		tvFolderName.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 3);
        tvFolderName.setSingleLine();
        tvFolderName.setGravity(Gravity.CENTER_VERTICAL);
        tvFolderName.setEllipsize(TextUtils.TruncateAt.END);
        // The name box is half the row height and spans from the icon to the arrow; with no
        // vertical rule it sits in the top half.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        lp.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
        lp.leftMargin = margin;
        lp.addRule(RelativeLayout.LEFT_OF, ID_ARROW);
		tvFolderName.setLayoutParams(lp);
		addView(tvFolderName);
		
		tvVideoNumber = new TextView(context);
        tvVideoNumber.setTextColor(0xFF84D6F4);
        tvVideoNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 4);
        tvVideoNumber.setSingleLine();
        tvVideoNumber.setGravity(Gravity.TOP);
        tvVideoNumber.setEllipsize(TextUtils.TruncateAt.END);
        
        // The count uses the lower half, below the name and between the same icon and arrow.
        lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, height / 2);
        lp.leftMargin = margin;
        lp.addRule(RelativeLayout.BELOW, ID_FOLDER_NAME);
        lp.addRule(RelativeLayout.LEFT_OF, ID_ARROW);
        lp.addRule(RelativeLayout.RIGHT_OF, ID_THUMB);
        tvVideoNumber.setLayoutParams(lp);
        addView(tvVideoNumber);
	}
	
	public void update(Playlist playlist){
		tvFolderName.setText(playlist.getName());
		// The count is the size of the playlist's channel list, so 3 channels read "3 Videos".
		tvVideoNumber.setText(playlist.getChannels().size() + " Videos");
	}
}
