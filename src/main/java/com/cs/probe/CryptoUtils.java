package com.cs.probe;

import com.cs.core.AppProperties;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HexFormat;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The collector's one cipher: AES-128 (ECB, PKCS#5 padding) with the collector's key, the setting
 * encryption.key (hex) of conf/app.properties. Passwords in the properties files are stored
 * encrypted, Base64; the archives the probes write are encrypted with it before upload.
 */
public class CryptoUtils {

	/**
	 * Builds a new cipher on every call and reads the key from the properties each time. Init
	 * throws if the hex decodes to a length AES does not accept.
	 */
	static Cipher cipher(int mode) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(HexFormat.of().parseHex(AppProperties.get("encryption.key").trim()), "AES"));
		return cipher;
	}

	public static String decrypt(String encrypted) throws GeneralSecurityException {
		// Trimming lets a stored value with trailing whitespace or a newline still decode.
		byte[] plain = cipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(encrypted.trim()));
		return new String(plain, StandardCharsets.UTF_8);
	}

	public static void encryptFile(String source, String target) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE).doFinal(Files.readAllBytes(Paths.get(source)));
		Files.write(Paths.get(target), encrypted);
	}

	/** A file-name-safe form of a name: the hex digits of its UTF-8 bytes. */
	public static String encodeName(String name) {
		StringBuilder hex = new StringBuilder();
		for (byte b : name.getBytes(StandardCharsets.UTF_8)) {
			// Each byte gives exactly two digits, so "a_b" becomes "615f62".
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}
