/*
 * Builds and tracks popup windows for the player. The constructor stores its arguments and builds
 * a view tree chosen by the type constant: a channel form, an item list, an about page, a guide
 * image or broadcast help text. It then wraps that tree in a PopupWindow. Static factories create
 * a popup, optionally show it at a position or below an anchor, and append it to the shared
 * allPopup list. One dismiss listener notifies the callback, unbinds the layout's drawables and
 * drops the popup from allPopup. The channel form reports to the MainActivity controller, which
 * must be set before the user confirms.
 */
package com.bridalio.utils;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bridalio.Interface.IDialog;
import com.bridalio.Interface.IListAdapter;
import com.bridalio.Interface.IPopup;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.data.KVItem;
import com.bridalio.player.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.TreeSet;

public class Popup {
    
    /**
     * Created at the end of construction and set to null by dismissPopup. After a dismiss, callers
     * that touch it must check for null. The factories rely on it being non-null right after the
     * constructor returns.
     */
    public PopupWindow popupWindow;
    /**
     * Pixel size passed straight to the PopupWindow. The user guide also derives its scroll
     * content size from height.
     */
    int width;
    int height;
    
    //Data
    Context context;
    /**
     * One of the TYPE_ constants. It selects the branch addView builds and is the value the static
     * dismissPopup(int) matches against.
     */
    int type;
    /**
     * Per-type input: a String url or a Channel for the form types, adapter data for the list
     * types, and a Channel for the broadcast help. The about and guide branches never read it.
     */
    Object param;
    /**
     * Root view handed to the PopupWindow and later passed to DisplayUtils.unbindDrawables when
     * the window is dismissed.
     */
    RelativeLayout layout;
    /**
     * Animation resource for the window. The value -1 keeps the PopupWindow default.
     */
    int animationStyle;
    /**
     * Passed to the PopupWindow. The form types need a focusable window so their EditText fields
     * can take keyboard input.
     */
    boolean focusable;
    
    /**
     * Each type constant selects one branch in addView.
     */
    public static final int TYPE_SAVE_CHANNEL = 0;
    public static final int TYPE_UPDATE_CHANNEL = 1;
    public static final int TYPE_MORE_BTN = 2;
    public static final int TYPE_SHARE_BTN = 3;
    public static final int TYPE_ABOUT = 4;
    public static final int TYPE_USER_GUIDE = 5;
    public static final int TYPE_CREATE_BROADCAST = 6;
    public static final int TYPE_HELP_BROADCAST = 7;
    
    //Callback
    Object delegate;
    /**
     * Receives addChannel and updateChannel calls from the form. While it is null, a valid form
     * submit neither saves nor reports anything.
     */
    MainActivity controller;
    IPopup.setOnButtonClickListener onBtnClick;
    /**
     * Called from the window's dismiss handler with this popup, its type and a null param.
     */
    IPopup.setOnDismissListener onDismissListener;
    Object objReturn;
    
    public void setOnDismissListener(IPopup.setOnDismissListener handler){
        onDismissListener = handler;
    }
    
    public void setOnButtonClickListener(IPopup.setOnButtonClickListener onClick){
        onBtnClick = onClick;
    }
    
    public void setDelegate(Object delegate){
        this.delegate = delegate;
    }
    
    public void setController(MainActivity controller){
        this.controller = controller;
    }
    
    /**
     * Stores every argument before calling addView, because addView reads them all. The window
     * exists once this returns but is not yet shown.
     */
    public Popup(Context context, int type, int width, int height, Object param,
            boolean focusable, int animationStyle){
        this.width = width;
        this.height = height;
        this.context = context;
        this.type = type;
        this.param = param;
        this.focusable = focusable;
        this.animationStyle = animationStyle;
        addView();
    }
    
