/*
 * Shared constants for this package: a version number, a log tag and a logging switch.
 */
package com.bridalio.utils.urlimageviewhelper;

public interface Constants {
    final int HONEYCOMB = 11;
    public static final String LOGTAG = "UrlImageViewHelper";
    public static final boolean LOG_ENABLED = false;
}
