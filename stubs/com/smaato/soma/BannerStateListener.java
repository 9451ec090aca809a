/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the listener
 * for a banner's landing page; as no ad is filled, it is never called.
 */
package com.smaato.soma;

import com.smaato.soma.exception.ClosingLandingPageFailed;

public interface BannerStateListener {
	void onWillOpenLandingPage(BaseView baseView);
	void onWillCloseLandingPage(BaseView baseView) throws ClosingLandingPageFailed;
}
