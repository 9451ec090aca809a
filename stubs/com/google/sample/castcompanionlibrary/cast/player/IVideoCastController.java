// Stand-in for the cast companion library's IVideoCastController (not served): the cast player
// screen's controller. The project only declares a field of this type.
package com.google.sample.castcompanionlibrary.cast.player;

/**
 * Declares nothing here; the real interface holds the player screen's methods.
 */
public interface IVideoCastController {
}