    /**
     * Builds layout for the current type. Whatever branch ran, it then creates the PopupWindow and
     * wires its dismiss handling.
     */
    private void addView(){
        // The save, update and create-broadcast types share one form. Only the title, the button
        // text, the url field state and the final addChannel or updateChannel call differ between
        // them.
        if((this.type == TYPE_SAVE_CHANNEL) || (this.type == TYPE_UPDATE_CHANNEL) || (this.type == TYPE_CREATE_BROADCAST)){
            // These ids exist so that RelativeLayout rules can place the form's views relative to
            // one another inside rlLayout.
            int ID_CHANNEL_NAME = 1;
            int ID_CHANNEL_DES = 2;
            int ID_CHANNEL_URL = 3;
            int ID_TITLE = 4;
            int ID_OK_BUTTON = 5;
            int ID_CHECK_BOX = 7;
            int ID_LANGUAGE = 8;
            
            // Prefill values. A String param gives only the url and a Channel gives every field.
            // Anything else leaves them null, so the hints show and the language falls back to
            // English.
            String sName = null, sDes = null, sUrl = null, sLang = null;
            int sPrivacy = 0;
            
            if(this.param instanceof String){
                sUrl = (String)param;
            }else if(this.param instanceof Channel){
                Channel channel = (Channel)this.param;
                sUrl = channel.getUrl();
                sName = channel.getName();
                sDes = channel.getDescription();
                sLang = channel.getLanguage();
                sPrivacy = channel.getPrivacy();
            }
            
            // layout is the outer root. rlLayout holds the form and goes into a ScrollView that is
            // added to layout at the end of this branch.
            this.layout = new RelativeLayout(this.context);
            RelativeLayout rlLayout = new RelativeLayout(this.context);
            rlLayout.setBackgroundResource(R.drawable.bg_actionsheet);
            int padding = DisplayUtils.dpToPixels(10);
            rlLayout.setPadding(padding, padding, padding, padding);
            
            //Title
            TextView title = new TextView(this.context);
            title.setSingleLine();
            title.setId(ID_TITLE);
            title.setEllipsize(TruncateAt.END);
            title.setTextSize(20);
            title.setTypeface(DisplayUtils.createFont(this.context, "roboto_regular.ttf"));
            title.setTextColor(0xffffffff);
            title.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0, 0xff000000);
            if(this.type == TYPE_SAVE_CHANNEL){
                title.setText("Save Channel");
            }else if(this.type == TYPE_UPDATE_CHANNEL){
                title.setText("Update Channel");
            }else{
                title.setText("Create A Stream For Broadcast");
            }
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rlLayout.addView(title, lp);
            
            //name
            int height_edit_text = (int)this.context.getResources().getDimension(R.dimen.height_edit_text_save_channel);
            int smallSize = Device.getSmallWidthHeight() * 3 / 4;
            EditText etChannelName = new EditText(this.context);
            etChannelName.setGravity(Gravity.CENTER_VERTICAL);
            etChannelName.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etChannelName.setId(ID_CHANNEL_NAME);
            etChannelName.setSingleLine();
            etChannelName.setTextColor(Color.WHITE);
            etChannelName.setHint("Name");
            if(sName != null){
                etChannelName.setText(sName);
                // Places the cursor after a prefilled name, so typing appends to it.
                etChannelName.setSelection(sName.length());
            }
            etChannelName.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etChannelName.setBackgroundResource(R.drawable.bg_edit_text_dark);
            DisplayUtils.setTextSizeForView(etChannelName, (int)(height_edit_text / 2.2f));
            DisplayUtils.setSoftKeyboardForView(this.context, etChannelName, false);
            // The rows stack in a chain: name below the title, description below the name, url
            // below the description, then the language label and its value below the url.
            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, height_edit_text);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp1.addRule(RelativeLayout.BELOW, ID_TITLE);
            lp1.topMargin = height_edit_text / 2;
            rlLayout.addView(etChannelName, lp1);
            
