/*
 * Passes only when loading the licence public key from the app's assets throws, since no such
 * asset is present.
 */
package com.bridalio.utils;

import static org.junit.Assert.fail;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence key check: no public key ships, so it gets none. */
@RunWith(RobolectricTestRunner.class)
public class RSACryptographyTest {

    @Test
    public void noPublicKeyShipsSoTheLicenceCheckGetsNone() {
        try {
            RSACryptography.readPublicKeyFromAssetFile(RuntimeEnvironment.getApplication(),
                    "publickey/publicKey.der");
            // fail throws an AssertionError, which is an Error and so escapes the catch of
            // Exception below.
            fail("a public key asset was found");
        } catch (Exception expected) {
        }
    }
}
