/*
 * Common base for audio encoders: byte or short PCM input, stop, and a working flag.
 */
package com.example.camcorder;

public abstract class AudioEncoder {
	boolean working = true;
	public abstract void processEncoding(byte[] input);
	public abstract void processEncoding(short[] input);
	public abstract void stop();
}
