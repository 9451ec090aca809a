/*
 * Stand-in for com.crashlytics.android.Crashlytics (not served). Plain: a Fabric kit that records
 * and sends nothing.
 */
package com.crashlytics.android;

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
