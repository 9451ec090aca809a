/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): the
 * downloader a banner answer comes from.
 */
package com.smaato.soma;

public interface AdDownloaderInterface {
}
