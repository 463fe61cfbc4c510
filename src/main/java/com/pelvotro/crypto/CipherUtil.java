/*
 * Encrypts UTF-8 text with DES and returns the ciphertext as lowercase hex.
 */
package com.pelvotro.crypto;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class CipherUtil {
	/**
	 * DES/ECB/PKCS5Padding 加密，结果为十六进制
	 */
	public static String encrypt(String data, String key) throws Exception {
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		// DESKeySpec uses the first 8 bytes of the UTF-8 key and throws if there are fewer.
		cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key.getBytes("utf-8"))));
		StringBuilder hex = new StringBuilder();
		for (byte b : cipher.doFinal(data.getBytes("utf-8")))
			hex.append(String.format("%02x", b & 0xff));
		return hex.toString();
	}
}
