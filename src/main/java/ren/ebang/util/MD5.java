/*
 * Hex-encodes the MD5 digest of a string's UTF-8 bytes. DiskLruCache uses the result as its file
 * names.
 */
package ren.ebang.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 摘要
 */
public final class MD5 {

	private MD5() {
	}

	/** UTF-8 字节的 MD5，32 位小写十六进制 */
	public static String md5Encryption(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5")
					.digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest) {
				// Each byte gives two hex digits, high nibble first. Masking with 0xf drops the
				// sign-extended bits, so the byte -1 becomes "ff". The 16 digest bytes give 32
				// characters.
				sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
