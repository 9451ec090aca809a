/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (not served). Plain: it keeps the kits it is
 * given and starts nothing; no report leaves the machine.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.Arrays;
import java.util.List;

public class Fabric {
	private static Fabric singleton;
	private final List<Kit> kits;

	private Fabric(List<Kit> kits) {
		this.kits = kits;
	}

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) singleton = new Fabric(Arrays.asList(kits));
		return singleton;
	}
}
