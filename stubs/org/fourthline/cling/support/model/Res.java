// Stand-in for org.fourthline.cling.support.model.Res (Cling, not served): a DIDL resource, its
// URL (value) and protocolInfo.
package org.fourthline.cling.support.model;

public class Res {
	private ProtocolInfo protocolInfo;
	private String value;

	public Res() {
	}

	public ProtocolInfo getProtocolInfo() {
		return protocolInfo;
	}

	public void setProtocolInfo(ProtocolInfo protocolInfo) {
		this.protocolInfo = protocolInfo;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
