/*
 * Shows a help screen: a header sized like RegisterLayout's, with menu and favourite-channel
 * buttons around a centred title, above a WebView that loads Constants.PATH_HELP into the rest of
 * the view. The constructor stores its arguments and calls addView once to build everything.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.data.Constants;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Utils;

@SuppressWarnings("ResourceType")
public class UserGuideLayout extends RelativeLayout {
    int width;
    int height;
    Context context;
    public UserGuideLayout(Context context, int width, int height) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        // Must follow the assignments, because addView reads context for each child view.
        addView();
    }

    private void addView(){
        // Ids only need to be distinct among siblings; ID_TITLE is the anchor the WebView's BELOW
        // rule refers to.
        final int ID_TITLE = 1;
        final int ID_MENU_BTN = 2;
        final int ID_FAV_CHANNEL = 3;

        Resources resources = getResources();
        int padding = DisplayUtils.dpToPixels(10);
        int heightTitle = (int) resources.getDimension(R.dimen.height_title_port);
        // Scaled to 5/6 as in the register screen: 60px becomes 50px, giving 30px square icons.
        heightTitle = heightTitle * 5 / 6;
        RelativeLayout rlTitle = new RelativeLayout(context);
        rlTitle.setId(ID_TITLE);
        rlTitle.setBackgroundResource(R.drawable.bg_header_port);
        rlTitle.setPadding(padding, 0, padding, DisplayUtils.dpToPixels(2));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, heightTitle);
        addView(rlTitle, lp);

        ImageView ivMenu = new ImageView(context);
        ivMenu.setAdjustViewBounds(true);
        ivMenu.setId(ID_MENU_BTN);
        ivMenu.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_menu, R.drawable.btn_menu_active));
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                heightTitle * 3 / 5, heightTitle * 3 / 5);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(ivMenu, lp1);
        // Both header buttons forward to the shared Global.onTitleClick handler, passing the
        // clicked view and null.
        ivMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Global.onTitleClick.OnClickLeftMenu(arg0, null);
            }
        });

        ImageView ivFavChannel = new ImageView(context);
        ivFavChannel.setAdjustViewBounds(true);
        ivFavChannel.setId(ID_FAV_CHANNEL);
        ivFavChannel.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_fav_channel, R.drawable.btn_fav_channel_active));
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(
                heightTitle * 3 / 5, heightTitle * 3 / 5);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(ivFavChannel, lp2);
        ivFavChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.onTitleClick.OnClickRightMenu(v, null);
            }
        });

        String title = "User Guide";
        TextView name = Utils.getTextViewTitle(context, title, heightTitle / 1.8f);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlTitle.addView(name, lp3);

        WebView wvHelp = new WebView(context);
        wvHelp.setBackgroundColor(Color.WHITE);
        WebSettings setting = wvHelp.getSettings();
        // JavaScript and automatic image loading are switched on for the help page, and utf-8 is
        // the default text encoding used when the page declares none.
        setting.setJavaScriptEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        setting.setDefaultTextEncodingName("utf-8");
        wvHelp.loadUrl(Constants.PATH_HELP);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placed below the header and matching the parent, so the page fills all the remaining
        // space.
        lp4.addRule(RelativeLayout.BELOW, ID_TITLE);
        addView(wvHelp, lp4);
    }
}
