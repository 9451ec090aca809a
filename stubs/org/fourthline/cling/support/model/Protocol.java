// Stand-in for org.fourthline.cling.support.model.Protocol (Cling, not served): the transport
// protocol of a DIDL resource's protocolInfo.
package org.fourthline.cling.support.model;

/**
 * Only HTTP_GET exists here; Cling's Protocol has more constants, such as ALL ("*").
 */
public enum Protocol {
	HTTP_GET("http-get");

	private final String protocolString;

	Protocol(String protocolString) {
		this.protocolString = protocolString;
	}

	@Override
	public String toString() {
		return protocolString;
	}
}
