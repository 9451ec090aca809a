/*
 * Builds a stream-information panel entirely in the constructor: a monospace summary of
 * resolution, bitrate, decoder and codecs, a row with a decoder-choice spinner, and an underlined
 * "More" link below it. The spinner lists only the decoding modes the device supports, starts on
 * the one matching Global.decodingType and reports a new choice to the MainActivity controller as
 * 0, 1 or 2. "More" joins the stream details with fields of Channel.currentChannel into a dialog
 * text, hiding the ScreenView's video info first. State is read from the static fields of Global,
 * Device and Channel.
 */
package com.bridalio.view.layout;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.internal.widget.TintSpinner;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Tools;
import com.bridalio.view.screen.ScreenView;

public class ChannelInformationLayout extends RelativeLayout{
	Context context = null;
	/**
	 * Receives decoding-type changes from the spinner; when it is null, selections change nothing.
	 */
	MainActivity controller;
	
	public ChannelInformationLayout(Context context, final int widthResolution, final int heightResolution, final int bitrate, final String videoCodec, final String audioCodec, MainActivity controller, final ScreenView screen) {
		super(context);
		this.context = context;
		this.controller = controller;

		// Ids for relative placement: the summary is 1, the "Decoder" label 2, and the decoding
		// row uses 3 directly so "More" can sit below it.
		int ID_CONTENT = 1;
		int ID_TEXT = 2;

		final TextView content = new TextView(context);
		RelativeLayout.LayoutParams lp;
		String resolution = widthResolution + " x " + heightResolution;
		String decoder;
		// Decoding type 0 shows "GPU"; any other value shows "Neon" when Device.cpuType is 0, else
		// "VFP".
		if (Global.decodingType == 0)
			decoder = "GPU";
		else {
			if (Device.cpuType == 0)
				decoder = "Neon";
			else
				decoder = "VFP";
		}
		// A final copy so the "More" click listener can capture the decoder label.
		final String fDecoder = decoder;
		String str = 	"Resolution  : " + resolution  + "\n" +
						"Bitrate     : " + bitrate + " Kbit/s\n" + 
						"Decoder     : " + decoder  + "\n" +
						"Video Codec : " + videoCodec  + "\n" +
						"Audio Codec : " + audioCodec;
		content.setText(str);
		content.setId(ID_CONTENT);
		content.setGravity(Gravity.CENTER_VERTICAL);
		content.setTextColor(Color.WHITE);
		content.setShadowLayer(DisplayUtils.dpToPixels(1), 0,0, Color.BLACK);			
		content.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtils.dpToPixels(13));
		content.setTypeface(Typeface.MONOSPACE);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(content,lp);
		
		RelativeLayout rlDecoding = new RelativeLayout(context);
		rlDecoding.setId(3);
		
		TextView tvDecoding = new TextView(context);
		tvDecoding.setId(ID_TEXT);
		tvDecoding.setGravity(Gravity.CENTER_VERTICAL);
		tvDecoding.setTextColor(Color.WHITE);
		tvDecoding.setShadowLayer(DisplayUtils.dpToPixels(1), 0,0, Color.BLACK);			
		tvDecoding.setTextSize(TypedValue.COMPLEX_UNIT_PX,DisplayUtils.dpToPixels(13));
		tvDecoding.setTypeface(Typeface.MONOSPACE);
		tvDecoding.setText(R.string.decoder);
		tvDecoding.setPadding(0, 0, DisplayUtils.dpToPixels(5), 0);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlDecoding.addView(tvDecoding, lp);
		
		final TintSpinner sDecoding = new TintSpinner(context);
		String[] list;
		// Entries follow device support: both capabilities give "H/W+", "H/W", "S/W"; hardware
		// decode alone gives "H/W+", "S/W"; OpenGL 2.0 alone gives "H/W", "S/W"; neither gives
		// only "S/W".
		if (Tools.isHardwareDecodeAvailable() && Tools.isOpenGL20Available(context)) {
			list = new String[3];
			list[0] = "H/W+";
			list[1] = "H/W";
			list[2] = "S/W";
		} else if (Tools.isHardwareDecodeAvailable()) {
			list = new String[2];
			list[0] = "H/W+";
			list[1] = "S/W";
		} else if (Tools.isOpenGL20Available(context)) {
			list = new String[2];
			list[0] = "H/W";
			list[1] = "S/W";
		} else {
			list = new String[1];
			list[0] = "S/W";
		}

