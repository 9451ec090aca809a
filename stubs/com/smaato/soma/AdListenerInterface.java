/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the listener
 * for banner answers.
 */
package com.smaato.soma;

import com.smaato.soma.exception.AdReceiveFailed;

public interface AdListenerInterface {
	void onReceiveAd(AdDownloaderInterface adDownloader, ReceivedBannerInterface receivedBanner) throws AdReceiveFailed;
}
