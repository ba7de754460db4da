/*
 * Returns the MD5 of the value's UTF-8 bytes as 32 lowercase hex characters;
 * NoSuchAlgorithmException is declared because getInstance throws that checked exception.
 */
package app.crawler.data;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;

public final class StringHasher {
	public static String hash(String value) throws NoSuchAlgorithmException {
		return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8)));
	}
}
