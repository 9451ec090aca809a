/*
 * Stand-in for the Smaato SOMA SDK (com.smaato.soma, not served): a banner's
 * request settings; it keeps them.
 */
package com.smaato.soma;

public class AdSettings {
	private AdType adType;
	private long adspaceId;
	private long publisherId;

	public void setAdType(AdType adType) {
		this.adType = adType;
	}

	public void setAdspaceId(long adspaceId) {
		this.adspaceId = adspaceId;
	}

	public void setPublisherId(long publisherId) {
		this.publisherId = publisherId;
	}
}
