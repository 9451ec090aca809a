/*
 * Starts the app and walks its home screen and both drawers, printing what each shows and
 * asserting the guest state. It also builds MainActivity directly to check its unsupported-device
 * dialog. The first test checks that the home layout is current, then opens the left drawer and
 * reads its menu rows and header. It closes that drawer before opening the right one and listing
 * the tab pager's page titles.
 */
package com.bridalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bridalio.activity.MainActivity;
import com.bridalio.menudrawer.Category;
import com.bridalio.menudrawer.Item;
import com.bridalio.player.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README, "Start"): the manifest's launcher activity, followed to MainActivity's home
 * screen; prints the screen and what each drawer lists when opened.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsFromTheLauncherToTheHomeScreenWithBothDrawersFilled() {
		// The activity is reached through AppHost, which returns it already on the home layout
		// that the next line asserts.
		MainActivity main = AppHost.start();
		assertEquals(MainActivity.ID_HOME, main.currentIdLayout);
		System.out.println("Screen: " + main.homeLayout.getClass().getSimpleName() + " (home), shown: "
				+ main.homeLayout.isShown());

		DrawerLayout drawers = (DrawerLayout) main.findViewById(R.id.drawer_layout);
		// The handler is called with nulls, as the test only needs its effect of opening the left
		// drawer.
		main.OnClickLeftMenu(null, null);
		// The open state is asserted only after AppHost.slide has run on the drawer layout.
		AppHost.slide(drawers);
		assertTrue(drawers.isDrawerOpen(Gravity.LEFT));
		List<String> left = new ArrayList<String>();
		Adapter menu = AppHost.find(main.findViewById(R.id.left_drawer), ListView.class).getAdapter();
		for (int i = 0; i < menu.getCount(); i++) {
			Object o = menu.getItem(i);
			// Item rows give their title; Category rows are wrapped in brackets so headings stand
			// apart in the printout. Rows of any other type are skipped.
			if (o instanceof Item) {
				left.add(((Item) o).getmTitle());
			} else if (o instanceof Category) {
				left.add("[" + ((Category) o).getmTitle() + "]");
			}
		}
		System.out.println("Left drawer: " + left);
		assertTrue(left.contains("Home"));
		// a guest's header: the name "Guest" and no pro label
		String name = ((TextView) main.findViewById(R.id.header_user_name)).getText().toString();
		System.out.println("Left drawer header: " + name);
		assertEquals("Guest", name);
		assertFalse(main.findViewById(R.id.header_proversion).isShown());
		// The left drawer is closed and slid shut first, so the later check on the right drawer
		// sees it alone.
		drawers.closeDrawers();
		AppHost.slide(drawers);

		main.OnClickRightMenu(null, null);
		AppHost.slide(drawers);
		assertTrue(drawers.isDrawerOpen(Gravity.RIGHT));
		ViewPager pager = (ViewPager) main.findViewById(R.id.tab_pager);
		List<String> tabs = new ArrayList<String>();
		for (int i = 0; i < pager.getAdapter().getCount(); i++) {
			tabs.add(String.valueOf(pager.getAdapter().getPageTitle(i)));
		}
		System.out.println("Right drawer tabs: " + tabs);
		assertFalse(tabs.isEmpty());
	}

	@Test
	public void refusesTheDefaultDeviceProfileAndItsButtonCloses() {
		// Unlike the first test, this builds MainActivity directly rather than through AppHost,
		// and expects the unsupported-device dialog to appear as the latest dialog.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("Unsupported device"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click's effects are let run through AppHost.idle before isFinishing is checked.
		AppHost.idle(java.time.Duration.ZERO);
		assertTrue(main.isFinishing());
	}
}
