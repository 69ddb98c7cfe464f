/*
 * Converts between strings and UTF-8 bytes; when decoding, malformed sequences are replaced rather
 * than raising an error.
 */
package app.codec;

import java.nio.charset.StandardCharsets;

/**
 * Text to UTF-8 bytes and back.
 */
public class ByteConverter {

	public static byte[] toBytes(String text) {
		return text.getBytes(StandardCharsets.UTF_8);
	}

	public static String fromBytes(byte[] bytes) {
		return new String(bytes, StandardCharsets.UTF_8);
	}
}
