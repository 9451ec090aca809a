package com.bridalio.subtitle;

/**
 * Holds one timed subtitle entry.
 */
public class Caption {
    /**
     *  Time when this caption is shown
     */
    public Time start;
    /**
     * Time when this caption is hidden
     */
    public Time end;
    /**
     * Optional - style of this caption
     */
    public Style style;
    /**
     * Optional - use to set the position of caption
     */
    public Region region;
    /**
     * Contains what to show on the screen
     */
    public String content = "";
}
