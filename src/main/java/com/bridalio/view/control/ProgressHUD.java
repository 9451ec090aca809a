package com.bridalio.view.control;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small centred box with a spinner and a message that covers the screen while work runs. The
 * views are built in code.
 */
public class ProgressHUD extends Dialog {

	private ProgressHUD(Context context) {
		super(context);
	}

	/**
	 * Builds and shows a HUD.
	 *
	 * @param message
	 *            text under the spinner; null or empty shows the spinner alone
	 * @param indeterminate
	 *            whether the spinner shows no progress amount
	 * @param cancelable
	 *            whether Back cancels it
	 * @param cancelListener
	 *            called when it is cancelled, may be null
	 */
	public static ProgressHUD show(Context context, CharSequence message, boolean indeterminate,
			boolean cancelable, OnCancelListener cancelListener) {
		ProgressHUD dialog = new ProgressHUD(context);
		// Window features must be requested before setContentView() adds content, or the dialog
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		float density = context.getResources().getDisplayMetrics().density;
		// 20 dp in pixels: at density 2.0 this is 40 px; half of it (20 px) spaces the message
		// from the spinner.
		int padding = (int) (20 * density);

		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setGravity(Gravity.CENTER);
		box.setPadding(padding, padding, padding, padding);
		box.setMinimumWidth((int) (120 * density));
		GradientDrawable background = new GradientDrawable();
		// ARGB: black with alpha 0xCC (204 of 255), so the screen shows through faintly.
		background.setColor(0xCC000000);
		background.setCornerRadius(10 * density);
		box.setBackgroundDrawable(background);

		ProgressBar spinner = new ProgressBar(context);
		spinner.setIndeterminate(indeterminate);
		box.addView(spinner);

		if (message != null && message.length() > 0) {
			TextView text = new TextView(context);
			text.setText(message);
			text.setTextColor(Color.WHITE);
			text.setGravity(Gravity.CENTER);
			text.setPadding(0, padding / 2, 0, 0);
			box.addView(text);
		}

		dialog.setContentView(box);
		dialog.setCancelable(cancelable);
		// Touching outside never cancels it, even when cancelable is true; only Back does.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(cancelListener);
		// A transparent window background lets only the rounded box show, not the dialog's default
		// frame.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		dialog.show();
		return dialog;
	}
}
