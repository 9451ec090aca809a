// Stand-in for a DLNA media renderer on the network (what droidupnp finds with Cling; not
// served). The one renderer discovery finds, "Stand-in Renderer". launch plays an item whose URL
// is http(s) and whose MIME type is video/* or audio/* (others are refused and change nothing);
// stop stops it. Each change goes to the subscribed commands, which update their states. A test can
// read getCurrentItem and getTransportState.
package org.droidupnp.model.cling;

import org.droidupnp.model.upnp.IRendererState;
import org.droidupnp.model.upnp.IUpnpDevice;
import org.droidupnp.model.upnp.didl.IDIDLItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;
import java.util.UUID;
import java.util.WeakHashMap;

public class RendererDevice implements IUpnpDevice {
	private final String udn = "uuid:" + UUID.randomUUID();
	private final Set<RendererCommand> subscribers = Collections.newSetFromMap(new WeakHashMap<RendererCommand, Boolean>());
	private IRendererState.State transportState = IRendererState.State.STOP;
	private IDIDLItem currentItem;

	@Override
	public String getFriendlyName() {
		return "Stand-in Renderer";
	}

	@Override
	public String getDisplayString() {
		return getFriendlyName() + " (DLNA media renderer)";
	}

	@Override
	public String getExtendedInformation() {
		return " " + udn;
	}

	@Override
	public boolean asService(String service) {
		return "RenderingControl".equals(service) || "AVTransport".equals(service)
				|| "ConnectionManager".equals(service);
	}

	/** Null until an item is launched. */
	public synchronized IDIDLItem getCurrentItem() {
		return currentItem;
	}

	public synchronized IRendererState.State getTransportState() {
		return transportState;
	}

	synchronized void subscribe(RendererCommand command) {
		subscribers.add(command);
	}

	synchronized void unsubscribe(RendererCommand command) {
		subscribers.remove(command);
	}

	void launch(IDIDLItem item) {
		String uri = item == null ? null : item.getURI();
		String mime = item == null ? null : item.getMimeType();
		if (uri == null || !(uri.startsWith("http://") || uri.startsWith("https://"))
				|| mime == null || !(mime.startsWith("video/") || mime.startsWith("audio/")))
			return;
		synchronized (this) {
			currentItem = item;
			transportState = IRendererState.State.PLAY;
		}
		notifySubscribers();
	}

	void stop() {
		synchronized (this) {
			if (transportState == IRendererState.State.STOP)
				return;
			transportState = IRendererState.State.STOP;
		}
		notifySubscribers();
	}

	private void notifySubscribers() {
		ArrayList<RendererCommand> list;
		synchronized (this) {
			list = new ArrayList<RendererCommand>(subscribers);
		}
		for (RendererCommand command : list)
			command.updateFull();
	}

	@Override
	public String toString() {
		return getDisplayString();
	}
}
