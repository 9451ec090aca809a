// Stand-in for org.fourthline.cling.support.model.item.VideoItem (Cling, not served): a DIDL-Lite
// video item: id, parent id, title, creator and its resources.
package org.fourthline.cling.support.model.item;

import org.fourthline.cling.support.model.Res;

import java.util.Arrays;
import java.util.List;

public class VideoItem {
	private final String id;
	private final String parentID;
	private final String title;
	private final String creator;
	private final List<Res> resources;

	public VideoItem(String id, String parentID, String title, String creator, Res... resource) {
		this.id = id;
		this.parentID = parentID;
		this.title = title;
		this.creator = creator;
		this.resources = Arrays.asList(resource);
	}

	public String getTitle() {
		return title;
	}

	/** Null when the item has no resource. */
	public Res getFirstResource() {
		return resources.isEmpty() ? null : resources.get(0);
	}

	@Override
	public String toString() {
		return "VideoItem{" + id + " in " + parentID + ", \"" + title + "\" by " + creator + "}";
	}
}
