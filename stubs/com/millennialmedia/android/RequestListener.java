/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): the listener
 * for ad requests, with RequestListenerImpl doing nothing in each callback.
 */
package com.millennialmedia.android;

public interface RequestListener {
	void requestCompleted(MMAd mmAd);
	void requestFailed(MMAd mmAd, MMException exception);
	void MMAdRequestIsCaching(MMAd mmAd);
	void MMAdOverlayLaunched(MMAd mmAd);
	void MMAdOverlayClosed(MMAd mmAd);
	void onSingleTap(MMAd mmAd);

	class RequestListenerImpl implements RequestListener {
		@Override
		public void requestCompleted(MMAd mmAd) {
		}

		@Override
		public void requestFailed(MMAd mmAd, MMException exception) {
		}

		@Override
		public void MMAdRequestIsCaching(MMAd mmAd) {
		}

		@Override
		public void MMAdOverlayLaunched(MMAd mmAd) {
		}

		@Override
		public void MMAdOverlayClosed(MMAd mmAd) {
		}

		@Override
		public void onSingleTap(MMAd mmAd) {
		}
	}
}
