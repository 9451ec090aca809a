// Stand-in for droidupnp's IRendererState (not served): the transport state of a media renderer.
package org.droidupnp.model.upnp;

public interface IRendererState {
	enum State {
		PLAY, STOP
	}

	State getState();
}
