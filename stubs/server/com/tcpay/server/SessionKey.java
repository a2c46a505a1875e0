// Part of the stand-in for the payment front server (see StubServer).
package com.tcpay.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server side of the app's session-key scheme (the app's EncryptManager): the request's mobKey
 * is the Base64 of an 8-byte DES key; fields are Base64 of DES/ECB/PKCS5Padding over UTF-8; a sign
 * is the field encryption of the lower-case MD5 hex of the listed values concatenated in order
 * (null or missing counts as "").
 */
final class SessionKey {

	private final SecretKeySpec key;

	SessionKey(String mobKey) {
		byte[] k = Base64.getDecoder().decode(mobKey);
		if (k.length != 8) {
			throw new IllegalArgumentException("mobKey is not an 8-byte key");
		}
		key = new SecretKeySpec(k, "DES");
	}

	String encrypt(String plain) {
		return plain == null ? null : Base64.getEncoder().encodeToString(run(Cipher.ENCRYPT_MODE,
				plain.getBytes(StandardCharsets.UTF_8)));
	}

	/** The plain text, or null for null or for a value this key did not make. */
	String decrypt(String cipher) {
		try {
			return cipher == null ? null : new String(run(Cipher.DECRYPT_MODE, Base64.getDecoder().decode(cipher)),
					StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		}
	}

	String sign(String... values) {
		StringBuilder sb = new StringBuilder();
		for (String v : values) {
			sb.append(v == null ? "" : v);
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return encrypt(hex.toString());
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The app's password form (EncryptManager.encryptByMd5AndBASE64): Base64 of MD5 of UTF-8. */
	static String md5Base64(String text) {
		try {
			return Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(
					text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private byte[] run(int mode, byte[] in) {
		try {
			Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
			c.init(mode, key);
			return c.doFinal(in);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}
}
