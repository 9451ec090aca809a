/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): a banner
 * answer.
 */
package com.smaato.soma;

public interface ReceivedBannerInterface {
	ErrorCode getErrorCode();
}
