// Stand-in for droidupnp's cling RendererCommand (not served): commands to one renderer, whose
// state it reads into a RendererState.
package org.droidupnp.model.cling;

import org.droidupnp.model.upnp.IRendererCommand;
import org.droidupnp.model.upnp.didl.IDIDLItem;

public class RendererCommand implements IRendererCommand {
	private final RendererDevice renderer;
	private final RendererState state;

	public RendererCommand(RendererDevice renderer, RendererState state) {
		this.renderer = renderer;
		this.state = state;
	}

	@Override
	public void resume() {
		renderer.subscribe(this);
	}

	@Override
	public void pause() {
		renderer.unsubscribe(this);
	}

	@Override
	public void updateFull() {
		state.update(renderer.getTransportState(), renderer.getCurrentItem());
	}

	@Override
	public void commandStop() {
		renderer.stop();
	}

	@Override
	public void launchItem(IDIDLItem item) {
		renderer.launch(item);
		updateFull();
	}
}
