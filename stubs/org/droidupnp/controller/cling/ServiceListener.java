// Stand-in for droidupnp's service listener (not served): the devices discovery has found. The
// network it searches holds one device, the stand-in renderer (RendererDevice), which answers each
// search at once.
package org.droidupnp.controller.cling;

import org.droidupnp.model.cling.RendererDevice;
import org.droidupnp.model.upnp.ICallableFilter;
import org.droidupnp.model.upnp.IUpnpDevice;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ServiceListener {
	private final RendererDevice renderer = new RendererDevice();
	private final List<IUpnpDevice> devices = new ArrayList<IUpnpDevice>();

	synchronized void search() {
		if (!devices.contains(renderer))
			devices.add(renderer);
	}

	/** The found devices that pass the filter. */
	public synchronized Collection<IUpnpDevice> getFilteredDeviceList(ICallableFilter filter) {
		List<IUpnpDevice> list = new ArrayList<IUpnpDevice>();
		for (IUpnpDevice device : devices) {
			filter.setDevice(device);
			try {
				if (filter.call())
					list.add(device);
			} catch (Exception e) {
				// a filter that fails passes nothing
			}
		}
		return list;
	}
}
