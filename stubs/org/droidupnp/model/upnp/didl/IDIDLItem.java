// Stand-in for droidupnp's IDIDLItem (not served): a DIDL-Lite media item as a renderer sees it.
package org.droidupnp.model.upnp.didl;

public interface IDIDLItem {
	String getTitle();

	/** The URL of the item's first resource, or null. */
	String getURI();

	/** The MIME type of the item's first resource, or null. */
	String getMimeType();
}
