package com.bridalio.subtitle;

import java.io.IOException;
import java.io.InputStream;

/**
 * Interface for the toFile method that forces the handler classes to implement it. In this way, 
 * different classes for the several file formats can be launched with the exact same code.
 *
 */
public interface TimedTextFileFormat {
	/**
	 * Serialises a timed-text object into the format's own output type.
	 */
	public Object toFile(TimedTextObject tto);
	/**
	 * Builds a timed-text object from the stream; malformed content is reported through
	 * FatalParsingException.
	 */
	public TimedTextObject parseFile(String fileName, InputStream input) throws IOException, FatalParsingException;
}
