/*
 * Stacks the video player's layers in one RelativeLayout. A background flipper sits at the bottom,
 * with the caller's header row above it and a frame holding the render view chosen by
 * Global.decodingType. Overlays such as the menu bar, the pause screen, notices, the recording
 * timer, subtitles, status, Chromecast and DLNA panels are added on top. Most overlays are built
 * lazily and then either hidden for reuse or removed and nulled, so a null field means that layer
 * does not exist. One Handler runs the menu auto-hide, the notice removal and the ad rotation.
 * showScreen and hideScreen swap between video and background, and the SurfaceHolder callbacks
 * toggle HardwareDecode.bSurfaceAvailable.
 */
package com.bridalio.view.screen;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.github.amlcurran.showcaseview.targets.ViewTarget;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.bridalio.activity.MainActivity;
import com.bridalio.activity.MainApplication;
import com.bridalio.ads.MDCAds;
import com.bridalio.ads.MDCProduct;
import com.bridalio.chromecast.ChromecastView;
import com.bridalio.data.Channel;
import com.bridalio.data.Device;
import com.bridalio.data.Global;
import com.bridalio.fragment.DLnAFragment;
import com.bridalio.player.R;
import com.bridalio.subtitle.SubtitleManager;
import com.bridalio.subtitle.SubtitleView;
import com.bridalio.utils.CLog;
import com.bridalio.utils.DisplayUtils;
import com.bridalio.utils.Log;
import com.bridalio.utils.ThemeManager;
import com.bridalio.utils.Utils;
import com.bridalio.utils.urlimageviewhelper.UrlImageViewHelper;
import com.bridalio.view.layout.ChannelInformationLayout;
import com.bridalio.view.layout.MenuBar;
import com.synerex.livemedia.engine.HardwareDecode;
import com.synerex.livemedia.engine.PlayEngine;
import com.nineoldandroids.animation.Animator;

import java.nio.ByteBuffer;
import java.util.Timer;
import java.util.TimerTask;

