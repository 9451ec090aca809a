/*
 * Saves a channel as JSON in the shared preferences, along with a schedule time far in the future.
 * It then reads the list back through Channel.getUserChannelWithCategory and checks that the
 * scheduled channel keeps its name, type, image URL and subtitle path.
 */
package com.bridalio.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.bridalio.utils.Tools;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A channel kept in the preferences (the scheduled one) comes back as it was saved. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {

	@Test
	public void scheduledChannelKeepsItsImageAndSubtitle() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Channel saved = new Channel();
		saved.setChannelID(7);
		saved.setName("News");
		saved.setUrl("http://media.example/news.m3u8");
		saved.setImageUrl("http://media.example/news.png");
		saved.setSubtitlePath("/sdcard/news.srt");
		// Keys 42 and 41 hold the channel JSON and its time, the values that
		// getUserChannelWithCategory turns into the scheduled row asserted below.
		Tools.setSharedPreferences(context, "42", saved.toJson().toString());
		Tools.setSharedPreferences(context, "41", "2999-01-01 10:00");

		ArrayList<Object> rows = Channel.getUserChannelWithCategory(context);
		// The scheduled channel is taken from index 1 of the returned rows, not index 0.
		Channel scheduled = (Channel) rows.get(1);
		assertEquals("News", scheduled.getName());
		assertEquals(Channel.CHANNEL_SCHEDULE, scheduled.getType());
		assertEquals("http://media.example/news.png", scheduled.getImageUrl());
		assertEquals("/sdcard/news.srt", scheduled.getSubtitlePath());
	}
}
