package com.bridalio.subtitle;

import java.util.Map;
import java.util.TreeMap;

/**
 * The captions of one subtitle file, keyed by start time in milliseconds and kept in time order.
 */
public class TimedTextObject {
	/**
	 * Keys are unique and sorted, so iteration runs in start order and parsers must move clashing
	 * starts on.
	 */
	public Map<Integer, Caption> captions = new TreeMap<Integer, Caption>();
}
