// Stand-in for droidupnp's ICallableFilter (not served): a device filter; call() tells whether the
// device given by setDevice passes.
package org.droidupnp.model.upnp;

import java.util.concurrent.Callable;

public interface ICallableFilter extends Callable<Boolean> {
	void setDevice(IUpnpDevice device);
}
