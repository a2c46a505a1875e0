package com.minotec.framework.utils;

import android.util.Base64;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The session-key scheme the app shares with the payment front server.
 * <ul>
 * <li>initEncrypt makes a fresh random 8-byte DES key for the next request; getMobKey sends it as
 * Base64 in the request's mobKey field, and the server uses it for that request and its reply.</li>
 * <li>Field encryption (getEncryptDES / getDecryptDES): Base64 of DES/ECB/PKCS5Padding over the UTF-8
 * text. It is deterministic for a key, so a value encrypted twice signs the same; null stays null.</li>
 * <li>The sign (getMobResSign / verifyMobRequestSign): the values of the listed names, in the list's
 * order, concatenated (a null or missing value counts as ""), MD5 as lower-case hex, then
 * encrypted like a field. Names never include "sign"; the map given to verify carries it.</li>
 * <li>Passwords: encryptByMd5AndBASE64 is Base64 of the MD5 of the UTF-8 text.</li>
 * </ul>
 */
public class EncryptManager {

	private static final Charset UTF8 = Charset.forName("UTF-8");

	private static final String DES = "DES/ECB/PKCS5Padding";

	private byte[] key;

	/** Makes a fresh random session key. */
	public void initEncrypt() throws Exception {
		byte[] k = new byte[8];
		new SecureRandom().nextBytes(k);
		key = k;
	}

	/** The session key as the request's mobKey field. */
	public String getMobKey() {
		return key == null ? null : base64(key);
	}

	public String getEncryptDES(String plain) {
		if (plain == null) {
			return null;
		}
		try {
			return base64(cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException("encryption failed", e);
		}
	}

	/** The plain text of an encrypted field; null for null or for a value this key did not make. */
	public String getDecryptDES(String cipherText) {
		if (cipherText == null) {
			return null;
		}
		try {
			return new String(cipher(Cipher.DECRYPT_MODE).doFinal(Base64.decode(cipherText, Base64.NO_WRAP)), UTF8);
		} catch (Exception e) {
			return null;
		}
	}

	public String getMobResSign(String[] names, Map<String, String> map) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			Object v = map.get(name);
			sb.append(v == null ? "" : v);
		}
		byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(UTF8));
		StringBuilder hex = new StringBuilder();
		for (byte b : md5) {
			hex.append(String.format("%02x", b & 0xff));
		}
		return getEncryptDES(hex.toString());
	}

	/** True when map's "sign" is the sign of the listed values. */
	public boolean verifyMobRequestSign(String[] names, Map<String, String> map) throws Exception {
		Object sign = map.get("sign");
		return sign != null && sign.equals(getMobResSign(names, map));
	}

	public String encryptByMd5AndBASE64(String text) {
		try {
			return base64(MessageDigest.getInstance("MD5").digest(text.getBytes(UTF8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private Cipher cipher(int mode) throws Exception {
		if (key == null) {
			initEncrypt();
		}
		Cipher c = Cipher.getInstance(DES);
		c.init(mode, new SecretKeySpec(key, "DES"));
		return c;
	}

	private static String base64(byte[] b) {
		return Base64.encodeToString(b, Base64.NO_WRAP);
	}
}
