package com.bridalio.subtitle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes SubRip (.srt) files: numbered blocks of a time line
 * "00:00:01,000 --> 00:00:04,000" and one or more text lines, separated by blank lines.
 */
public class FormatSRT implements TimedTextFileFormat {

	@Override
	public TimedTextObject parseFile(String fileName, InputStream input) throws IOException, FatalParsingException {
		TimedTextObject tto = new TimedTextObject();
		// Always read as UTF-8, whatever the device's default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader(input, "UTF-8"));
		try {
			String line = reader.readLine();
			// A byte order mark at the head of the file is not part of the first line.
			if (line != null && line.startsWith("\uFEFF")) {
				line = line.substring(1);
			}
			int lineNumber = 1;
			while (line != null) {
				line = line.trim();
				if (line.length() == 0) {
					line = reader.readLine();
					lineNumber++;
					continue;
				}
				// The block number is optional: a block may start at its time line.
				if (!line.contains("-->")) {
					line = reader.readLine();
					lineNumber++;
					// A block number on the last line, with no time line after it, ends the file
					// without adding a caption.
					if (line == null) {
						break;
					}
					line = line.trim();
				}
				// A line with a second "-->" splits into three parts and is refused.
				String[] times = line.split("-->");
				if (times.length != 2) {
					throw new FatalParsingException(fileName + ": line " + lineNumber + " is not a time line");
				}
				Caption caption = new Caption();
				caption.start = new Time(times[0]);
				// Anything after the end time (position hints) is dropped.
				caption.end = new Time(times[1].trim().split("\\s+")[0]);
				StringBuilder text = new StringBuilder();
				line = reader.readLine();
				lineNumber++;
				// Text runs to the first blank line or the end of the file; a block with no text
				// gets empty content.
				while (line != null && line.trim().length() > 0) {
					if (text.length() > 0) {
						text.append('\n');
					}
					// Each line is trimmed, so leading indentation is lost.
					text.append(line.trim());
					line = reader.readLine();
					lineNumber++;
				}
				caption.content = text.toString();
				// Two captions starting at the same moment both stay: the later one a millisecond on.
				int key = caption.start.mseconds;
				// e.g. three captions at 5000 ms are stored under 5000, 5001 and 5002; their start
				// times stay 5000.
				while (tto.captions.containsKey(key)) {
					key++;
				}
				tto.captions.put(key, caption);
			}
		} finally {
			// Closing the reader also closes the caller's stream, and does so when parsing throws
			// too.
			reader.close();
		}
		return tto;
	}

	/**
	 * Returns the lines of the SRT file for the captions, numbered from 1 in time order.
	 */
	@Override
	public Object toFile(TimedTextObject tto) {
		List<String> lines = new ArrayList<String>();
		int number = 1;
		// The TreeMap gives captions in key order, so the numbers follow start time.
		for (Caption caption : tto.captions.values()) {
			lines.add(String.valueOf(number++));
			lines.add(caption.start.toSRT() + " --> " + caption.end.toSRT());
			for (String text : caption.content.split("\n")) {
				lines.add(text);
			}
			lines.add("");
		}
		// Every block ends with an empty line, so the last element is always "".
		return lines.toArray(new String[lines.size()]);
	}
}
