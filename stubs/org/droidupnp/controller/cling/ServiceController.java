// Stand-in for droidupnp's cling ServiceController (not served): discovery on resume and the
// selected renderer, whose changes go to the observers.
package org.droidupnp.controller.cling;

import android.content.Context;

import org.droidupnp.controller.upnp.IUpnpServiceController;
import org.droidupnp.model.upnp.IUpnpDevice;

import java.util.Observable;
import java.util.Observer;

public class ServiceController implements IUpnpServiceController {
	private final ServiceListener serviceListener = new ServiceListener();
	private final SelectionObservable selection = new SelectionObservable();
	private IUpnpDevice selectedRenderer;

	@Override
	public void resume(Context context) {
		// Ignores the context and only searches; droidupnp's resume binds its Cling UPnP service
		// through the context.
		serviceListener.search();
	}

	@Override
	public ServiceListener getServiceListener() {
		return serviceListener;
	}

	@Override
	public IUpnpDevice getSelectedRenderer() {
		return selectedRenderer;
	}

	@Override
	public void setSelectedRenderer(IUpnpDevice renderer) {
		if (renderer == null ? selectedRenderer == null : renderer.equals(selectedRenderer))
			return;
		selectedRenderer = renderer;
		selection.changed(renderer);
	}

	@Override
	public void addSelectedRendererObserver(Observer o) {
		selection.addObserver(o);
	}

	@Override
	public void delSelectedRendererObserver(Observer o) {
		selection.deleteObserver(o);
	}

	private static class SelectionObservable extends Observable {
		void changed(IUpnpDevice renderer) {
			setChanged();
			notifyObservers(renderer);
		}
	}
}
