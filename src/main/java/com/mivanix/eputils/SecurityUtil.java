package com.mivanix.eputils;

import android.util.Base64;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;

/**
 * MD5 and DES helpers of the library; the scheme is the one of
 * com.mivanix.analytics.util.SecurityUtil (DES/CBC/PKCS5Padding, key and IV from the key text,
 * Base64 cipher text).
 */
public class SecurityUtil {

	public static String md5(String str) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		return com.mivanix.analytics.util.SecurityUtil.md5(str);
	}

	public static String desEncode(String key, byte[] data) {
		return com.mivanix.analytics.util.SecurityUtil.desEncode(key, data);
	}

	public static String desEncode(String key, String text) {
		try {
			return desEncode(key, text.getBytes("UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Plain bytes of the Base64 DES text made by desEncode, null on failure.
	 */
	public static byte[] desDecode(String key, String base64Text) {
		try {
			return com.mivanix.analytics.util.SecurityUtil.desCipher(Cipher.DECRYPT_MODE, key)
					.doFinal(Base64.decode(base64Text, Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Lower-case hex MD5 of a file's content, null when it cannot be read.
	 */
	public static String getFileMD5(String filePath) {
		InputStream in = null;
		try {
			in = new FileInputStream(filePath);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
			return com.mivanix.analytics.util.SecurityUtil.toHex(digest.digest());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
