/*
 * Holds one integer event code, ADS_ADD_CLOSE_BTN, equal to 1.
 */
package com.bridalio.utils;

public class EventHandler {

	public static final int ADS_ADD_CLOSE_BTN = 1;
}
