// Stand-in for android.support.v7.media.MediaRouteSelector (mediarouter-v7, not served): the set of
// control categories a route must support to be offered. Only the members this project calls.
package android.support.v7.media;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MediaRouteSelector {
	private final List<String> controlCategories;

	private MediaRouteSelector(List<String> controlCategories) {
		this.controlCategories = Collections.unmodifiableList(controlCategories);
	}

	List<String> getControlCategories() {
		return controlCategories;
	}

	public static final class Builder {
		private final List<String> categories = new ArrayList<String>();

		public Builder addControlCategory(String category) {
			if (category == null)
				throw new IllegalArgumentException("category must not be null");
			if (!categories.contains(category))
				categories.add(category);
			return this;
		}

		public MediaRouteSelector build() {
			return new MediaRouteSelector(new ArrayList<String>(categories));
		}
	}
}
