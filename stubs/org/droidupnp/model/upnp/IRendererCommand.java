// Stand-in for droidupnp's IRendererCommand (not served): commands to the selected media renderer,
// whose answers update the renderer state the command was made with.
package org.droidupnp.model.upnp;

import org.droidupnp.model.upnp.didl.IDIDLItem;

public interface IRendererCommand {
	/** Subscribes to the renderer's events: each change updates the state. */
	void resume();

	/** Stops following the renderer's events until resume. */
	void pause();

	/** Reads the renderer's whole state into the state. */
	void updateFull();

	void commandStop();

	/** Sets the item as the renderer's transport URI and plays it. */
	void launchItem(IDIDLItem item);
}
