package com.bridalio.subtitle;

/**
 * A moment in a subtitle file, kept in milliseconds from the start of the media.
 */
public class Time {
	public int mseconds;

	/**
	 * Reads an SRT time stamp "hh:mm:ss,mmm" (a dot is taken for the comma too).
	 */
	public Time(String value) throws FatalParsingException {
		// e.g. "01:02:03,004" splits into 1, 2, 3 and 4, which gives 3723004 ms.
		String[] parts = value.trim().split("[:,.]");
		if (parts.length != 4) {
			throw new FatalParsingException("Bad time: " + value);
		}
		try {
			int h = Integer.parseInt(parts[0].trim());
			// Minutes and seconds are not range-checked: "00:90:00,000" gives 5400000 ms.
			int m = Integer.parseInt(parts[1]);
			int s = Integer.parseInt(parts[2]);
			// Read as a number, so ",5" is 5 ms, not 500.
			int ms = Integer.parseInt(parts[3]);
			mseconds = ((h * 60 + m) * 60 + s) * 1000 + ms;
		} catch (NumberFormatException e) {
			throw new FatalParsingException("Bad time: " + value);
		}
	}

	/**
	 * Writes this time as an SRT time stamp, e.g. 3723004 ms gives "01:02:03,004".
	 */
	public String toSRT() {
		return String.format("%02d:%02d:%02d,%03d", mseconds / 3600000, mseconds / 60000 % 60,
				mseconds / 1000 % 60, mseconds % 1000);
	}
}
