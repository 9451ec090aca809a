// Stand-in for droidupnp's cling Factory (not served): makes the controller, and renderer states
// and commands for the renderer that controller has selected.
package org.droidupnp.controller.cling;

import android.content.Context;

import org.droidupnp.controller.upnp.IUpnpServiceController;
import org.droidupnp.model.cling.RendererCommand;
import org.droidupnp.model.cling.RendererDevice;
import org.droidupnp.model.cling.RendererState;
import org.droidupnp.model.upnp.ARendererState;
import org.droidupnp.model.upnp.IFactory;
import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.IRendererState;
import org.droidupnp.model.upnp.IUpnpDevice;

public class Factory implements IFactory {
	private IUpnpServiceController controller;

	@Override
	public IUpnpServiceController createUpnpServiceController(Context ctx) {
		controller = new ServiceController();
		return controller;
	}

	@Override
	public ARendererState createRendererState() {
		return new RendererState();
	}

	@Override
	public IRendererCommand createRendererCommand(IRendererState rs) {
		IUpnpDevice renderer = controller == null ? null : controller.getSelectedRenderer();
		if (!(renderer instanceof RendererDevice) || !(rs instanceof RendererState))
			return null;
		return new RendererCommand((RendererDevice) renderer, (RendererState) rs);
	}
}
