// Stand-in for android.support.v7.app.MediaRouteButton (mediarouter-v7, not served): a button with
// the word "Cast" (the library's icon is not here). A tap opens a dialog: with no route selected
// it lists the routes that match the button's selector (the stand-in Chromecast) and selecting one
// selects it in MediaRouter; with a route selected it offers "Disconnect", which unselects it.
package android.support.v7.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

public class MediaRouteButton extends Button {
	private MediaRouteSelector selector;

	public MediaRouteButton(Context context) {
		this(context, null);
	}

	public MediaRouteButton(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.buttonStyle);
	}

	public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		if (getText() == null || getText().length() == 0)
			setText("Cast");
	}

	public void setRouteSelector(MediaRouteSelector selector) {
		if (selector == null)
			throw new IllegalArgumentException("selector must not be null");
		this.selector = selector;
	}

	@Override
	public boolean performClick() {
		super.performClick();
		if (selector == null)
			return false;
		final MediaRouter router = MediaRouter.getInstance(getContext());
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		MediaRouter.RouteInfo selected = router.getSelectedRoute();
		if (selected != null && selected.matchesSelector(selector)) {
			builder.setTitle(selected.getName()).setPositiveButton("Disconnect",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							router.selectRoute(null);
						}
					});
		} else {
			final List<MediaRouter.RouteInfo> routes = new ArrayList<MediaRouter.RouteInfo>();
			for (MediaRouter.RouteInfo route : router.getRoutes()) {
				if (route.matchesSelector(selector))
					routes.add(route);
			}
			builder.setTitle("Cast to");
			if (routes.isEmpty()) {
				builder.setMessage("No devices found");
			} else {
				String[] names = new String[routes.size()];
				for (int i = 0; i < names.length; i++)
					names[i] = routes.get(i).getName();
				builder.setItems(names, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						router.selectRoute(routes.get(which));
					}
				});
			}
		}
		builder.create().show();
		return true;
	}
}
