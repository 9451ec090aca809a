/*
 * Shows ProgressHUD on a Robolectric activity twice, first not cancelable and then cancelable. It
 * checks that the message text is in the window and what the back button does in each case.
 */
package com.bridalio.view.control;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bridalio.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The HUD BroadcastLayout shows while the camera starts. */
@RunWith(RobolectricTestRunner.class)
public class ProgressHUDTest {

    @Test
    public void showsMessageAndBackCancelsOnlyWhenCancelable() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ProgressHUD hud = ProgressHUD.show(activity, "Starting Camera...", true, false, null);
        assertTrue(hud.isShowing());
        assertTrue(hasText(hud.getWindow().getDecorView(), "Starting Camera..."));
        // The HUD is not cancelable, so back leaves it up.
        hud.onBackPressed();
        assertTrue(hud.isShowing());
        hud.dismiss();

        // A one-element array lets the lambda record the call.
        final boolean[] cancelled = {false};
        ProgressHUD cancelable = ProgressHUD.show(activity, null, true, true, d -> cancelled[0] = true);
        cancelable.onBackPressed();
        // Idles the looper so a posted cancel callback has run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cancelable.isShowing());
        assertTrue(cancelled[0]);
    }

    static boolean hasText(View view, String text) {
        // Searches every TextView that AppHost.all finds under the view; contentEquals compares
        // the text whatever CharSequence class holds it.
        return AppHost.all(view, TextView.class).stream().anyMatch(t -> text.contentEquals(t.getText()));
    }
}