		/* create an adapter to describe how the items are displayed, adapters are used in several places in android. There are multiple variations of this, but this is the basic variant. */
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, list);
		/* set the view for the Drop down list */
		adapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
		/* set the ArrayAdapter to the spinner */
		sDecoding.setAdapter(adapter);
		// Maps the chosen label to a decoding type ("H/W+" 0, "H/W" 1, "S/W" 2), the same values
		// tested against Global.decodingType below; a Spinner also reports its initial selection
		// once laid out, so the controller may receive the type already in use.
		sDecoding.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				String item = adapter.getItem(arg2);
				if (item.equals("H/W+")) {
					if (ChannelInformationLayout.this.controller != null)
						ChannelInformationLayout.this.controller.onSettingChangeDecodingType(0);
				} else if (item.equals("H/W")) {
					if (ChannelInformationLayout.this.controller != null)
						ChannelInformationLayout.this.controller.onSettingChangeDecodingType(1);
				} else if (item.equals("S/W")) {
					if (ChannelInformationLayout.this.controller != null)
						ChannelInformationLayout.this.controller.onSettingChangeDecodingType(2);
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		// Any decodingType other than 0 or 1 maps to "S/W"; getPosition gives -1 when that mode is
		// not offered, e.g. type 1 without OpenGL 2.0, and the spinner then stays on its first
		// entry.
		int selection;
		if (Global.decodingType == 0)
			selection = adapter.getPosition("H/W+");
		else if (Global.decodingType == 1)
			selection = adapter.getPosition("H/W");
		else
			selection = adapter.getPosition("S/W");
		if (selection != -1)
			sDecoding.setSelection(selection);
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF,ID_TEXT);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		rlDecoding.addView(sDecoding, lp);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The decoding row sits 5dp below the summary, and both are centred horizontally.
		lp.topMargin = DisplayUtils.dpToPixels(5);
		lp.addRule(RelativeLayout.BELOW,ID_CONTENT);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(rlDecoding, lp);
		
		final TextView bMore = new TextView(context);
		bMore.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(18));
		bMore.setTextColor(0xFF317DD4);
		bMore.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.ITALIC));
		SpannableString sStr = new SpannableString("More");
		// The underline covers the whole word so the text reads as a link.
		sStr.setSpan(new UnderlineSpan(), 0, sStr.length(), 0);
		bMore.setText(sStr);
		
		lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.BELOW,3);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		addView(bMore,lp);
		bMore.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// With no current channel the click does nothing; otherwise the link is set GONE,
				// and nothing in this class shows it again.
				if (Channel.currentChannel != null) {
					bMore.setVisibility(View.GONE);
					Channel channel = Channel.currentChannel;
					String sContent = " * Resolution : " + resolution + "\n" + 
									" * Bitrate : " + bitrate + " Kbit/s\n" + 
									" * Decoder : " + fDecoder  + "\n" +
									" * Video Codec : " + videoCodec  + "\n" +
									" * Audio Codec : " + audioCodec + "\n\n" +
									" * Name : " + channel.getName() + "\n" + 
									" * Stream Code : " + channel.getCode() + "\n" +
									" * Description : " + channel.getDescription() + "\n" + 
									" * Last Online : " + channel.getLastOnline() + "\n" + 
									" * Likes : " + channel.getLikeCount() + "\n" +
									" * Views : " + channel.getViewByAll() + "\n" + 
									" * Creator : " + channel.getUserName() + "\n" +
									" * Link :\n" + channel.getUrl();
					// The screen's video info is hidden before the dialog opens, and the channel
					// name is passed as the dialog's title argument.
					screen.hideVideoInfo();
					Dialog.showDialog(context, 2, sContent, channel.getName(), R.drawable.ic_launcher);
				}
			}
		});
	}
}
