/*
 * Inflates a row layout for one channel, showing its name and initial, code and language, view
 * count, creator, last-online date and a favourite toggle. The constructor finds the child views
 * and attaches click listeners. update then fills them and keeps the channel, so onClick can pass
 * that channel and the flipper to the activity's likeChannel when either favourite icon is tapped.
 * The name turns green when the last-online date is recent.
 */
package com.bridalio.view.control;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.User;
import com.bridalio.player.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ChannelRow extends RelativeLayout implements View.OnClickListener {

  
    TextView tvThumb;
    MainActivity controller;
    Context context;
    TextView tvSongName;
    TextView tvLastOnline;
    TextView tvViewNumber;
    TextView tvCreator;
    TextView tvCode;
    Channel channel;

    ImageView ivAddFav;
    ImageView ivRemoveFav;
	ViewFlipper vfAddRemoveFav;
    ImageView ivLoading;
  
    public ChannelRow(Context context, MainActivity controller) {
        super(context);
        this.context = context;
        this.controller = controller;
        View.inflate(context, R.layout.stream_row, this);
        findView();
        initView();
       
    }

    private void findView() {
    	 tvThumb = (TextView) findViewById(R.id.tv_thumb);
    	vfAddRemoveFav = (ViewFlipper)  findViewById(R.id.vf_add_remove_fav);
    	ivAddFav =  (ImageView)  findViewById(R.id.iv_add_fav);
        ivRemoveFav =  (ImageView)  findViewById(R.id.iv_remove_fav);
        tvSongName = (TextView) findViewById(R.id.tv_name);
        tvCode = (TextView) findViewById(R.id.tv_code);
        tvViewNumber = (TextView)findViewById(R.id.tv_views);
        tvLastOnline = (TextView)findViewById(R.id.tv_online_date);
        tvCreator = (TextView) findViewById(R.id.tv_publisher);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
	}

	/**
	 * Static, so one default-locale formatter serves every row; it groups digits, for example
	 * 12345 becomes "12,345" in an English locale.
	 */
	static NumberFormat numberFormat = NumberFormat.getInstance();
   
	private void initView(){
		ivLoading.setOnClickListener(this);
		
		ivAddFav.setOnClickListener(this);
		ivRemoveFav.setOnClickListener(this);
	}
	
    public void update(Channel channel) {
    	
        // A null channel leaves the row and the stored channel exactly as they were.
        if (channel != null) {
            this.channel = channel;
            tvSongName.setText(channel.getName());
            tvViewNumber.setText(numberFormat.format(channel.getViewByAll()));
            // The thumb shows the upper-cased first letter, so a name of "bride" gives "B"; a null
            // or empty name blanks the thumb instead of failing in substring.
            String name = "";
            if(channel.getName() != null)
            	name = channel.getName();
            if(name.length() > 0)
                tvThumb.setText(name.substring(0,1).toUpperCase());
            else
                tvThumb.setText("");
            // Shows the code alone when there is no language, otherwise as "code - language".
            if(channel.getLanguage() == null )
                tvCode.setText(channel.getCode());
            else
            	tvCode.setText(channel.getCode() + " - " + channel.getLanguage());
            
            // On the user's own channel the creator is the current user's nickname, and the
            // flipper is made INVISIBLE, which hides the toggle but keeps its space in the layout.
            if(channel.isUserChannel()){
                tvCreator.setText(User.user.getNickName());
                vfAddRemoveFav.setVisibility(ViewFlipper.INVISIBLE);
            }else{
                tvCreator.setText("By " + channel.getUserName());
                vfAddRemoveFav.setVisibility(ViewFlipper.VISIBLE);
                // Child 0 is shown when the channel is not a favourite and child 1 when it is, so
                // the order of the flipper's children in the layout matters.
                vfAddRemoveFav.setDisplayedChild((!channel.isFavourite()) ? 0:1);
            }
            
            String lastDate = channel.getLastOnline();
            if(lastDate != null){
            	tvLastOnline.setText(channel.getLastOnline());
                try {
                    // The parsed date is midnight of that day in the default zone, and 48 hours is
                    // 172,800,000 ms. A channel last online yesterday is always within the limit
                    // and turns green; one from two days ago at 10:00 today is 58 hours old and
                    // turns white.
                    long currentDate = Calendar.getInstance().getTime().getTime();
                    long iLastDate = new SimpleDateFormat("yyyy-MM-dd").parse(lastDate).getTime();
                    if(currentDate - iLastDate > 48 * 60 * 60 * 1000){
                        tvSongName.setTextColor(Color.WHITE);
                    }else{
                    	tvSongName.setTextColor(Color.GREEN);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                
            }else{
            	// Without a date the text becomes "..." and the name colour is not changed.
            	tvLastOnline.setText("...");
            }
            
        }
        
    }

    @Override
    public void onClick(View v) {
        
        switch (v.getId()) {
      
        // Both favourite icons make the same call with the stored channel; clicks on the loading
        // icon fall through to the default case.
        case R.id.iv_add_fav:
        case R.id.iv_remove_fav:
            controller.likeChannel(channel, vfAddRemoveFav);
            break;
        default:
            break;
        }
        
    }
}
