package com.bridalio.utils;

import android.content.Context;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA for keys issued by the seller: a key is text the seller encrypted with its private key, so
 * only the public key shipped in the assets opens it.
 */
public class RSACryptography {

	/**
	 * Reads an X.509 (DER) RSA public key from the app's assets.
	 *
	 * @throws Exception when the asset is missing or holds no RSA public key
	 */
	public static PublicKey readPublicKeyFromAssetFile(Context context, String assetPath) throws Exception {
		InputStream in = context.getAssets().open(assetPath);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			// The whole asset must be a single DER key; any extra bytes make generatePublic throw.
			return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(out.toByteArray()));
		} finally {
			in.close();
		}
	}

	/**
	 * Opens a key with the public key.
	 *
	 * @param key
	 *            Base64 of the RSA blocks (PKCS#1 padding) the private key made
	 * @return the plain text (UTF-8), or null when the key is not Base64 or was not made with the
	 *         matching private key
	 */
	public static String decryptWithPublicKey(Context context, String key, PublicKey publicKey) {
		try {
			byte[] data = Base64.decode(key, Base64.DEFAULT);
			// Block size in bytes is the modulus bit length rounded up; e.g. a 2048-bit key gives
			// (2048 + 7) / 8 = 256.
			int block = (((RSAPublicKey) publicKey).getModulus().bitLength() + 7) / 8;
			if (data.length == 0) {
				return null;
			}
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, publicKey);
			ByteArrayOutputStream plain = new ByteArrayOutputStream();
			// Each block is opened on its own and the plain parts are joined in order. Data whose
			// length is not a whole number of blocks ends in the catch and gives null.
			for (int i = 0; i < data.length; i += block) {
				plain.write(cipher.doFinal(data, i, block));
			}
			return new String(plain.toByteArray(), "UTF-8");
		} catch (Exception e) {
			android.util.Log.e("RSACryptography", "cannot open key: " + e);
			return null;
		}
	}
}
