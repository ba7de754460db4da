/*
 * Single-constant 64-bit string hasher: for each char, multiply by a fixed constant, then XOR in
 * the char.
 */
package app.crawler.data;

public enum HashUtil {
	FNV1_64_HASH;

	public Long hash(String value) {
		long hash = 0xcbf29ce484222325L;
		for (int i = 0; i < value.length(); i++) {
			hash *= 0x100000001b3L;
			hash ^= value.charAt(i);
		}
		return hash;
	}
}
