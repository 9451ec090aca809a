/*
 * Global static holders for the UPnP service controller and factory, null until assigned.
 */
package com.syvorix.main;

import org.droidupnp.controller.upnp.IUpnpServiceController;
import org.droidupnp.model.upnp.IFactory;

public class DLnA {
	public static IUpnpServiceController upnpServiceController = null;
	public static IFactory factory = null;
}
