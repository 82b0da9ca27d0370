package com.mivanix.analytics.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/**
 * MD5 and DES helpers. DES runs as DES/CBC/PKCS5Padding; the key and the IV are both the first 8
 * bytes of the key text (UTF-8), and the cipher text is carried as Base64 without line breaks.
 */
public class SecurityUtil {

	private static final String DES_TRANSFORMATION = "DES/CBC/PKCS5Padding";

	/**
	 * Lower-case hex MD5 of the UTF-8 bytes of str.
	 */
	public static String md5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return toHex(MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8")));
	}

	/**
	 * Base64 of data DES-encrypted with key, null on failure.
	 */
	public static String desEncode(String key, byte[] data) {
		try {
			return Base64.encodeToString(desCipher(Cipher.ENCRYPT_MODE, key).doFinal(data), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static Cipher desCipher(int mode, String key) throws Exception {
		byte[] keyBytes = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(DES_TRANSFORMATION);
		cipher.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(keyBytes)),
				new IvParameterSpec(keyBytes, 0, 8));
		return cipher;
	}

	public static String toHex(byte[] bytes) {
		StringBuilder sb = new StringBuilder(bytes.length * 2);
		for (byte b : bytes) {
			sb.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
		}
		return sb.toString();
	}
}
