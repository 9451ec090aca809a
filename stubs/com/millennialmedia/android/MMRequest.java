/*
 * Stand-in for the Millennial Media SDK (com.millennialmedia.android, not served): the
 * settings of an ad request; none are used.
 */
package com.millennialmedia.android;

public class MMRequest {
}
