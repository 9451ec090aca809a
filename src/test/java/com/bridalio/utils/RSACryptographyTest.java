package com.bridalio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.util.Base64;

import org.robolectric.RuntimeEnvironment;

import java.security.KeyPair;
import java.security.KeyPairGenerator;

import javax.crypto.Cipher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The licence key check's crypto: only keys made by the matching private key open. */
@RunWith(RobolectricTestRunner.class)
public class RSACryptographyTest {

    @Test
    public void noPublicKeyShipsSoTheLicenceCheckGetsNone() {
        try {
            RSACryptography.readPublicKeyFromAssetFile(RuntimeEnvironment.getApplication(),
                    "publickey/publicKey.der");
            fail("a public key asset was found");
        } catch (Exception expected) {
        }
    }

    @Test
    public void keyOpensOnlyWithTheMatchingPublicKey() throws Exception {
        // Two throwaway pairs made here in memory; neither is shipped or used by the app.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(1024);
        KeyPair seller = gen.generateKeyPair();
        KeyPair other = gen.generateKeyPair();
        String text = "user@example.com\napp\n2030-01-01 00:00:00";
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, seller.getPrivate());
        String key = Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.DEFAULT);

        assertEquals(text, RSACryptography.decryptWithPublicKey(null, key, seller.getPublic()));
        assertNull(RSACryptography.decryptWithPublicKey(null, key, other.getPublic()));
        assertNull(RSACryptography.decryptWithPublicKey(null, "not a key", seller.getPublic()));
        assertNull(RSACryptography.decryptWithPublicKey(null, null, seller.getPublic()));
    }
}
