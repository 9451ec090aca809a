// Stand-in for droidupnp's IFactory (not served): makes the UPnP controller and the renderer
// state and command objects.
package org.droidupnp.model.upnp;

import android.content.Context;

import org.droidupnp.controller.upnp.IUpnpServiceController;

public interface IFactory {
	IUpnpServiceController createUpnpServiceController(Context ctx);

	ARendererState createRendererState();

	/** Null when no renderer is selected. */
	IRendererCommand createRendererCommand(IRendererState rs);
}
