// Stand-in for droidupnp's ClingVideoItem (not served): a Cling VideoItem as an IDIDLItem.
package org.droidupnp.model.cling.didl;

import org.droidupnp.model.upnp.didl.IDIDLItem;
import org.fourthline.cling.support.model.Res;
import org.fourthline.cling.support.model.item.VideoItem;

public class ClingVideoItem implements IDIDLItem {
	private final VideoItem item;

	public ClingVideoItem(VideoItem item) {
		this.item = item;
	}

	@Override
	public String getTitle() {
		return item.getTitle();
	}

	@Override
	public String getURI() {
		Res res = item.getFirstResource();
		return res == null ? null : res.getValue();
	}

	@Override
	public String getMimeType() {
		Res res = item.getFirstResource();
		return res == null || res.getProtocolInfo() == null ? null : res.getProtocolInfo().getContentFormat();
	}

	@Override
	public String toString() {
		return item.toString();
	}
}