            //des
            EditText etChannelDes = new EditText(this.context);
            etChannelDes.setGravity(Gravity.CENTER_VERTICAL);
            etChannelDes.setImeOptions(EditorInfo.IME_ACTION_NEXT);
            etChannelDes.setId(ID_CHANNEL_DES);
            etChannelDes.setSingleLine();
            etChannelDes.setTextColor(Color.WHITE);
            etChannelDes.setHint("Description");
            if(sDes != null && sDes.length() != 0){
                etChannelDes.setText(sDes);
            }
            etChannelDes.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etChannelDes.setBackgroundResource(R.drawable.bg_edit_text_dark);
            DisplayUtils.setTextSizeForView(etChannelDes, (int)(height_edit_text / 2.2f));
            DisplayUtils.setSoftKeyboardForView(this.context, etChannelDes, false);
            LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, height_edit_text);
            lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp2.addRule(RelativeLayout.BELOW, ID_CHANNEL_NAME);
            lp2.topMargin = height_edit_text / 2;
            rlLayout.addView(etChannelDes, lp2);
            
            //url
            EditText etChannelUrl = new EditText(this.context);
            etChannelUrl.setHint("Link");
            if(sUrl != null){
                etChannelUrl.setText(sUrl);
            }
            etChannelUrl.setGravity(Gravity.CENTER_VERTICAL);
            etChannelUrl.setImeOptions(EditorInfo.IME_ACTION_DONE);
            etChannelUrl.setId(ID_CHANNEL_URL);
            etChannelUrl.setSingleLine();
            etChannelUrl.setTextColor(Color.WHITE);
            if(sUrl != null){
                etChannelUrl.setText(sUrl);
            }
            etChannelUrl.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            etChannelUrl.setBackgroundResource(R.drawable.bg_edit_text_dark);
            DisplayUtils.setTextSizeForView(etChannelUrl, (int)(height_edit_text / 2.2f));
            DisplayUtils.setSoftKeyboardForView(this.context, etChannelUrl, false);
            // Broadcast creation disables the url field and fills it with placeholder text, which
            // also keeps onSaveClick's non-empty url check passing. An update of a channel that is
            // broadcasting locks its url.
            if(this.type == TYPE_CREATE_BROADCAST){
                etChannelUrl.setEnabled(false);
                etChannelUrl.setText("Broadcast url will generate automatically");
            }else if((this.type == TYPE_UPDATE_CHANNEL) && (this.param instanceof Channel)){
                Channel channel = (Channel)this.param;
                if(channel.isbBroadcasting()){
                    etChannelUrl.setEnabled(false);
                }
            }
            LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, height_edit_text);
            lp3.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp3.addRule(RelativeLayout.BELOW, ID_CHANNEL_DES);
            lp3.topMargin = height_edit_text / 2;
            rlLayout.addView(etChannelUrl, lp3);
            
            //Language
            TextView tvLanguage = new TextView(this.context);
            tvLanguage.setText("Language: ");
            tvLanguage.setTextColor(Color.WHITE);
            tvLanguage.setTextSize(TypedValue.COMPLEX_UNIT_PX ,DisplayUtils.dpToPixels(16));
            tvLanguage.setId(ID_LANGUAGE);
            tvLanguage.setPadding(0, padding / 2, 0, padding / 2);
            LayoutParams lp4 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp4.addRule(RelativeLayout.BELOW, ID_CHANNEL_URL);
            lp4.topMargin = height_edit_text / 4;
            rlLayout.addView(tvLanguage, lp4);
            
            final TextView sLanguage = new TextView(this.context);
            // Falls back to English when the channel has no language or no Channel was given.
            if(sLang == null){
                sLang = "English";
            }
            sLanguage.setText(sLang);
            sLanguage.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(16));
            sLanguage.setTextColor(Color.WHITE);
            sLanguage.setSingleLine();
            sLanguage.setEllipsize(TruncateAt.END);
            sLanguage.setBackgroundResource(R.drawable.bg_white_transparent_button);
            sLanguage.setPadding(padding, padding / 2, padding, padding / 2);
            LayoutParams lp5 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp5.topMargin = height_edit_text / 4;
            lp5.addRule(RelativeLayout.RIGHT_OF, ID_LANGUAGE);
            lp5.addRule(RelativeLayout.BELOW, ID_CHANNEL_URL);
            rlLayout.addView(sLanguage, lp5);
            
            // The keys from getContryCode become the choice list. Passing them through a TreeSet
            // sorts them alphabetically, and since map keys are unique, none are dropped.
            final HashMap<String, String> items = Utils.getContryCode(this.context);
            ArrayList<String> keys = new ArrayList<String>(new TreeSet<String>(items.keySet()));
            // Position of the starting language in the sorted list, or -1 when it is not a key, in
            // which case the picker opens with nothing checked. It is computed once, so after
            // another pick the dialog still marks the starting language.
            final int index = keys.indexOf(sLang);
            final ArrayList<String> keys1 = keys;
            // Tapping the language value opens a single-choice AlertDialog. A pick writes the
            // chosen key into this TextView, and onSaveClick later reads it as the channel
            // language.
            sLanguage.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    Builder builder = new Builder(context);
                    builder.setTitle("Select Language");
                    DialogInterface.OnClickListener handler = new DialogInterface.OnClickListener() {
                        
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            sLanguage.setText(keys1.get(which));
                            dialog.dismiss();
                        }
                    };
                    builder.setSingleChoiceItems(keys.toArray(new String[1]), index, handler);
                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            });
            
            
            //Privacy
            CheckBox cbPublic = new CheckBox(this.context);
            cbPublic.setText(R.string.public_with_the_community);
            cbPublic.setChecked(sPrivacy == 0);
            cbPublic.setId(ID_CHECK_BOX);
            LayoutParams lp6 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp6.topMargin = height_edit_text / 4;
            lp6.addRule(RelativeLayout.BELOW, ID_LANGUAGE);
            rlLayout.addView(cbPublic, lp6);
            
            // Label follows the form type; the create-broadcast type gets "Create".
            Button ok = new Button(this.context);
            if(this.type == TYPE_SAVE_CHANNEL){
                ok.setText(R.string.save);
            }else if(this.type == TYPE_UPDATE_CHANNEL){
                ok.setText(R.string.update);
            }else{
                ok.setText("Create");
            }
            ok.setId(ID_OK_BUTTON);
            ok.setTextColor(Color.WHITE);
            ok.setTextSize(15);
            LayoutParams lp7 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            lp7.addRule(RelativeLayout.BELOW, ID_CHECK_BOX);
            lp7.topMargin = height_edit_text / 2;
            rlLayout.addView(ok, lp7);
            // Shared by the button and the url field's editor action. It reads every field at
            // click time, requires a non-empty name and url, then branches on type.
            final OnClickListener onSaveClick = new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String name = etChannelName.getText().toString();
                    String des = etChannelDes.getText().toString();
                    String url = etChannelUrl.getText().toString();
                    int privacy;
                    // A checked box maps to privacy 0 and an unchecked one to 1. The box starts
                    // as the edited channel's privacy, else checked.
                    if(cbPublic.isChecked()){
                        privacy = 0;
                    }else{
                        privacy = 1;
                    }
                    // Only exactly empty strings fail this check, so a name of spaces passes. A
                    // failure shows the empty-name-or-url toast and nothing else.
                    if(!name.equals("") && !url.equals("")){
                        if(controller != null){
                            if(type == TYPE_SAVE_CHANNEL){
                                // Saving under a name that matches an existing user channel asks
                                // first. The positive button overwrites that channel's url,
                                // description, privacy and language while keeping its name. The
                                // negative button still adds a new channel with the same name.
                                final Channel existingChannel = Channel.getUserChannelWithName(name);
                                if(existingChannel != null){
                                    final Dialog dialog = Dialog.showDialog(context, 3, context.getString(R.string.txt_user_channel_exist));
                                    // Copied to a final local so the anonymous dialog listener can
                                    // capture it, since privacy is assigned in two branches.
                                    final int privacyValue = privacy;
                                    dialog.setOnButtonClickListener(new IDialog.setOnButtonClickListener() {
                                        
                                        @Override
                                        public void onClickPositiveBtn(Dialog dialog, Object param) {
                                            existingChannel.setUrl(url);
                                            existingChannel.setDescription(des);
                                            existingChannel.setPrivacy(privacyValue);
                                            existingChannel.setLanguage(sLanguage.getText().toString());
                                            controller.updateChannel(existingChannel);
                                        }
                                        
                                        @Override
                                        public void onClickNeutralBtn(Dialog dialog, Object param) {
                                        }
                                        
                                        @Override
                                        public void onClickNegativeBtn(Dialog dialog, Object param) {
                                            controller.addChannel(name, des, url, privacyValue, 0, sLanguage.getText().toString());
                                        }
                                    });
                                }else{
                                    // No name clash, so the channel is added directly. The 0
                                    // passed here is the same argument that broadcast creation
                                    // sets to 1.
                                    controller.addChannel(name, des, url, privacy, 0, sLanguage.getText().toString());
                                }
                            }else if(type == TYPE_UPDATE_CHANNEL){
                                // Edits the Channel passed as param in place, so param must be a
                                // Channel for this type. The edited object is then handed to
                                // updateChannel.
                                Channel channel = (Channel)param;
                                channel.setName(name);
                                channel.setDescription(des);
                                channel.setPrivacy(privacy);
                                channel.setUrl(url);
                                channel.setLanguage(sLanguage.getText().toString());
                                controller.updateChannel(channel);
                            }else if(type == TYPE_CREATE_BROADCAST){
                                // Same call as a plain save, but with 1 in place of 0, and the url
                                // is whatever text the disabled field holds.
                                controller.addChannel(name, des, url, privacy, 1, sLanguage.getText().toString());
                            }
                        }
                    }else{
                        Toast.show(context, R.string.error_empty_name_or_url, 0);
                    }
                }
            };
            ok.setOnClickListener(onSaveClick);
            // Any editor action on the url field submits the form, not only DONE. Returning false
            // marks the action unhandled, so the TextView's default action handling still runs.
            etChannelUrl.setOnEditorActionListener(new OnEditorActionListener() {
                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    onSaveClick.onClick(null);
                    return false;
                }
            });
            
            // The scroll lets the whole form be reached when the popup height is smaller than the
            // form.
            ScrollView scroll = new ScrollView(this.context);
            scroll.setVerticalScrollBarEnabled(false);
            scroll.addView(rlLayout);
            this.layout.addView(scroll);
        }else if((this.type == TYPE_MORE_BTN) || (this.type == TYPE_SHARE_BTN)){
            this.layout = new RelativeLayout(this.context);
            int padding = DisplayUtils.dpToPixels(1);
            ListView lvMore = new ListView(this.context);
            lvMore.setVerticalScrollBarEnabled(false);
            lvMore.setDivider(new ColorDrawable(0xff4f4f4f));
            lvMore.setCacheColorHint(Color.TRANSPARENT);
            lvMore.setBackgroundResource(R.drawable.bg_shadow);
            lvMore.setDividerHeight(padding);
            // The adapter is built with type 4, this popup's param and its size.
            ListAdapter adapter = new ListAdapter(this.context, 4, this.param, this.width, this.height);
            IListAdapter.setOnItemClickListener onClickListener = new IListAdapter.setOnItemClickListener() {
                
                @Override
                public void onClick(int typeAdapter, Object param, int index) {
                    // Dismisses first, so the popup is gone before any per-item handling. The
                    // clicked param must be a KVItem.
                    dismissPopup();
                    KVItem item = (KVItem)param;
                    int tag = item.getId();
                    if(type == TYPE_MORE_BTN){
                    }else if(type ==TYPE_SHARE_BTN){
                    }
                }
            };
            adapter.setOnItemClickListener(onClickListener);
            lvMore.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            this.layout.addView(lvMore, lp);
        }else if(this.type == TYPE_ABOUT){
            // The inflated about page gets its name and version text, then is centred in a scroll
            // on a translucent backdrop that fills the popup.
            RelativeLayout rlAbout = (RelativeLayout)View.inflate(context, R.layout.about, null);
            updateAboutInfo(rlAbout);
            
            ScrollView scroll = new ScrollView(context);
            
            FrameLayout.LayoutParams scrollLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            scrollLp.gravity = Gravity.CENTER;
            scroll.addView(rlAbout, scrollLp);
            scroll.setBackgroundColor(Color.TRANSPARENT);
            
            layout = new RelativeLayout(context);
            layout.setBackgroundColor(0x77000000);
            
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            layout.addView(scroll, lp);
            
            // A tap that reaches the backdrop dismisses the popup.
            layout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    dismissPopup();
                }
            });
        }else if(this.type == TYPE_USER_GUIDE){
            this.layout = new RelativeLayout(this.context);
            this.layout.setBackgroundResource(R.drawable.guide);
            
            // The padding gives a 10 dp border around the scroll content.
            int padding = DisplayUtils.dpToPixels(10);
            HorizontalScrollView scroll = new HorizontalScrollView(context);
            scroll.setHorizontalScrollBarEnabled(false);
            scroll.setVerticalScrollBarEnabled(false);
            scroll.setPadding(padding, padding, padding, padding);
            
            // The content is height wide and height * 878 / 480 tall, in pixels, with truncating
            // integer division. For example, a 600 px popup gives 600 by 1097.
            FrameLayout.LayoutParams scrollLp = new FrameLayout.LayoutParams(this.height, this.height * 878 / 480);
            scroll.addView(this.layout, scrollLp);
            
            // Tapping the guide image dismisses the popup.
            this.layout.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View arg0) {
                    dismissPopup();
                }
            });
            // layout is then replaced by a fresh root that holds the scroll. This new root becomes
            // the window content and the view unbound on dismiss.
            this.layout = new RelativeLayout(this.context);
            this.layout.addView(scroll);
        }else if(this.type == TYPE_HELP_BROADCAST){
            // param must be a Channel here. Its code and playback url fill the two %s slots of the
            // help text, in that order.
            Channel channel = (Channel)this.param;
            
            this.layout = new RelativeLayout(this.context);
            this.layout.setBackgroundResource(R.drawable.bg_broadcast_help);
            int padding = DisplayUtils.dpToPixels(10);
            this.layout.setPadding(padding, padding, padding, padding);
            
            TextView tvContent = new TextView(this.context);
            tvContent.setTextColor(Color.WHITE);
            tvContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, DisplayUtils.dpToPixels(15));
            String content = "To view this live stream on another device:\n" +
                    "1. Use Live Media Player and search for \"%s\" OR\n" +
                    "2. Open this url on your favorite player:\n" +
                    "%s";
            content = String.format(content, channel.getCode(), channel.getPlaybackUrl(this.context));
            tvContent.setText(content);
            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            this.layout.addView(tvContent, lp);
        }
        
        
        
        // Built for every type with the stored size and focusability.
        this.popupWindow = new PopupWindow(this.layout, this.width, this.height, focusable);
        // A background drawable is set so that, with outside touches enabled, tapping outside the
        // window dismisses it.
        this.popupWindow.setBackgroundDrawable(new BitmapDrawable());
        this.popupWindow.setOutsideTouchable(true);
        // The window keeps its default animation when -1 was passed.
        if(this.animationStyle != -1){
            this.popupWindow.setAnimationStyle(this.animationStyle);
        }
        // Runs for every dismissal, whether from dismissPopup or an outside tap. It notifies the
        // listener with a null param, frees the layout's drawables and removes this popup from
        // allPopup.
        this.popupWindow.setOnDismissListener(new OnDismissListener() {
            
            @Override
            public void onDismiss() {
            	Object param = null;
                if(onDismissListener != null){
                    onDismissListener.onDismiss(Popup.this, type, param);
                }
                DisplayUtils.unbindDrawables(layout, true);
                
                if(allPopup != null)
                    allPopup.remove(Popup.this);
            }
        });
    }
    
    /**
     * Dismisses only while the window is showing, then clears popupWindow, so a second call does
     * nothing. A popup that is not showing is left untouched.
     */
    public void dismissPopup(){
        if((this.popupWindow != null) && this.popupWindow.isShowing()){
            this.popupWindow.dismiss();
            this.popupWindow = null;
        }
    }
    
    //Static func
    public static Popup customPopup;
    
    /**
     * Builds and registers a popup without showing it. The caller shows it through popupWindow.
     */
    public static Popup createPopup(Context context, int type, int width, int height, Object param, boolean focusable, int animationStyle){
        customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);
        
        addCurrentPopup();
        return customPopup;
    }
    
    public static Popup showAtLocation(Context context, View parent, Object param, int animationStyle, int[] params){
        // params: type, width, height, gravity, x, y, focusable (1 = focusable)
        boolean isFocusable = (params[6] == 1) ? true : false; 
        // The params array needs at least seven entries. For example, {TYPE_ABOUT, w, h,
        // Gravity.CENTER, 0, 0, 1} gives a focusable, centred about page.
        customPopup = new Popup(context, params[0], params[1], params[2], param, isFocusable, animationStyle);
        // The popup is shown before it is registered, so if showing throws, it is never added to
        // allPopup.
        customPopup.popupWindow.showAtLocation(parent, params[3], params[4], params[5]);
        addCurrentPopup();
        return customPopup;
    }
    
    /**
     * Shows the window below the anchor, aligned to its bottom-left corner.
     */
    public static Popup showAsDropDown(Context context, View anchor, Object param, int type, int width, int height, boolean focusable, int animationStyle){
        customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);
        
        customPopup.popupWindow.showAsDropDown(anchor);
        
        addCurrentPopup();
        return customPopup;
    }
    /**
     * Same as the version above, but shifted by xoff and yoff pixels from the drop-down position.
     */
    public static Popup showAsDropDown(Context context, View anchor, Object param, int type, int width, int height, int xoff, int yoff, boolean focusable, int animationStyle){
        customPopup = new Popup(context, type, width, height, param, focusable, animationStyle);
        
        customPopup.popupWindow.showAsDropDown(anchor, xoff, yoff);
        
        addCurrentPopup();
        return customPopup;
    }
    
    
    /**
     * Registry of popups made by the factories, created lazily. Entries leave it when their
     * dismiss listener runs or when dismissAllPopup removes them.
     */
    public static ArrayList<Popup> allPopup;
    private static void addCurrentPopup(){
        if(allPopup == null)
            allPopup = new ArrayList<Popup>();
        if(customPopup != null)
            allPopup.add(customPopup);
    }
    /**
     * Dismisses only the first registered popup of the given type. The break also ends iteration
     * right after that popup's dismiss listener may have removed the entry from allPopup.
     */
    public static void dismissPopup(int type){
        if(allPopup != null){
            for(Popup popup : allPopup){
                if(type == popup.type){
                    popup.dismissPopup();
                    break;
                }
            }
        }
    }
    public static void dismissAllPopup(){
        if(allPopup != null){
            // Each entry is taken off the list before it is dismissed, so the listener's own
            // remove finds nothing. A while loop on isEmpty, not an iterator, walks the list.
            while(!allPopup.isEmpty()){
                Popup p = allPopup.remove(0);
                p.dismissPopup();
            }
        }
    }
    
    /**
     * Fills the app name and version in the inflated about layout, which must contain tv_app_name
     * and tv_version. The version reads "Version <name> - <code>", and any device vendor other
     * than "google" adds a second line with the uppercased vendor followed by " Edition".
     */
    private void updateAboutInfo(RelativeLayout layout) {
        TextView tvName = (TextView)layout.findViewById(R.id.tv_app_name);
        TextView tvVersion = (TextView)layout.findViewById(R.id.tv_version);
        tvName.setTypeface(DisplayUtils.createFont(context, "board_directors.otf"));
        tvVersion.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
        String version = "Version " + Global.VERSION_NAME + " - " + Global.VERSION_CODE;
        if(!Device.deviceVendor.equals("google")){
            version = String.format("%s\n%s Edition", version, Device.deviceVendor.toUpperCase());
        }
        tvVersion.setText(version);
        // A proVersionState of 1 appends a "Pro" line under the app name.
        if(Global.proVersionState == 1){
            tvName.setText(layout.getResources().getString(com.mopub.mobileads.R.string.app_name) + "\nPro");
        }else{
            tvName.setText(com.mopub.mobileads.R.string.app_name);
        }
    }
}
