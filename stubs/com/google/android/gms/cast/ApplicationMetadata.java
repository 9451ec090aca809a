// Stand-in for com.google.android.gms.cast.ApplicationMetadata (play-services-cast, not served):
// the receiver application that a Cast session runs.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
	private final String applicationId;

	public ApplicationMetadata(String applicationId) {
		this.applicationId = applicationId;
	}

	public String getApplicationId() {
		return applicationId;
	}
}
