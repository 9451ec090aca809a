// Stand-in for org.fourthline.cling.support.model.ProtocolInfo (Cling, not served): a DIDL
// resource's "protocol:network:contentFormat:additionalInfo".
package org.fourthline.cling.support.model;

/**
 * Only the content format can be read here; Cling's ProtocolInfo has a getter for each field.
 */
public class ProtocolInfo {
	private final Protocol protocol;
	private final String network;
	private final String contentFormat;
	private final String additionalInfo;

	public ProtocolInfo(Protocol protocol, String network, String contentFormat, String additionalInfo) {
		this.protocol = protocol;
		this.network = network;
		this.contentFormat = contentFormat;
		this.additionalInfo = additionalInfo;
	}

	/** The MIME type. */
	public String getContentFormat() {
		return contentFormat;
	}

	@Override
	public String toString() {
		return protocol + ":" + network + ":" + contentFormat + ":" + additionalInfo;
	}
}
