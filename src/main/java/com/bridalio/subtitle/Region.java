/*
 * Declares an empty class with no fields or methods.
 */
package com.bridalio.subtitle;

public class Region {
}
