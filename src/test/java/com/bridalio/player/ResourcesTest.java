/*
 * Inflates the app's layouts in a themed context and checks that each id a screen looks up is
 * present and is an instance of the class given for it. It also checks that ViewFlipper children
 * sit at the indexes the code switches between. check inflates either into a new RelativeLayout or
 * as a root of its own, asserts an optional root class, then walks idTypes as alternating id and
 * class-name pairs. Class names are strings loaded with Class.forName, so a class that cannot be
 * loaded makes the test throw ClassNotFoundException. The last test reads the manifest through the
 * package manager for the launcher and link targets, pins a drawable id and checks the type of the
 * spinner drawable.
 */
package com.bridalio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Each layout a screen inflates holds the ids its class looks up, of the types it casts them to;
 * the manifest starts at BannerActivity.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcesTest {

    /**
     * Wrapping the application in R.style.AppTheme lets layouts that reference theme attributes
     * resolve them when they are inflated.
     */
    private final Context ctx = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);

    /** Inflates like the screen does (into a RelativeLayout, or as its own root) and checks id/type pairs. */
    private View check(int layout, boolean intoParent, String rootType, Object... idTypes) throws Exception {
        View root;
        if (intoParent) {
            // With attachToRoot true, inflate returns the RelativeLayout parent rather than the
            // layout's own root. Every call that passes intoParent true therefore passes rootType
            // null, and ids are searched beneath the parent.
            root = LayoutInflater.from(ctx).inflate(layout, new RelativeLayout(ctx), true);
        } else {
            // With a null parent, inflate returns the layout's own root, so rootType can be
            // checked against it.
            root = LayoutInflater.from(ctx).inflate(layout, null);
        }
        if (rootType != null) {
            // The expected class name serves as the failure message.
            assertTrue(rootType, Class.forName(rootType).isInstance(root));
        }
        // idTypes must hold an even number of entries; an odd count ends in
        // ArrayIndexOutOfBoundsException. In the messages, "#n" is the pair index, so the third
        // pair reports as #2.
        for (int i = 0; i < idTypes.length; i += 2) {
            View v = root.findViewById((Integer) idTypes[i]);
            String type = (String) idTypes[i + 1];
            assertNotNull(type + " #" + i / 2, v);
            // isInstance accepts subclasses, so VIEW matches any view and a custom subclass of
            // TextView passes as TV.
            assertTrue(type + " #" + i / 2 + " is " + v.getClass(), Class.forName(type).isInstance(v));
        }
        return root;
    }

    /**
     * Short names for the class names handed to check; VIEW is used where the code accepts any
     * view type.
     */
    private static final String VIEW = "android.view.View", TV = "android.widget.TextView",
            IV = "android.widget.ImageView", RL = "android.widget.RelativeLayout",
            VF = "android.widget.ViewFlipper", ET = "android.widget.EditText",
            LV = "android.widget.ListView", PB = "android.widget.ProgressBar";

    @Test
    public void screenLayoutsHoldTheViewsTheirActivitiesCast() throws Exception {
        // The drawer root must hold a flipper as its content frame and a RelativeLayout for each
        // of the two drawers.
        check(R.layout.activity_main, false, "android.support.v4.widget.DrawerLayout",
                R.id.content_frame, VF, R.id.left_drawer, RL, R.id.right_drawer, RL);
        check(R.layout.intro, false, RL, R.id.rl_intro, RL, R.id.tv_application_name, TV, R.id.tv_version, TV);
        check(R.layout.activity_camera_capture, false, RL,
                R.id.main_streamingcamera, RL,
                R.id.cameraPreview_afl, "com.synerex.livemedia.streamingcamera.AspectFrameLayout",
                R.id.cameraPreview_surfaceView, "android.opengl.GLSurfaceView",
                R.id.rl_broadcastinfo, "com.bridalio.view.layout.BroadcastInfoLayout",
                R.id.toggleRecording_button, VIEW, R.id.pb_loading, PB, R.id.tv_channelname, TV,
                R.id.iv_help, VIEW, R.id.iv_more, VIEW);
        check(R.layout.user_password, false, RL, R.id.et_user, ET, R.id.et_password, ET);
        check(R.layout.about, false, RL, R.id.tv_app_name, TV, R.id.tv_version, TV);
        check(R.layout.exit, true, null, R.id.tv_name, TV, R.id.iv_ads, IV, R.id.tv_download, TV,
                R.id.tv_exit, TV, R.id.tv_slogan, TV);
        check(R.layout.dlna_layout, false, null, R.id.rl_dlna, VIEW, R.id.iv_close, VIEW,
                R.id.tv_now_casting, TV, R.id.tv_device, TV);
        // Only the class of the root is checked here; no id pairs follow.
        check(R.layout.cast_button, false, "android.support.v7.app.MediaRouteButton");
        check(R.layout.chromecast_layout, true, null, R.id.textView1, TV);
        check(R.layout.engine_status, false, RL, R.id.tv_loading, TV,
                R.id.shimmer_view_container, "com.facebook.shimmer.ShimmerFrameLayout");
    }

    @Test
    public void drawerAndMenuBarLayoutsHoldTheirViews() throws Exception {
        check(R.layout.header_left_menu, false, RL, R.id.header_avatar, IV,
                R.id.header_proversion, TV, R.id.header_user_name, TV);
        check(R.layout.user_info, false, RL, R.id.iv_avatar, IV, R.id.tv_name, TV,
                R.id.tv_channel_number, TV, R.id.iv_close, VIEW);
        check(R.layout.channels_of_user, true, null, R.id.lv_channels, "com.xlib.customlistview.LoadMoreListView");
        check(R.layout.media_tabs, false, RL,
                R.id.tab_page_indicator, "com.xlib.viewpagerindicator.TabPageIndicator",
                R.id.tab_pager, "android.support.v4.view.ViewPager");
        // Pairs found in both the portrait and the landscape menu are checked in each. The
        // landscape menu is then inflated again to check the views only it has.
        Object[] both = {R.id.iv_rotate, VIEW, R.id.iv_adjust_screen, VIEW, R.id.iv_stream_info, VIEW,
                R.id.iv_share_stream, VIEW, R.id.iv_chat, VIEW, R.id.iv_lock_screen, VIEW,
                R.id.rl_seekbar, RL, R.id.sb_timer, "android.widget.SeekBar", R.id.tv_play, TV, R.id.tv_total, TV};
        check(R.layout.menu_port, true, null, both);
        // Keeps the inflated landscape tree so its flippers can be checked below.
        View land = check(R.layout.menu_land, true, null, both);
        check(R.layout.menu_land, true, null, R.id.iv_show_menu_left, VIEW, R.id.iv_show_menu_right, VIEW,
                R.id.iv_add_fav, IV, R.id.iv_remove_fav, VIEW, R.id.iv_record_land, IV,
                R.id.iv_stop_record_land, VIEW, R.id.tv_stream_name, TV, R.id.rl_play_record, VIEW);
        // MenuBar flips child 0/1 of each pair by state
        assertFlipper(land, R.id.vf_play_pause, R.id.iv_play, R.id.iv_pause);
        // Index 0 is add and index 1 is remove, the same order the stream row uses.
        assertFlipper(land, R.id.vf_add_remove_fav, R.id.iv_add_fav, R.id.iv_remove_fav);
        assertFlipper(land, R.id.vf_start_stop_record, R.id.iv_record_land, R.id.iv_stop_record_land);
        View row = check(R.layout.stream_row, true, null, R.id.tv_thumb, TV, R.id.iv_add_fav, IV,
                R.id.iv_remove_fav, IV, R.id.tv_name, TV, R.id.tv_code, TV, R.id.tv_views, TV,
                R.id.tv_online_date, TV, R.id.tv_publisher, TV, R.id.iv_loading, IV);
        // Same child order as the landscape menu, so one rule of child 0 or 1 by state fits both.
        assertFlipper(row, R.id.vf_add_remove_fav, R.id.iv_add_fav, R.id.iv_remove_fav);
    }

    @Test
    public void chatAndMessageLayoutsHoldTheirViews() throws Exception {
        // The conversation list is a pull-to-refresh list inside messages_viewflipper.
        View messages = check(R.layout.messages, true, null, R.id.messages_menu_btn, IV,
                R.id.messages_fav_channel, IV, R.id.messages_viewflipper, VF,
                R.id.messages_listconversaction, "com.handmark.pulltorefresh.library.PullToRefreshListView");
        // the conversation list must be child 0; the open conversation is appended as child 1
        assertEquals(R.id.messages_listconversaction,
                ((ViewFlipper) messages.findViewById(R.id.messages_viewflipper)).getChildAt(0).getId());
        // new_message repeats the messages_fav_channel id from messages.
        View newMessage = check(R.layout.new_message, true, null, R.id.new_message_back, TV,
                R.id.new_message_user_name, TV, R.id.messages_fav_channel, IV, R.id.new_message_listview, LV,
                R.id.et_message_input, ET, R.id.rl_footer, RL, R.id.tv_send_message, TV);
        View chats = check(R.layout.chats_layout_default, true, null, R.id.chats_box_footer, RL,
                R.id.chats_box_progressbar, PB, R.id.chats_layout_input, ET, R.id.chats_box_chatslist, LV,
                R.id.chats_layout_send, TV);
        // the footers' heights are changed through RelativeLayout.LayoutParams
        assertTrue(newMessage.findViewById(R.id.rl_footer).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // Both footers are checked, since the one in chats_layout_default has its height changed
        // in the same way.
        assertTrue(chats.findViewById(R.id.chats_box_footer).getLayoutParams() instanceof RelativeLayout.LayoutParams);
        // Chat rows and conversation rows must both carry the same four chat_row ids.
        for (int layout : new int[] {R.layout.chat_row_default, R.layout.conversaction_row}) {
            check(layout, true, null, R.id.chat_row_avatar, IV, R.id.chat_row_user_name, TV,
                    R.id.chat_row_time, TV, R.id.chat_row_content, TV);
        }
        check(R.layout.message_sent_row, true, null, R.id.sent_message_avatar, IV,
                R.id.sent_message_content, TV, R.id.sent_message_time, TV);
        check(R.layout.message_inbox_row, true, null, R.id.inbox_message_content, TV, R.id.inbox_message_time, TV);
    }

    @Test
    public void launcherAndLinksOpenBannerActivityAndClingIdsKeepTheirValues() {
        // The query is limited to this package, and exactly one launcher activity must match it.
        List<ResolveInfo> launch = ctx.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName()), 0);
        assertEquals(1, launch.size());
        assertEquals("com.bridalio.activity.BannerActivity", launch.get(0).activityInfo.name);
        // A custom live: scheme and a file: URI, each sent as a browsable view intent, must
        // resolve to BannerActivity. A null result ends the test with NullPointerException.
        for (String url : new String[] {"live://host/stream", "file:///sdcard/video.mp4"}) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    .addCategory(Intent.CATEGORY_BROWSABLE).setPackage(ctx.getPackageName());
            assertEquals(url, "com.bridalio.activity.BannerActivity",
                    ctx.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        }
        // PlaylistRow reads ic_folder through com.lib.cling.R, whose value javac inlines
        assertEquals(0x7f02014e, R.drawable.ic_folder);
        // R.anim.spinner must load through getDrawable as an AnimationDrawable.
        assertEquals(android.graphics.drawable.AnimationDrawable.class,
                ctx.getResources().getDrawable(R.anim.spinner, null).getClass());
    }

    /**
     * Compares the ids of the first two children by index. With fewer than two children,
     * getChildAt returns null and the check throws NullPointerException.
     */
    private static void assertFlipper(View root, int flipper, int child0, int child1) {
        ViewGroup vf = (ViewGroup) root.findViewById(flipper);
        assertEquals(child0, vf.getChildAt(0).getId());
        assertEquals(child1, vf.getChildAt(1).getId());
    }
}
