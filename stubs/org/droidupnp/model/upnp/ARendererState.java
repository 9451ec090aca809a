// Stand-in for droidupnp's ARendererState (not served): a renderer state that observers watch.
package org.droidupnp.model.upnp;

import java.util.Observable;

public abstract class ARendererState extends Observable implements IRendererState {
}
