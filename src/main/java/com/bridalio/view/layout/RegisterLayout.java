/*
 * Builds a registration screen entirely in code. The top is a header bar with menu and
 * favourite-channel buttons on either side of a centred title. Below it is a scrolling form:
 * nickname, email, email confirmation, password and password confirmation fields, then a terms
 * checkbox and a register button. The constructor stores its arguments and calls addView once,
 * which creates every child view and listener. Form controls are stacked by chaining BELOW rules
 * on small integer ids. Submitting checks the input in a fixed order, calls
 * ServerManager.registerMDC through the project's AsyncTask helper, and reports success to the
 * IRegister delegate with the email and password.
 */
package com.bridalio.view.layout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bridalio.Interface.IAsyncTask;
import com.bridalio.Interface.IRegister;
import com.bridalio.activity.MainActivity;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.player.R;
import com.bridalio.utils.AsyncTask;
import com.bridalio.utils.Dialog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.ServerManager;
import com.bridalio.utils.Toast;
import com.bridalio.utils.Tools;
import com.bridalio.utils.Utils;

@SuppressWarnings("ResourceType")
@SuppressLint("ViewConstructor")
public class RegisterLayout extends RelativeLayout {
    int width;
    int height;
    Context context;
    public static final int BACKGROUND = 0xfff3f3f3;
    public static final int BG_LOGIN = 0xff007d37;
    public static final int BG_LOGIN_PRESS = 0xff004a21;
    public static final int COLOR_USER = 0xff565656;
    /**
     * Receives onSuccessRegister(email, password) only when the server result is exactly the text
     * Success; failures never reach it.
     */
    IRegister delegate;
    /**
     * The two email inputs are fields, while the other inputs are final locals captured by the
     * anonymous listeners; the submit listener reads both kinds the same way.
     */
    EditText email;
    EditText emailConfirm;
    /**
     * Kept in a field because the password-confirmation editor listener is created before this
     * listener is assigned. It looks the field up only when the keyboard action fires, whereas a
     * local variable could not be referenced before its assignment.
     */
    View.OnClickListener onRegisterClick;
    public RegisterLayout(Context context, int width, int height, IRegister delegate) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.delegate = delegate;
        // Must come after the assignments above, because addView reads context for every child
        // view it creates.
        addView();
    }

    private void addView(){
        // Ids only need to be distinct among views that share a parent. Every BELOW rule looks a
        // sibling up by these numbers, so renumbering one means updating each rule that names it.
        final int ID_TITLE = 1;
        final int ID_EDIT_USER = 3;
        final int ID_EDIT_PASS = 4;
        final int ID_REGISTER = 5;
        final int ID_EDIT_PASS_CONFIRM = 8;
        final int ID_EMAIL = 9;
        final int ID_EMAIL_CONFIRM = 10;
        final int ID_MENU_BTN = 11;
        final int ID_FAV_CHANNEL = 12;
        final int ID_TERM_OF_USE = 13;

        Resources resources = getResources();
        setBackgroundColor(0xff292930);
        int marginLayout = DisplayUtils.dpToPixels(30);
        int padding = DisplayUtils.dpToPixels(10);
        int height_title = (int) resources.getDimension(R.dimen.height_title_port);



        // Shrinks the header to 5/6 of the dimension resource. For example, 60px becomes 50px, and
        // this value then drives icon size, text sizes, field height and margins.
        height_title = height_title * 5 / 6;
        RelativeLayout rlTitle = new RelativeLayout(context);
        rlTitle.setId(ID_TITLE);
        rlTitle.setBackgroundResource(R.drawable.bg_header_port);
        rlTitle.setPadding(padding, 0, padding, DisplayUtils.dpToPixels(2));
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_title);
        addView(rlTitle, lp);

        ImageView ivMenu = new ImageView(context);
        ivMenu.setAdjustViewBounds(true);
        ivMenu.setId(ID_MENU_BTN);
        ivMenu.setImageDrawable(DisplayUtils.createStateList(context, R.drawable.btn_menu, R.drawable.btn_menu_active));
        // Square icons at 3/5 of the header height: a 50px header gives 30px icons.
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
                height_title * 3 / 5, height_title * 3 / 5);
        lp1.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(ivMenu, lp1);
        // Menu and favourite clicks are forwarded to the shared Global.onTitleClick handler, with
        // the clicked view and a null second argument.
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
                height_title * 3 / 5, height_title * 3 / 5);
        lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp2.addRule(RelativeLayout.CENTER_VERTICAL);
        rlTitle.addView(ivFavChannel, lp2);
        ivFavChannel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.onTitleClick.OnClickRightMenu(v, null);
            }
        });

        String title = "Register";
        // The title text size is the header height divided by 1.8, so a 50px header gives about
        // 27.8.
        TextView name = Utils.getTextViewTitle(context, title, height_title / 1.8f);
        RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp3.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlTitle.addView(name, lp3);

        // Fills everything below the header, so the form can scroll when it is taller than the
        // space left. A ScrollView takes a single child, which is why the form is wrapped in
        // scrollLayout.
        ScrollView scrollView = new ScrollView(context);
        scrollView.setVerticalScrollBarEnabled(false);
        RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp4.addRule(RelativeLayout.BELOW, ID_TITLE);
        addView(scrollView, lp4);

        RelativeLayout scrollLayout = new RelativeLayout(context);
        scrollView.addView(scrollLayout);
        int height_edit_text = height_title;
        int width_edit_text;
        if(Device.deviceType == 0){
            width_edit_text = width * 4 / 5;
        }else {
            width_edit_text = width * 3 / 4;
        }

        final EditText etNickname = new EditText(context);
        etNickname.setGravity(Gravity.CENTER_VERTICAL);
        etNickname.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        etNickname.setId(ID_EDIT_USER);
        etNickname.setSingleLine();
        etNickname.setTextColor(0xffffffff);
        etNickname.setHint("Nickname");
        etNickname.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        etNickname.setBackgroundResource(R.drawable.bg_edit_text_dark);
        etNickname.setPadding(padding, 0, padding, 0);
        // The text size is the field height divided by 2.2 and truncated: a 50px field gives 22.
        DisplayUtils.setTextSizeForView(etNickname, (int) (height_edit_text / 2.2f));
        DisplayUtils.setSoftKeyboardForView(context, etNickname, false);

        RelativeLayout.LayoutParams lp5 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_edit_text);
        lp5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // This field has no BELOW rule, so it sits at the top of scrollLayout, offset by 2/3 of
        // the header height (50px gives 33px). Each later field repeats this gap.
        lp5.topMargin = height_title * 2 / 3;
        lp5.leftMargin = marginLayout;
        lp5.rightMargin = marginLayout;

        scrollLayout.addView(etNickname, lp5);

        email = new EditText(context);
        email.setGravity(Gravity.CENTER_VERTICAL);
        email.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        email.setId(ID_EMAIL);
        email.setSingleLine();
        email.setTextColor(0xffffffff);
        email.setHint("Email");
        email.setBackgroundResource(R.drawable.bg_edit_text_dark);
        email.setPadding(padding, 0, padding, 0);
        DisplayUtils.setTextSizeForView(email, (int) (height_edit_text / 2.2f));
        DisplayUtils.setSoftKeyboardForView(context, email, false);
        email.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

        RelativeLayout.LayoutParams lp6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_edit_text);
        lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp6.topMargin = height_title * 2 / 3;
        lp6.leftMargin = marginLayout;
        lp6.rightMargin = marginLayout;
        // Starts the vertical chain: nickname, email, email confirmation, password, password
        // confirmation, checkbox, register button, spacer.
        lp6.addRule(RelativeLayout.BELOW, ID_EDIT_USER);
        scrollLayout.addView(email, lp6);


        emailConfirm = new EditText(context);
        emailConfirm.setGravity(Gravity.CENTER_VERTICAL);
        emailConfirm.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        emailConfirm.setId(ID_EMAIL_CONFIRM);
        emailConfirm.setSingleLine();
        emailConfirm.setTextColor(0xffffffff);
        emailConfirm.setHint("Re-enter email");
        emailConfirm.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        emailConfirm.setBackgroundResource(R.drawable.bg_edit_text_dark);
        emailConfirm.setPadding(padding, 0, padding, 0);
        DisplayUtils.setTextSizeForView(emailConfirm, (int) (height_edit_text / 2.2f));
        DisplayUtils.setSoftKeyboardForView(context, emailConfirm, false);
        // The variable is reused, but a fresh params object is created; sharing one object between
        // two views would make them share rules and margins.
        lp6 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_edit_text);
        lp6.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp6.topMargin = height_title * 2 / 3;
        lp6.leftMargin = marginLayout;
        lp6.rightMargin = marginLayout;
        lp6.addRule(RelativeLayout.BELOW, ID_EMAIL);
        scrollLayout.addView(emailConfirm, lp6);



        final EditText password = new EditText(context);
        password.setId(ID_EDIT_PASS);
        password.setGravity(Gravity.CENTER_VERTICAL);
        password.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        password.setSingleLine();
        password.setTextColor(0xffffffff);
        password.setHint("Password");
        password.setBackgroundResource(R.drawable.bg_edit_text_dark);
        password.setPadding(padding, 0, padding, 0);
        DisplayUtils.setTextSizeForView(password, (int) (height_edit_text / 2.2f));
        // The text class combined with the password variation masks the typed characters.
        password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        RelativeLayout.LayoutParams lp8 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_edit_text);
        lp8.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp8.topMargin = height_title * 2 / 3;
        lp8.leftMargin = marginLayout;
        lp8.rightMargin = marginLayout;
        lp8.addRule(RelativeLayout.BELOW, ID_EMAIL_CONFIRM);
        scrollLayout.addView(password, lp8);


        final EditText passConfirm = new EditText(context);
        passConfirm.setId(ID_EDIT_PASS_CONFIRM);
        passConfirm.setGravity(Gravity.CENTER_VERTICAL);
        // Only this last field uses the done action; the earlier fields use next, which moves
        // focus down the form.
        passConfirm.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passConfirm.setSingleLine();
        passConfirm.setTextColor(0xffffffff);
        passConfirm.setHint("Re-enter password");
        passConfirm.setBackgroundResource(R.drawable.bg_edit_text_dark);
        passConfirm.setPadding(padding, 0, padding, 0);
        DisplayUtils.setTextSizeForView(passConfirm, (int) (height_edit_text / 2.2f));
        passConfirm.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        RelativeLayout.LayoutParams lp9 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_edit_text);
        lp9.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp9.topMargin = height_title * 2 / 3;
        lp9.leftMargin = marginLayout;
        lp9.rightMargin = marginLayout;

        // Pressing "done" on the keyboard submits the form
        passConfirm.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    // Passes null because the submit listener never reads its view argument.
                    // Returning false leaves the event unconsumed, so the keyboard's default done
                    // handling still runs.
                    onRegisterClick.onClick(null);
                }
                return false;
            }
        });
        // Adding this rule after the listener is harmless, since the params only take effect when
        // attached by addView below.
        lp9.addRule(RelativeLayout.BELOW, ID_EDIT_PASS);

        scrollLayout.addView(passConfirm, lp9);
        final CheckBox cbTerm = new CheckBox(context);
        cbTerm.setId(ID_TERM_OF_USE);
        cbTerm.setChecked(false);
        cbTerm.setTextColor(0xaad3d3d3);
        cbTerm.setText(R.string.terms_of_use);
        RelativeLayout.LayoutParams lp10 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The checkbox is centred under the password confirmation field, with a gap of half the
        // header height.
        lp10.addRule(RelativeLayout.BELOW, ID_EDIT_PASS_CONFIRM);
        lp10.topMargin = height_title / 2;
        lp10.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLayout.addView(cbTerm, lp10);

        cbTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // Only a change to checked opens the dialog; unchecking shows nothing.
                if(arg1){
                    Dialog.showDialog(context, 16, null);
                }
            }
        });

        int height_login_btn = height_edit_text;
        Button register = new Button(context);
        register.setId(ID_REGISTER);
        register.setTypeface(DisplayUtils.createFont(context, "roboto_regular.ttf"));
        // setTextSize expects scaled units, so half the field height in pixels is converted first;
        // a 50px field gives 25px, expressed in dp.
        register.setTextSize(DisplayUtils.pixelsToDp(height_login_btn / 2));
        register.setText("Register");
        register.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams lp11 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp11.addRule(RelativeLayout.BELOW, ID_TERM_OF_USE);
        lp11.topMargin = height_title / 2;
        lp11.leftMargin = marginLayout;
        lp11.rightMargin = marginLayout;
        lp11.addRule(RelativeLayout.CENTER_HORIZONTAL);
        scrollLayout.addView(register, lp11);

        onRegisterClick = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order and stop at the first failure, each showing one toast:
                // terms accepted, nickname present, email format, emails equal, password length,
                // passwords equal.
                if(!cbTerm.isChecked()){
                    Toast.show(context, R.string.agree_term_and_condition, 1);
                    return;
                }
                final String nickName = etNickname.getText().toString();
                // Only an exactly empty string is rejected; a nickname made only of spaces passes.
                if (nickName.equals("")) {
                    Toast.show(context, R.string.error_nickname_empty, 0);
                    return;
                }
                final String strEmail = email.getText().toString();
                if(!Tools.checkEmail(strEmail)){
                    Toast.show(context, R.string.error_invalid_email, 0);
                    return;
                }
                String strComfirmEmail = emailConfirm.getText().toString();
                // The comparison is exact and case-sensitive, so addresses differing only in
                // letter case count as different.
                if(!strComfirmEmail.equals(strEmail)){
                    Toast.show(context, R.string.error_different_email, 0);
                    return;
                }

                final String strPassword = password.getText().toString();
                // Any password shorter than six characters is rejected: abc12 fails, abc123
                // passes.
                if(strPassword.length() < 6){
                    Toast.show(context, R.string.error_not_enough_password, 0);
                    return;
                }

                String strPasswordConfirm = passConfirm.getText().toString();
                if(!strPasswordConfirm.equals(strPassword)){
                    Toast.show(context, R.string.error_different_password, 0);
                    return;
                }

                // A new task is created for each submission and is configured with the registering
                // message string for its progress dialog.
                AsyncTask task = new AsyncTask(context);
                task.configProcessDialog(0, false, false, context.getString(R.string.registering));
                task.setOnCompleteTaskListener(new IAsyncTask.setOnCompeteTask() {
                    @Override
                    public void onComplete(int command, MainActivity controller, Object result) {
                        String strResult = (String) result;
                        // Only the exact text Success counts as registered. Any other returned
                        // string is shown as the text of a dialog, and the delegate is not called.
                        if(strResult.equals("Success")){
                            Toast.show(context, "Success register!", 1);
                            delegate.onSuccessRegister(strEmail, strPassword);
                        }else {
                            Dialog.showDialog(context, 4, strResult);
                        }
                    }
                });
                task.start(null, new IAsyncTask.ITask() {
                    @Override
                    public Object executeTask(Object controller) {
                        // Uses the final locals captured when the checks passed, so edits made to
                        // the fields afterwards do not change the request.
                        return ServerManager.registerMDC(context, nickName, strEmail, strPassword);
                    }
                });
            }
        };
        register.setOnClickListener(onRegisterClick);

        // Bottom spacer below the register button
        View sepe = new View(context);
        // One header height of empty space below the button, so that when scrolled to the end the
        // button is not flush against the bottom edge.
        RelativeLayout.LayoutParams lp12 = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, height_title);
        lp12.addRule(RelativeLayout.BELOW, ID_REGISTER);
        scrollLayout.addView(sepe, lp12);

    }
}
