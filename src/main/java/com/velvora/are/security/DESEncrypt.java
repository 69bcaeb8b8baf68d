/*
 * Encrypts and decrypts text with DES in ECB mode with PKCS5 padding, carrying ciphertext as
 * Base64 text of UTF-8 bytes. Both methods build a fresh Cipher on each call through cipher and
 * wrap any failure in AREUtilsException.
 */
package com.velvora.are.security;

import com.velvora.are.AREUtilsException;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES加解密，密文为Base64文本；密钥取key的UTF-8字节的前8个字节。{@link DefaultKeyStore}用它保存keystore.aks。
 * 
 */
public class DESEncrypt {

	private DESEncrypt() {
	}

	/**
	 * 加密明文，返回Base64密文
	 */
	public static String encrypt(String text, String key) {
		try {
			byte[] b = cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8));
			return Base64.getEncoder().encodeToString(b);
		} catch (Exception e) {
			throw new AREUtilsException("DES encrypt error", e);
		}
	}

	/**
	 * 解密Base64密文，返回明文
	 */
	public static String decrypt(String text, String key) {
		try {
			// Text that is not valid Base64, or that fails padding checks on decryption, throws
			// here and surfaces as AREUtilsException.
			byte[] b = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.getDecoder().decode(text));
			return new String(b, StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AREUtilsException("DES decrypt error", e);
		}
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		// DESKeySpec uses the first 8 bytes of the key's UTF-8 encoding and throws for fewer than
		// 8 bytes, so a short key makes both encrypt and decrypt fail.
		DESKeySpec spec = new DESKeySpec(key.getBytes(StandardCharsets.UTF_8));
		Cipher c = Cipher.getInstance("DES/ECB/PKCS5Padding");
		c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(spec));
		return c;
	}
}
