// Stand-in for droidupnp's cling RendererState (not served): the last known transport state and
// item of a renderer; observers hear of each change.
package org.droidupnp.model.cling;

import org.droidupnp.model.upnp.ARendererState;
import org.droidupnp.model.upnp.didl.IDIDLItem;

public class RendererState extends ARendererState {
	private State state = State.STOP;
	private IDIDLItem item;

	@Override
	public State getState() {
		return state;
	}

	void update(State state, IDIDLItem item) {
		if (state == this.state && item == this.item)
			return;
		this.state = state;
		this.item = item;
		setChanged();
		notifyObservers();
	}

	@Override
	public String toString() {
		return "RendererState{" + state + ", " + (item == null ? "no item" : item.getTitle()) + "}";
	}
}
