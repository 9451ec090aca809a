// Stand-in for droidupnp's IUpnpDevice (not served): a UPnP device found on the network.
package org.droidupnp.model.upnp;

public interface IUpnpDevice {
	String getFriendlyName();

	/** Friendly name and model, for logs. */
	String getDisplayString();

	/** Shown after the friendly name when a list asks for more detail. */
	String getExtendedInformation();

	/** True when the device offers the service (e.g. "RenderingControl"). */
	boolean asService(String service);
}
