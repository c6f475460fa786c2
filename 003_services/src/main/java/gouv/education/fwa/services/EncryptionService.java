/*
 * Encrypts strings with AES under a key made from a string's UTF-8 bytes, returning URL-safe
 * Base64 text, and reverses that; both methods wrap any failure in a RuntimeException.
 */
package gouv.education.fwa.services;

import java.nio.charset.StandardCharsets;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

public class EncryptionService {

	public static final String CIPHER_ALGORITHM = "AES";
	public static final String KEY_ALGORITHM = "AES";

	/**
	 * A null key returns null without reading the input; otherwise the key must encode to 16, 24
	 * or 32 UTF-8 bytes, or init fails.
	 */
	public static String decrypt(String encryptedInput, String key) {
		String result = null;
		try {
			if (key != null) {
				Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
				Key secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
				cipher.init(Cipher.DECRYPT_MODE, secretKey);
				// decodeBase64 also accepts the URL-safe, unpadded text that encrypt emits.
				byte[] decodedBytes = cipher.doFinal(Base64.decodeBase64(encryptedInput));
				result = new String(decodedBytes, StandardCharsets.UTF_8);
			}
			return result;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String encrypt(String plainText, String key) {
		try {
			Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
			Key secretKey = new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), KEY_ALGORITHM);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey);
			// The output uses the URL-safe alphabet with no padding.
			return Base64.encodeBase64URLSafeString(cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

}
