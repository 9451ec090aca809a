/*
 * Writes .srt text to a temporary file or an in-memory stream and parses it with
 * FormatSRT.parseFile. It then checks the captions, keyed by start time in milliseconds, their end
 * times and joined text, and the lines toFile writes back. A malformed time line must make
 * parseFile fail with FatalParsingException, as its IOException.
 */
package com.bridalio.subtitle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Captions read from a .srt file next to a local video, as SubtitleManager.getSubtitle reads them. */
public class FormatSRTTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void parsesBlocksInTimeOrderWithMultiLineText() throws Exception {
		// TemporaryFolder removes the file once the test ends.
		File srt = folder.newFile("movie.srt");
		// Byte order mark, Windows line ends, blocks out of order, a block without its number.
		String text = "\uFEFF2\r\n00:01:02,500 --> 00:01:04,000\r\nSecond\r\n\r\n"
				+ "1\r\n00:00:01,000 --> 00:00:03,250\r\nFirst line\r\n<i>and more</i>\r\n\r\n"
				+ "01:00:00.000 --> 01:00:01.000 X1:10\r\nLast\r\n";
		Files.write(srt.toPath(), text.getBytes(StandardCharsets.UTF_8));

		TimedTextObject tto = new FormatSRT().parseFile(srt.getName(), new FileInputStream(srt));

		// Keys come back in ascending order whatever the file order. 00:00:01,000 gives 1000,
		// 00:01:02,500 gives 62*1000+500 = 62500, and 01:00:00.000 gives 3600000. The unnumbered
		// last block, with dots and extra text on its time line, is still read.
		assertEquals(Arrays.asList(1000, 62500, 3600000), new ArrayList<Integer>(tto.captions.keySet()));
		Caption first = tto.captions.get(1000);
		assertEquals(3250, first.end.mseconds);
		// The lines of one block are joined with \n, and the inline tags are kept.
		assertEquals("First line\n<i>and more</i>", first.content);
		assertEquals("Second", tto.captions.get(62500).content);
		// 01:00:01.000 is 3600000+1000 = 3601000 milliseconds.
		assertEquals(3601000, tto.captions.get(3600000).end.mseconds);
		// toFile returns Object, cast here to a String array. Its first five entries are the
		// number, the time line with commas, both text lines, and the blank separator.
		assertArrayEquals(new String[] {"1", "00:00:01,000 --> 00:00:03,250", "First line", "<i>and more</i>", ""},
				Arrays.copyOf((String[]) new FormatSRT().toFile(tto), 5));
	}

	@Test
	public void badTimeLineIsRefusedAsAReadError() {
		// The end time "soon" cannot be read as a time.
		String text = "1\n00:00:01,000 --> soon\nText\n";
		try {
			new FormatSRT().parseFile("bad.srt", new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)));
			fail();
		} catch (IOException e) {
			// Compares exact classes, so a subclass of FatalParsingException would also fail this
			// test.
			assertEquals(FatalParsingException.class, e.getClass());
		}
	}
}
