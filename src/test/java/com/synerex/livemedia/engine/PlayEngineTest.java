/*
 * Checks PlayEngine.convertUrl on four URLs: rtsp gains a wm prefix, mms becomes mmst, mmst
 * becomes mmsh, and http is returned unchanged.
 */
package com.synerex.livemedia.engine;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlayEngineTest {

	@Test
	public void convertUrlMovesAnMmsUrlToTheNextTransportOnce() {
		assertEquals("wmrtsp://tv.example/a", PlayEngine.convertUrl("rtsp://tv.example/a"));
		assertEquals("mmst://tv.example/a", PlayEngine.convertUrl("mms://tv.example/a"));
		assertEquals("mmsh://tv.example/a", PlayEngine.convertUrl("mmst://tv.example/a"));
		assertEquals("http://tv.example/a", PlayEngine.convertUrl("http://tv.example/a"));
	}
}
