package com.bridalio.subtitle;

/**
 * Look of a caption. SRT files carry none, so FormatSRT leaves Caption.style unset.
 */
public class Style {
}