public class ScreenView extends RelativeLayout implements
        SurfaceHolder.Callback, View.OnClickListener {
    /**
     * Ids given to the children so RelativeLayout rules can refer to them; most overlays use a
     * BELOW rule on ID_HEADER so the header row stays uncovered.
     */
    public final static int ID_SCREEN_VIEW = R.id.screenview_screen_view;
    public final static int ID_HW_SCREEN = R.id.screenview_hw;
    public final static int ID_SW_SCREEN = R.id.screenview_sw;
    public final static int ID_GL_SCREEN = R.id.screenview_gl;
    public final static int ID_BACKGROUND = R.id.screenview_background;
    public final static int ID_HEADER = R.id.screenview_header;
    public final static int ID_RECORD = R.id.screenview_record;
    public final static int ID_NOTIFICATION = R.id.screenview_notification;
    public final static int ID_MENU_BAR = R.id.screenview_menubar;
    public final static int ID_PAUSE = R.id.screenview_pause;
    public final static int ID_VIDEO_INFO = R.id.screenview_video_info;
    public final static int ID_SUBTITLE = R.id.screenview_subtitile;

    String tag = ScreenView.class.getSimpleName();

    Context context;
    /**
     * Size handed to each render view and to every MenuBar built here; these fields are assigned
     * only in the constructor, and the local width variables in showMenuBar and showPauseLayout
     * shadow the field.
     */
    int width, height;

    MainActivity activity;

    RelativeLayout rlHeader;
    RelativeLayout videoInfoLayout;

    /**
     * Render views: each stays null until addView runs while Global.decodingType selects its type,
     * and once created it is kept even if the decoding type later changes.
     */
    public GLScreenView glScreenView;
    HWScreenView hwScreenView;
    SWScreenView swScreenView;
    /**
     * Children 0 and 1 are the portrait and landscape backgrounds; startAdsTimer may insert an ads
     * flipper as child 2.
     */
    ViewFlipper vfBackground;
    RelativeLayout rlPause;
    TextView tvRecordingTimer;
    TextView tvNotification;
    MenuBar menuBar;
    RelativeLayout menuLock;
    ShowcaseView showcase;
    /**
     * Local lock flag: while true, showMenuBar shows the unlock overlay instead of a menu bar.
     * hidePauseLayout reads Global.bLockScreen, not this field.
     */
    boolean bLockScreen;

    ChromecastView chromecastView;

    SubtitleView subtitleView;

    FrameLayout flDLnA;
    RelativeLayout rlStatus;

    View.OnClickListener onClickScreenShowMenu;

    /**
     * Bound to the looper of the thread that constructs the view; the menu auto-hide, notice
     * removal and ad rotation are all posted here, and onDestroy clears them together.
     */
    Handler handler = new Handler();
    /**
     * Posted by showMenuBar with a 10 s delay; showMenuBar removes any pending copy first, so each
     * new menu restarts the countdown.
     */
    private Runnable runHideMenu = new Runnable() {

        @Override
        public void run() {
            hideMenuBar();
        }
    };

    private Runnable runShowAds = new Runnable() {

        @Override
        public void run() {
            // Fewer than three children means startAdsTimer has not added the ads flipper, and the
            // rotation ends without rescheduling.
            if (vfBackground.getChildCount() >= 3) {
                // The runnable advances one ad every 10 s while the ads flipper is shown; in
                // portrait it shows the ads flipper again, and in landscape it stops rescheduling.
                if (vfBackground.getCurrentView() instanceof ViewFlipper) {
                    ViewFlipper vf = (ViewFlipper) vfBackground.getCurrentView();
                    vf.showNext();
                    handler.postDelayed(this, 10000);
                } else if (Device.orientation == 0) {
                    // showHideBackground switches to child 0 or 1 whenever the background is
                    // shown, so this puts the ads flipper back in front; the next run then takes
                    // the first branch and advances the ads.
                    vfBackground.setDisplayedChild(2);
                    handler.postDelayed(this, 10000);
                }
            }
        }
    };

    /**
     * rlTitle becomes a direct child, so it must not already have a parent. The background is
     * added first and ends up lowest in z-order, followed by the header and the render frame.
     * hideScreen runs last, so a new view shows the background with every render view gone.
     */
    public ScreenView(Context context, int width, int height,
                      MainActivity controller, RelativeLayout rlTitle) {
        super(context);
        this.context = context;
        this.width = width;
        this.height = height;
        this.activity = controller;
        this.rlHeader = rlTitle;
        // Creates vfBackground before anything else; the second call inside addView then finds it
        // non-null and only reselects the child for the current orientation.
        updateBackgroundImg();

        addHeader();
        addView();
        hideScreen();
        // Taps on the screen open the menu only when the engine's engineState equals 2, the same
        // state adjustScreenSize requires.
        onClickScreenShowMenu = new OnClickListener() {

            @Override
            public void onClick(View v) {
                PlayEngine engine = PlayEngine.getEngine();
                if (engine.engineState == 2) {
                    showMenuBar();
                }
            }
        };

        setOnClickListener(onClickScreenShowMenu);

        // A 1 dp inset on all four sides, converted to pixels for the current density.
        int padding = DisplayUtils.dpToPixels(1);

        setPaddingRelative(padding, padding, padding, padding);


    }

    /**
     * Assigns ID_HEADER to the caller's header so the BELOW rules on other children resolve to it.
     * The header wraps its content at the top-left corner because it has no other rules.
     */
    private void addHeader() {
        rlHeader.setId(ID_HEADER);
        LayoutParams lp = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        addView(rlHeader, lp);
    }

    /**
     * Private no-argument overload, distinct from ViewGroup.addView. It creates the render frame
     * once, then creates the render view for the current decoding type if that one is still null.
     * Views built for other types are left in the frame, and showScreen hides them. It runs from
     * the constructor and from every showScreen.
     */
    private void addView() {
        CLog.i(tag, "addView begin");
        updateBackgroundImg();

        // The frame fills the space under the header; later calls skip this block and add only a
        // missing render view.
        if (rlScreen == null) {
            rlScreen = new FrameLayout(context);
            rlScreen.setId(ID_SCREEN_VIEW);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, ID_HEADER);
            addView(rlScreen, lp);
        }

        // decoding type: 0 = hardware, 1 = GL, 2 = software
        if (swScreenView == null && Global.decodingType == 2) {
            // The software view is made ready immediately; showScreen calls ready() again after
            // updating the video dimensions.
            swScreenView = new SWScreenView(context, null, width, height, true);
            swScreenView.setId(ID_SW_SCREEN);
            swScreenView.ready();
            rlScreen.addView(swScreenView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        if (glScreenView == null && Global.decodingType == 1) {
            glScreenView = new GLScreenView(context, width, height);
            glScreenView.setId(ID_GL_SCREEN);
            rlScreen.addView(glScreenView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (hwScreenView == null && Global.decodingType == 0) {
            // The hardware view alone receives this layout as an argument.
            hwScreenView = new HWScreenView(context, this, width, height);
            hwScreenView.setId(ID_HW_SCREEN);
            rlScreen.addView(hwScreenView, new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        CLog.i(tag, "addView done");
    }

    /**
     * Holds the render views; created once by addView and never removed.
     */
    FrameLayout rlScreen;

    /**
     * Builds the ShowcaseView on the first call and only retargets it on later calls. Passing -1
     * keeps the end button's current id, and a null string leaves the previous title, text or
     * button label in place, because the instance persists between calls.
     */
    public void showShowcaseForView(View view, String title, String content,
                                    String textButton, int idButton) {
        if (showcase == null) {
            showcase = new ShowcaseView.Builder(activity, true)
                    .setStyle(R.style.CustomShowcaseTheme2)
                    .setTarget(new ViewTarget(view)).setOnClickListener(this)
                    .build();
        } else {
            showcase.setShowcase(new ViewTarget(view), true);
        }

        if (idButton != -1) {
            showcase.mEndButton.setId(idButton);
        }

        if (title != null) {
            showcase.setContentTitle(title);
        }

        if (content != null) {
            showcase.setContentText(content);
        }

        if (textButton != null) {
            showcase.setButtonText(textButton);
        }
    }

    /**
     * Hides but keeps the instance, so the next showShowcaseForView retargets the same showcase.
     */
    public void hideShowcase() {
        if (showcase != null) {
            showcase.hide();
        }
    }

    /**
     * Shows subtitles only when SubtitleManager has them enabled and timedText is loaded;
     * otherwise it hides them. The first call adds the view on top of all children. Later calls
     * re-show it and bring it to the front so it stays above overlays added since.
     */
    public void showSubtitle() {
        if (SubtitleManager.bSubtitle && SubtitleManager.timedText != null) {
            if (subtitleView == null) {
                subtitleView = new SubtitleView(context, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                subtitleView.setId(ID_SUBTITLE);

                LayoutParams lp = new LayoutParams(
                        LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                lp.addRule(RelativeLayout.BELOW, ID_HEADER);

                addView(subtitleView, lp);

            } else {
                if (subtitleView.getVisibility() != View.VISIBLE) {
                    subtitleView.setVisibility(View.VISIBLE);
                }
                subtitleView.bringToFront();
            }
        } else {
            hideSubtitle();
        }
    }

    /**
     * Does nothing until showSubtitle has created the view; text passed earlier is not kept.
     */
    public void updateSubtitle(String text) {
        if (subtitleView != null) {
            subtitleView.update(text);
        }
    }

    public void onSubtitleConfigChange() {
        if (subtitleView != null) {
            subtitleView.onSubtitleConfigChange();
        }
    }

    /**
     * Sets the view to GONE but keeps it, so showSubtitle can restore it without rebuilding.
     */
    public void hideSubtitle() {
        if (subtitleView != null) {
            if (subtitleView.getVisibility() == View.VISIBLE)
                subtitleView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a timer label at the top right under the header and starts a java.util.Timer ticking
     * every 1000 ms from time zero. Each tick reads the elapsed seconds from the label's tag,
     * posts the text update to the UI thread, and then stores seconds + 1. For example, with tag
     * 65 the label shows Utils.convertMS(65000) followed by two spaces, and the tag becomes 66.
     */
    public void showRecordingTimer() {
        tvRecordingTimer = new TextView(context);
        tvRecordingTimer.setId(ID_RECORD);
        tvRecordingTimer.setTextColor(Color.WHITE);
        tvRecordingTimer.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
                                        Color.BLACK);
        // elapsed recording seconds are kept in the view's tag
        tvRecordingTimer.setTag(0);

        tvRecordingTimer.setTextSize(15);
        tvRecordingTimer.setTypeface(
                DisplayUtils.createFont(context, "roboto_bold.ttf"));

        // View.setAlpha exists only from API level 11, so older devices show the label fully
        // opaque.
        if (Device.apiLevel >= 11) {
            tvRecordingTimer.setAlpha(0.6f);
        }

        Drawable draw = context.getResources().getDrawable(
                R.drawable.ic_record_timer);

        // setCompoundDrawables uses the drawable's bounds as given, so a 15 dp square is set
        // first; the icon sits to the right of the text.
        draw.setBounds(0, 0, DisplayUtils.dpToPixels(15),
                       DisplayUtils.dpToPixels(15));
        tvRecordingTimer.setCompoundDrawables(null, null, draw, null);

        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        lp.addRule(RelativeLayout.BELOW, ID_HEADER);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.topMargin = DisplayUtils.dpToPixels(5);

        lp.rightMargin = DisplayUtils.dpToPixels(5);

        addView(tvRecordingTimer, lp);

        Timer timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                final TextView tv = tvRecordingTimer;
                // Once hideRecodingTimer has nulled the field, the next tick cancels the Timer, so
                // its background thread stops within about a second.
                if (tv == null) {
                    timer.cancel();
                } else {
                    // This local int shadows the Timer; it holds the seconds read before the
                    // increment, so the first tick shows zero.
                    final int timer = (Integer) tv.getTag();
                    activity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The field is checked again on the UI thread because the label may
                            // have been removed between the tick and this post.
                            if (tvRecordingTimer != null) {
                                tvRecordingTimer.setText(Utils
                                                                 .convertMS(timer * 1000)
                                                                 + "  ");
                            }
                        }
                    });

                    tv.setTag(timer + 1);

                }
            }
        }, 0, 1000);
    }

    /**
     * Removing and nulling the label is what makes the Timer cancel itself on its next tick.
     */
    public void hideRecodingTimer() {
        if (tvRecordingTimer != null) {
            removeView(tvRecordingTimer);
            tvRecordingTimer = null;
        }
    }

    /**
     * Creates a centered label on the first call and only replaces its text while it still exists.
     * Each call then schedules the label's removal 4 s later, so a later call builds a fresh view.
     */
    public void showTextNotification(String notify) {
        if (tvNotification == null) {
            tvNotification = new TextView(context);
            tvNotification.setId(ID_NOTIFICATION);
            tvNotification.setTextColor(Color.WHITE);
            tvNotification.setShadowLayer(DisplayUtils.dpToPixels(2), 0, 0,
                                          Color.BLACK);
            float sizeText = context.getResources().getDimension(
                    R.dimen.text_size_notification_adjust_screen);
            tvNotification.setTextSize(sizeText);
            tvNotification.setText(notify);

            LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);

            addView(tvNotification, lp);
        } else {
            tvNotification.setText(notify);
        }

        hideTextNotification();
    }

    /**
     * Removes nothing immediately: it posts a 4000 ms runnable that removes the notice and nulls
     * the field.
     */
    public void hideTextNotification() {
        if (handler == null) {
            handler = new Handler();
        }

        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (tvNotification != null) {
                    removeView(tvNotification);
                    tvNotification = null;
                }
            }
        }, 4000);
    }

    /**
     * When not locked, any current bar is hidden first and a new MenuBar is built on every call.
     * In landscape (orientation 1) the bar starts invisible and plays a 500 ms landing animation
     * after it is attached. Auto-hide is set for 10 s. When locked, the unlock overlay is built on
     * the first call and re-shown on later calls.
     */
    public void showMenuBar() {
        if (!bLockScreen) {

            if (menuBar != null) {
                // In landscape the old bar is still animating out when the field is replaced
                // below, so its animation end takes the branch that removes only that old bar.
                hideMenuBar();
            }

            menuBar = new MenuBar(context, width, height, activity);

            if (Device.orientation == 1) {
                menuBar.setVisibility(View.INVISIBLE);
            }
            menuBar.setId(ID_MENU_BAR);
            // Tapping the bar's own background closes it.
            menuBar.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideMenuBar();
                }
            });

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, ID_HEADER);

            addView(menuBar, lp);
            if (Device.orientation == 1) {
                // Posted so the animation starts after the bar is attached and laid out; the field
                // is rechecked because hideMenuBar may have cleared it before this runs.
                menuBar.post(new Runnable() {

                    @Override
                    public void run() {
                        if (menuBar != null) {
                            menuBar.setVisibility(VISIBLE);

                            YoYo.with(Techniques.Landing)
                                    .withListener(new Animator.AnimatorListener() {

                                        @Override
                                        public void onAnimationStart(
                                                Animator animator) {
                                            menuBar.setVisibility(VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationRepeat(
                                                Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationEnd(
                                                Animator animator) {

                                        }

                                        @Override
                                        public void onAnimationCancel(
                                                Animator animator) {

                                        }
                                    }).duration(500).playOn(menuBar);
                        }
                    }
                });
            }
            // Cancels any pending auto-hide before posting a new one, so only the newest bar's 10
            // s countdown stays active.
            handler.removeCallbacks(runHideMenu);
            handler.postDelayed(runHideMenu, 10000);

        } else if (menuLock == null) {
            menuLock = new RelativeLayout(context);
            LayoutParams lp = new LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(RelativeLayout.BELOW, ID_HEADER);
            addView(menuLock, lp);

            ImageButton ivUnlock = new ImageButton(context);
            ivUnlock.setImageResource(R.drawable.ic_lock_screen);
            ivUnlock.setAdjustViewBounds(true);

            ivUnlock.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The unlock button closes the overlay and calls the activity's onLockScreen
                    // with false.
                    hideMenuBar();
                    activity.onLockScreen(v, false);
                }
            });

            // Local width shadows the field. The button is a 50 dp square offset by half its size
            // from the top-left; at 3 px per dp that is 150 px with 75 px margins.
            int width = DisplayUtils.dpToPixels(50);

            LayoutParams lp1 = new LayoutParams(width, width);

            lp1.topMargin = width / 2;
            lp1.leftMargin = width / 2;

            menuLock.addView(ivUnlock, lp1);

            // Tapping anywhere else on the overlay only hides it; the screen stays locked.
            menuLock.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    hideMenuBar();
                }
            });

        } else {
            // Re-shows the overlay that hideMenuBar set to GONE and lifts it above layers added
            // later.
            menuLock.setVisibility(VISIBLE);
            menuLock.bringToFront();
        }
    }

    /**
     * Clears the menu and media info, then shows the pause overlay, building it on first use.
     * Later calls fade it in only if it is not already visible. Orientation is locked on every
     * call, and hidePauseLayout unlocks it.
     */
    public void showPauseLayout() {
        hideMenuBar();
        hideVideoInfo();

        if (rlPause == null) {
            rlPause = new RelativeLayout(context);
            rlPause.setId(ID_PAUSE);
            rlPause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // In landscape, tapping the dimmed area opens the menu bar over the pause
                    // screen.
                    if (Device.orientation == 1) {
                        showMenuBar();
                    }
                }
            });
            // Black with a small alpha byte, so the paused frame shows through slightly darkened.
            rlPause.setBackgroundColor(0x22000000);

            ImageView ivPlay = new ImageView(context);
            ivPlay.setAdjustViewBounds(true);
            ivPlay.setImageDrawable(DisplayUtils.createStateList(context,
                                                                 R.drawable.btn_play_land_big,
                                                                 R.drawable.btn_play_land_big_active));
            // The play button is a quarter of the device's smaller dimension; for example, a 1080
            // px small side gives a 270 px square.
            int width = Device.getSmallWidthHeight() / 4;
            LayoutParams lp = new LayoutParams(width, width);
            lp.addRule(CENTER_IN_PARENT);

            rlPause.addView(ivPlay, lp);

            ivPlay.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (activity != null) {
                        // Playback restarts through the activity with the channel stored in
                        // Channel.currentChannel.
                        activity.playWithChannel(Channel.currentChannel);
                    }
                }
            });

            LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            // No BELOW rule is set, so the overlay fills the whole view, including the header
            // area.
            addView(rlPause, lp1);

        } else {
            if (rlPause.getVisibility() != View.VISIBLE) {
                rlPause.setVisibility(View.VISIBLE);
                rlPause.bringToFront();
                rlPause.startAnimation(AnimationUtils.loadAnimation(context,
                                                                    R.anim.fade_in));
            }
        }

        DisplayUtils.lockOrientation(activity);
    }

    /**
     * Acts only while the overlay is visible. INVISIBLE keeps it for reuse, and orientation stays
     * locked while the global lock flag is set.
     */
    public void hidePauseLayout() {
        if (rlPause != null && rlPause.getVisibility() == View.VISIBLE) {
            rlPause.setVisibility(INVISIBLE);
            rlPause.startAnimation(AnimationUtils.loadAnimation(context,
                                                                R.anim.fade_out));
            if (!Global.bLockScreen) {
                DisplayUtils.unlockOrientation(activity);
            }
        }
    }

    /**
     * Removes the bar, releases its drawables, and nulls the field so showMenuBar and
     * onBackPressed see no bar.
     */
    private void destroyMenuBar() {
        removeView(menuBar);
        DisplayUtils.unbindDrawables(menuBar, false);
        menuBar = null;
    }

    /**
     * In portrait the bar is destroyed at once. In landscape a 500 ms take-off animation runs
     * first, and only the bar captured here is removed afterwards. The field is destroyed only if
     * it still points to that same bar, because showMenuBar may have installed a new one in the
     * meantime. The unlock overlay is also set to GONE and kept.
     */
    public void hideMenuBar() {
        if (menuBar != null) {
            if (Device.orientation == 0) {
                destroyMenuBar();
            } else {
                final MenuBar bar = menuBar;
                YoYo.with(Techniques.TakingOff).duration(500)
                        .withListener(new Animator.AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                if (menuBar == bar) {
                                    destroyMenuBar();
                                } else {
                                    removeView(bar);
                                    DisplayUtils.unbindDrawables(bar, false);
                                }

                                // After every landscape hide animation ends, the activity's
                                // navigation bar is hidden again.
                                DisplayUtils.hideNavigationBar(activity);
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }
                        }).playOn(menuBar);
            }
        }

        if (menuLock != null && menuLock.getVisibility() == VISIBLE) {
            menuLock.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is hidden before the flag is raised, so later taps reach the unlock-overlay branch
     * of showMenuBar.
     */
    public void lockScreen() {
        hideMenuBar();
        bLockScreen = true;
    }

    public void unlockScreen() {
        bLockScreen = false;
    }

    /**
     * Writes into the child with id textView1 inside the Chromecast panel; it does nothing when
     * the panel or that child is absent.
     */
    public void updateChromecastStatus(String status) {
        if (chromecastView != null) {
            TextView tv = (TextView) chromecastView.findViewById(R.id.textView1);
            if (tv != null) {
                tv.setText(status);
            }
        }
    }


    /**
     * Acts only when MainApplication returns a cast manager, and removes the DLNA panel first. The
     * panel is created once and re-shown afterwards. The header is always brought to the front
     * afterwards so the panel does not cover it.
     */
    public void showChromecastLayout() {
        VideoCastManager videoCastManager =
                MainApplication.getCastManager(context);
        if (videoCastManager != null) {
            dismissDLnALayout();

            if (chromecastView == null) {
                chromecastView = new ChromecastView(context);

                addView(chromecastView);

                rlHeader.bringToFront();
            } else {
                chromecastView.setVisibility(VISIBLE);
                chromecastView.bringToFront();
                rlHeader.bringToFront();
            }
        }
    }

    /**
     * Removes the Chromecast panel and the menu, then makes sure a container with id fragment_dlna
     * exists below the header. The fragment tagged fragment_1 is reused if it is a DLnAFragment
     * and replaced by a new one otherwise. It is shown if already added and added into the
     * container if not. commitAllowingStateLoss lets the commit go through even after the activity
     * has saved its state.
     */
    public void showDLnALayout() {
        dismissChromecastLayout();
        hideMenuBar();

        Fragment frag = activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_1");

        if (flDLnA == null) {
            flDLnA = new FrameLayout(context);
            flDLnA.setId(R.id.fragment_dlna);

            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);

            lp.addRule(RelativeLayout.BELOW, ID_HEADER);

            addView(flDLnA, lp);
        } else {
            flDLnA.bringToFront();
        }

        if (frag instanceof DLnAFragment) {
            CLog.i(tag, "find DLnAFragment");
        } else {
            frag = new DLnAFragment();
        }

        FragmentTransaction transaction = activity
                .getSupportFragmentManager().beginTransaction();

        if (frag.isAdded()) {
            CLog.i(tag, "show DLnAFragment");
            transaction.show(frag);
        } else {
            CLog.i(tag, "add DLnAFragment");
            transaction.add(R.id.fragment_dlna, frag, "fragment_1");
        }

        transaction.commitAllowingStateLoss();
    }

    /**
     * Removes the panel and releases its drawables; the next showChromecastLayout builds a new
     * one.
     */
    public void dismissChromecastLayout() {
        if (chromecastView != null) {
            removeView(chromecastView);
            DisplayUtils.unbindDrawables(chromecastView, false);
            chromecastView = null;
        }
    }

    /**
     * Asks the tagged DLnAFragment to dismiss itself, then drops the container, so the next
     * showDLnALayout creates a new container.
     */
    private void dismissDLnALayout() {
        Fragment frag = activity.getSupportFragmentManager()
                .findFragmentByTag("fragment_1");
        if (frag instanceof DLnAFragment) {
            ((DLnAFragment) frag).dismiss();
        }
        if (flDLnA != null) {
            removeView(flDLnA);
            flDLnA = null;
        }
    }

    /**
     * A String is shown as is, and an Integer is read as a string resource id; null or any other
     * type changes nothing. The engine_status layout is inflated once and must contain tv_loading.
     * The layer's click listener makes it take taps, so they do not fall through to the screen's
     * own menu listener.
     */
    public void showStatusLayout(Object param) {
        String info = null;
        if (param instanceof String) {
            info = (String) param;
        } else if (param instanceof Integer) {
            info = context.getString(((Integer) param).intValue());
        }

        if (info != null) {
            if (rlStatus == null) {
                rlStatus = (RelativeLayout) View.inflate(context,
                        R.layout.engine_status, null);
                rlStatus.setOnClickListener(this);
                addView(rlStatus);
            }

            // A layer hidden by hideStatusLayout is re-shown and brought above overlays added
            // since.
            if (rlStatus.getVisibility() != View.VISIBLE) {
                rlStatus.setVisibility(View.VISIBLE);
                rlStatus.bringToFront();
            }

            ((TextView) rlStatus.findViewById(R.id.tv_loading)).setText(info);

            View v = rlStatus
                    .findViewById(R.id.shimmer_view_container);
            if (v instanceof ShimmerFrameLayout) {
            }
        }
    }

    /**
     * Sets GONE and keeps the inflated layer; dismissStatusLayout is the call that frees it.
     */
    public void hideStatusLayout() {
        if (rlStatus != null && rlStatus.getVisibility() == VISIBLE) {
            rlStatus.setVisibility(View.GONE);
        }
    }

    public void dismissStatusLayout() {
        if (rlStatus != null) {
            removeView(rlStatus);
            DisplayUtils.unbindDrawables(rlStatus, false);
            rlStatus = null;
        }
    }

    /**
     * Returns null until a hardware render view has been created.
     */
    public SurfaceView getSurfaceViewHW() {
        return hwScreenView != null ? hwScreenView.surface : null;
    }

    /**
     * Returns the software view itself, or null unless addView ran with the software decoding
     * type.
     */
    public SurfaceView getSurfaceSW() {
        return swScreenView;
    }

    /**
     * Works only when engineState is 2, and forwards the zoom type to the view selected by
     * decoding type, which must already exist. The menu is then closed and a notice names the
     * mode: 1 gives zoom_crop, 2 gives zoom_fit_to_screen, and any other value, for example 0,
     * gives zoom_full_screen.
     */
    public void adjustScreenSize(int type) {
        if (PlayEngine.getEngine().engineState == 2) {
            if (Global.decodingType == 0) {
                hwScreenView.adjustScreenSize(type);
            } else if (Global.decodingType == 1) {
                glScreenView.adjustScreenSize(type);
            } else {
                swScreenView.adjustScreenSize(type);
            }
            hideMenuBar();
            if (type == 1) {
                showTextNotification(context.getString(R.string.zoom_crop));
            } else if (type == 2) {
                showTextNotification(context
                                             .getString(R.string.zoom_fit_to_screen));
            } else {
                showTextNotification(context.getString(R.string.zoom_full_screen));
            }

        }
    }

    /**
     * Only the software path takes frame buffers; with decoding type 2 the software view must
     * already exist.
     */
    public void updateScreenWithData(ByteBuffer buff) {
        if (Global.decodingType == 2) {
            swScreenView.setBitmap(buff);
        }
    }

    /**
     * Does nothing unless the software view exists.
     */
    public void setVideoTimer(int timerInterval) {
        if (swScreenView != null) {
            swScreenView.setTimerInterval(timerInterval);
        }
    }

    /**
     * Closes at most one layer per press, checked in order: menu bar, then media info, then
     * Chromecast panel. Returns true when a layer was closed so the caller can skip its default
     * back handling; the unlock overlay and other layers are not checked.
     */
    public boolean onBackPressed() {
        boolean result = false;
        if (menuBar != null && menuBar.getVisibility() == VISIBLE) {
            result = true;
            hideMenuBar();
        } else if (videoInfoLayout != null && videoInfoLayout.getVisibility() == VISIBLE) {
            result = true;
            hideVideoInfo();
        } else if (chromecastView != null && chromecastView.getVisibility() == VISIBLE) {
            result = true;
            dismissChromecastLayout();
        }

        return result;
    }

    /**
     * First removes the DLNA panel and makes sure the render view for the current decoding type
     * exists, then hides the background, media info and Chromecast panel. The selected view is
     * made visible, the others are set INVISIBLE, and the engine is told the matching acceleration
     * flags. The screen is then kept awake and the header raised.
     */
    public void showScreen() {
        CLog.i(tag, "showScreen start");

        dismissDLnALayout();
        addView();

        showHideBackground(false);

        hideVideoInfo();
        dismissChromecastLayout();

        if (Global.decodingType == 0) {

            hwScreenView.setVisibility(View.VISIBLE);
            this.bringChildToFront(hwScreenView);
            requestLayout();

            if (swScreenView != null) {
                swScreenView.setVisibility(View.INVISIBLE);
            }

            if (glScreenView != null) {
                glScreenView.setVisibility(View.INVISIBLE);
            }

            hwScreenView.adjustScreenSize(Global.zoomType);
            // The flag pair differs per path: (true, false) here, (false, false) for software and
            // (false, true) for GL.
            PlayEngine.getEngine().setHardwareAccelerationToEngine(true, false);

        } else if (Global.decodingType == 2) {
            swScreenView.setVisibility(View.VISIBLE);
            this.bringChildToFront(swScreenView);

            requestLayout();

            if (hwScreenView != null) {
                hwScreenView.setVisibility(View.INVISIBLE);
            }

            if (glScreenView != null) {
                glScreenView.setVisibility(View.INVISIBLE);
            }

            // The software view gets the engine's current video size before ready() prepares it
            // for drawing.
            swScreenView.updateVideoDimension(
                    PlayEngine.getEngine().widthVideo,
                    PlayEngine.getEngine().heightVideo);

            swScreenView.ready();
            PlayEngine.getEngine().setHardwareAccelerationToEngine(false, false);

        } else {
            glScreenView.setVisibility(View.VISIBLE);
            this.bringChildToFront(glScreenView);

            requestLayout();

            if (swScreenView != null) {
                swScreenView.setVisibility(View.INVISIBLE);
            }

            if (hwScreenView != null) {
                hwScreenView.setVisibility(View.INVISIBLE);
            }

            glScreenView.adjustScreenSize(Global.zoomType);
            PlayEngine.getEngine().setHardwareAccelerationToEngine(false, true);
        }
        setKeepScreenOn(true);
        rlHeader.bringToFront();
        CLog.i(tag, "showScreen done");
    }

    /**
     * Hides the media info and menu, sets every existing render view to GONE, shows the
     * background, lets the screen sleep again, and hides subtitles. The constructor calls it, so a
     * new view starts in this state.
     */
    public void hideScreen() {
        hideVideoInfo();
        hideMenuBar();
        if (swScreenView != null) {
            swScreenView.setVisibility(View.GONE);
        }

        if (hwScreenView != null) {
            hwScreenView.setVisibility(View.GONE);
        }

        if (glScreenView != null) {
            glScreenView.setVisibility(View.GONE);
        }

        showHideBackground(true);
        setKeepScreenOn(false);

        hideSubtitle();

    }

    /**
     * Does nothing unless the software view exists.
     */
    public void stopDrawBitmapSW() {
        if (swScreenView != null) {
            swScreenView.stopDraw();
        }
    }

    /**
     * Closes the menu, then builds a new info overlay below the header on each call. Tapping the
     * overlay or the info content closes it. The scrolling card is centered horizontally, placed
     * under the header in portrait (orientation 0) and at the bottom in landscape, and fades in.
     */
    public void showMediaInfo(int widthResolution, int heightResolution,
                              int bitrate, String videoCodec, String audioCodec) {
        hideMenuBar();

        videoInfoLayout = new RelativeLayout(context);
        videoInfoLayout.setId(ID_VIDEO_INFO);
        int padding = DisplayUtils.dpToPixels(10);
        videoInfoLayout.setPadding(padding, padding, padding, padding);

        LayoutParams lp = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        lp.addRule(RelativeLayout.BELOW, ID_HEADER);

        addView(videoInfoLayout, lp);

        videoInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideVideoInfo();
            }
        });

        ChannelInformationLayout infoVideo = new ChannelInformationLayout(
                context, widthResolution, heightResolution, bitrate,
                videoCodec, audioCodec, activity, this);
        infoVideo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                hideVideoInfo();
            }
        });

        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(padding, padding, padding, padding);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setBackgroundResource(R.drawable.bg_media_info);
        scrollView.addView(infoVideo);

        if (Device.orientation == 0) {
            LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            lp1.addRule(RelativeLayout.BELOW, ID_HEADER);
            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            videoInfoLayout.addView(scrollView, lp1);
        } else {
            LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT,
                    LayoutParams.WRAP_CONTENT);

            lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
            lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            videoInfoLayout.addView(scrollView, lp1);
        }

        videoInfoLayout.startAnimation(AnimationUtils.loadAnimation(context,
                                                                    R.anim.fade_in));
    }

    /**
     * Starts a fade-out, removes the overlay, releases its drawables, and nulls the field, so a
     * later showMediaInfo always builds a new one.
     */
    public void hideVideoInfo() {
        if (videoInfoLayout != null) {
            videoInfoLayout.startAnimation(AnimationUtils.loadAnimation(
                    context, R.anim.fade_out));
            removeView(videoInfoLayout);

            DisplayUtils.unbindDrawables(videoInfoLayout, true);
            removeView(videoInfoLayout);

            videoInfoLayout = null;
        }
    }

    /**
     * With true, the background is made visible if needed and raised with the header above it,
     * then bounces in over 1 s. Selecting child 0 or 1 replaces any ads flipper in front, and a
     * connected cast session brings up the Chromecast panel. With false, the background only turns
     * INVISIBLE.
     */
    public void showHideBackground(boolean bShowHide) {
        if (bShowHide) {
            if (vfBackground.getVisibility() != VISIBLE) {
                // The value 0 equals View.VISIBLE.
                vfBackground.setVisibility(0);
                vfBackground.bringToFront();
                rlHeader.bringToFront();
                YoYo.with(Techniques.BounceInDown).duration(1000)
                        .playOn(vfBackground);

            }

            if (Device.orientation == 0) {
                vfBackground.setDisplayedChild(0);
            } else {
                vfBackground.setDisplayedChild(1);
            }

            VideoCastManager castManager =
                    MainApplication.getCastManager(context);
            if (castManager != null && castManager.isConnected()) {
                showChromecastLayout();
            }
        } else {
            if (vfBackground.getVisibility() == View.VISIBLE) {
                vfBackground.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Builds the flipper once with two plain views, portrait at index 0 and landscape at index 1,
     * whose backgrounds setTheme fills. Tapping the background opens the menu. Every call then
     * selects the child for the current orientation.
     */
    private void updateBackgroundImg() {
        if (vfBackground == null) {
            vfBackground = new ViewFlipper(context);
            vfBackground.setId(ID_BACKGROUND);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            addView(vfBackground, lp);

            View vPort = new View(context);
            vfBackground.addView(vPort, lp);

            View vLand = new View(context);
            vfBackground.addView(vLand, lp);

            vfBackground.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    showMenuBar();
                }
            });
        }

        if (Device.orientation == 0) {
            vfBackground.setDisplayedChild(0);
        } else {
            vfBackground.setDisplayedChild(1);
        }
    }

    /**
     * Reselects the background and drops the menu and media info. While the engine is in state 2
     * or pausing, the stored zoom type is reapplied to the active render view, if it exists, so
     * the video fits the new dimensions. Subtitles are told about the orientation change last.
     */
    public void onConfigurationChanged() {
        PlayEngine engine = PlayEngine.getEngine();
        updateBackgroundImg();
        hideMenuBar();
        hideVideoInfo();

        if (engine.engineState == 2
                || engine.isPausing()) {
            if (Global.decodingType == 0) {
                if (hwScreenView != null) {
                    hwScreenView.adjustScreenSize(Global.zoomType);
                }
            } else if (Global.decodingType == 1) {
                if (glScreenView != null) {
                    glScreenView.adjustScreenSize(Global.zoomType);
                }
            } else if (swScreenView != null) {
                swScreenView.adjustScreenSize(Global.zoomType);
            }
        }

        if (subtitleView != null) {
            subtitleView.onOrientationChange();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width,
                               int height) {
        Log.i("on change surface");
    }

    /**
     * Raises the static availability flag before asking the engine's hardware decoder to
     * reconfigure its video codec.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {

        Log.i("on create surface");
        HardwareDecode.bSurfaceAvailable = true;
        PlayEngine.getEngine().hardware_decode.reConfigureVideoCodec();

    }

    /**
     * Only clears the availability flag; the codec is not reconfigured here.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.i("on destroy surface");
        HardwareDecode.bSurfaceAvailable = false;

    }

    /**
     * A theme other than Default loads PosterPortBg.png and PosterLandBg.png from its local files
     * into the portrait and landscape children. A null or Default theme uses the bundled
     * drawables. The background flipper must already exist, which the constructor guarantees.
     */
    public void setTheme(ThemeManager.ThemeObject theme) {

        if (theme != null && !"Default".equals(theme.getName())) {
            String path = theme.pathLocal("PosterPortBg.png");

            BitmapDrawable draw = new BitmapDrawable(getResources(), path);
            vfBackground.getChildAt(0).setBackgroundDrawable(draw);

            path = theme.pathLocal("PosterLandBg.png");

            draw = new BitmapDrawable(getResources(), path);
            vfBackground.getChildAt(1).setBackgroundDrawable(draw);
        } else {
            vfBackground.getChildAt(0)
                    .setBackgroundResource(R.drawable.bg_screen_port);

            vfBackground.getChildAt(1)
                    .setBackgroundResource(R.drawable.bg_screen_land);
        }
    }

    /**
     * Builds a sliding flipper with one image per product whose ads position is 1. Each image is
     * tagged with its product and its poster is loaded from the product's URL. If at least one
     * image was added, the flipper is inserted as background child 2 and rotation starts after 10
     * s. If none qualify, nothing is added.
     */
    public void startAdsTimer() {
        Log.i("Start Ads timer");

        MDCAds ads = MDCAds.sharedInstant();

        ViewFlipper vfAds = new ViewFlipper(context);
        vfAds.setInAnimation(context, R.anim.push_right_in);
        vfAds.setOutAnimation(context, R.anim.push_left_out);

        if (ads.products != null) {
            for (MDCProduct product : ads.products) {
                if (product.getAdsPosition() == 1 || product.getAdsPosition() == 1) {
                    ImageView iv = new ImageView(context);
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv.setOnClickListener(this);
                    iv.setTag(product);
                    UrlImageViewHelper.setUrlDrawable(iv, product.getPosterImageURL());
                    vfAds.addView(iv);
                }
            }
        }

        if (vfAds.getChildCount() > 0) {
            Log.i("MDC ADS COUNT = " + vfAds.getChildCount());
            vfBackground.addView(vfAds, 2);
            handler.postDelayed(runShowAds, 10000);
        }

    }

    /**
     * Shared click target for the showcase, the status layer and the ad images; taps are taken
     * here with no action.
     */
    @Override
    public void onClick(View v) {
    }

    /**
     * Drops every runnable pending on the shared handler, including the menu auto-hide, notice
     * removal and ad rotation. The recording timer runs on its own Timer thread and stops through
     * hideRecodingTimer instead.
     */
    public void onDestroy() {
        handler.removeCallbacksAndMessages(null);
    }

}
