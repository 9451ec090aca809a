// Stand-in for droidupnp's IUpnpServiceController (not served): the UPnP control point: device
// discovery and the selected renderer.
package org.droidupnp.controller.upnp;

import android.content.Context;

import org.droidupnp.controller.cling.ServiceListener;
import org.droidupnp.model.upnp.IUpnpDevice;

import java.util.Observer;

public interface IUpnpServiceController {
	/** Starts (or restarts) discovery. */
	void resume(Context context);

	ServiceListener getServiceListener();

	/** Null when none is selected. */
	IUpnpDevice getSelectedRenderer();

	/** Null unselects; observers hear of each change. */
	void setSelectedRenderer(IUpnpDevice renderer);

	void addSelectedRendererObserver(Observer o);

	void delSelectedRendererObserver(Observer o);
}
