// Stand-in for droidupnp's CallableRendererFilter (not served): passes media renderers, the
// devices with a RenderingControl service.
package org.droidupnp.model.upnp;

public class CallableRendererFilter implements ICallableFilter {
	private IUpnpDevice device;

	@Override
	public void setDevice(IUpnpDevice device) {
		this.device = device;
	}

	@Override
	public Boolean call() {
		return device != null && device.asService("RenderingControl");
	}
}
