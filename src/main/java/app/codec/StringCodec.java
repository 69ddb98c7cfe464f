/*
 * Declares a pair of string transforms, encode and decode, for codecs.
 */
package app.codec;

public interface StringCodec {

	String encode(String input);

	String decode(String input);
}
