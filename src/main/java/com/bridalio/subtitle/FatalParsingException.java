package com.bridalio.subtitle;

import java.io.IOException;

/**
 * Thrown when a subtitle file cannot be read as its format. It is an IOException, so a caller
 * that catches read errors (SubtitleManager.getSubtitle) also refuses a malformed file.
 */
public class FatalParsingException extends IOException {

	/**
	 * Exceptions are Serializable, and the fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public FatalParsingException(String message) {
		super(message);
	}
}
