// Stand-in for android.support.v7.media.MediaRouter (mediarouter-v7, not served). The network it
// sees holds one device: the stand-in Chromecast, a route that supports the Cast remote playback
// categories of any receiver application. An active scan reports it to the callback that asked;
// selecting or unselecting it (MediaRouteButton's dialog, VideoCastManager) is told to every
// callback whose selector it matches. It takes no MediaControlIntent requests: the Cast side of the
// stand-in works through VideoCastManager and RemoteMediaPlayer.
package android.support.v7.media;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.cast.CastMediaControlIntent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class MediaRouter {
	public static final int CALLBACK_FLAG_PERFORM_ACTIVE_SCAN = 1;

	private static MediaRouter sInstance;

	private final List<RouteInfo> routes = new ArrayList<RouteInfo>();
	private final Map<Callback, CallbackRecord> callbacks = new LinkedHashMap<Callback, CallbackRecord>();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private RouteInfo selectedRoute;

	private MediaRouter() {
		ProviderInfo castProvider = new ProviderInfo("com.google.android.gms");
		routes.add(new RouteInfo("stand-in-chromecast", "Stand-in Chromecast", castProvider,
				CastMediaControlIntent.categoryForRemotePlayback()));
	}

	/** One router per process. */
	public static synchronized MediaRouter getInstance(Context context) {
		if (context == null)
			throw new IllegalArgumentException("context must not be null");
		if (sInstance == null)
			sInstance = new MediaRouter();
		return sInstance;
	}

	/**
	 * Adding a callback again replaces its selector and flags. With CALLBACK_FLAG_PERFORM_ACTIVE_SCAN
	 * the scan runs on the main thread and reports each route that matches the selector through
	 * onRouteAdded.
	 */
	public void addCallback(MediaRouteSelector selector, final Callback callback, int flags) {
		if (selector == null || callback == null)
			throw new IllegalArgumentException("selector and callback must not be null");
		final CallbackRecord record = new CallbackRecord(selector);
		callbacks.put(callback, record);
		if ((flags & CALLBACK_FLAG_PERFORM_ACTIVE_SCAN) != 0) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (callbacks.get(callback) != record)
						return;
					for (RouteInfo route : new ArrayList<RouteInfo>(routes)) {
						if (route.matchesSelector(record.selector))
							callback.onRouteAdded(MediaRouter.this, route);
					}
				}
			});
		}
	}

	public void removeCallback(Callback callback) {
		callbacks.remove(callback);
	}

	public List<RouteInfo> getRoutes() {
		return Collections.unmodifiableList(routes);
	}

	/** Null when no route is selected. */
	public RouteInfo getSelectedRoute() {
		// The library always has a selected route (the default one), so it never gives null. This
		// stub does give null.
		return selectedRoute;
	}

	/** Null unselects the current route. */
	public void selectRoute(RouteInfo route) {
		// The library throws IllegalArgumentException for a null route. Here null unselects.
		if (route == selectedRoute)
			return;
		RouteInfo old = selectedRoute;
		selectedRoute = route;
		for (Map.Entry<Callback, CallbackRecord> e : new ArrayList<Map.Entry<Callback, CallbackRecord>>(callbacks.entrySet())) {
			if (old != null && old.matchesSelector(e.getValue().selector))
				e.getKey().onRouteUnselected(this, old);
		}
		for (Map.Entry<Callback, CallbackRecord> e : new ArrayList<Map.Entry<Callback, CallbackRecord>>(callbacks.entrySet())) {
			if (route != null && route.matchesSelector(e.getValue().selector))
				e.getKey().onRouteSelected(this, route);
		}
	}

	private static final class CallbackRecord {
		final MediaRouteSelector selector;

		CallbackRecord(MediaRouteSelector selector) {
			this.selector = selector;
		}
	}

	public static final class ProviderInfo {
		private final String packageName;

		ProviderInfo(String packageName) {
			this.packageName = packageName;
		}

		public String getPackageName() {
			return packageName;
		}
	}

	public static final class RouteInfo {
		private final String id;
		private final String name;
		private final ProviderInfo provider;
		private final String categoryPrefix;

		RouteInfo(String id, String name, ProviderInfo provider, String categoryPrefix) {
			this.id = id;
			this.name = name;
			this.provider = provider;
			this.categoryPrefix = categoryPrefix;
		}

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}

		/** True when the route supports every control category of the selector. */
		public boolean matchesSelector(MediaRouteSelector selector) {
			// The library matches when the route's control filters hold at least one of the
			// selector's categories. This stub needs every category to match, so an empty selector
			// matches.
			for (String category : selector.getControlCategories()) {
				if (!category.startsWith(categoryPrefix))
					return false;
			}
			return true;
		}

		/** The stand-in Chromecast answers every control request with an error. */
		public void sendControlRequest(Intent intent, ControlRequestCallback callback) {
			if (callback != null)
				callback.onError(name + " (from " + provider.getPackageName()
						+ ") takes no media control requests: " + intent.getAction(), null);
		}

		@Override
		public String toString() {
			return "RouteInfo{" + id + ", " + name + "}";
		}
	}

	public static abstract class Callback {
		public void onRouteSelected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteUnselected(MediaRouter router, RouteInfo route) {
		}

		public void onRouteAdded(MediaRouter router, RouteInfo route) {
		}

		public void onRouteRemoved(MediaRouter router, RouteInfo route) {
		}

		public void onRouteChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRouteVolumeChanged(MediaRouter router, RouteInfo route) {
		}

		public void onRoutePresentationDisplayChanged(MediaRouter router, RouteInfo route) {
		}

		public void onProviderAdded(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderRemoved(MediaRouter router, ProviderInfo provider) {
		}

		public void onProviderChanged(MediaRouter router, ProviderInfo provider) {
		}
	}

	public static abstract class ControlRequestCallback {
		public void onResult(Bundle data) {
		}

		public void onError(String error, Bundle data) {
		}
	}
}
