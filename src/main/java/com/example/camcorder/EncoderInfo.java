/*
 * Mutable record of an encoder: status (starting at -1), type, name, MIME type and integer format
 * lists.
 */
package com.example.camcorder;

import java.util.ArrayList;
import java.util.List;

public class EncoderInfo{
	int status=-1;
	int type;
	String name;
	String mime;
	public List<Integer> colorFormats = new ArrayList<Integer>();
	public List<Integer> soundProfiles = new ArrayList<Integer>();
}
