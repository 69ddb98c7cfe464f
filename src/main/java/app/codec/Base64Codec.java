/*
 * Converts strings to Base64 text and back, turning text into bytes with ByteConverter and
 * encoding the bytes through Base64Utils.
 */
package app.codec;

import com.google.android.gms.common.util.Base64Utils;

public class Base64Codec implements StringCodec {

	public boolean enabled = false;

	@Override
	public String encode(String input) {
		return Base64Utils.encode(ByteConverter.toBytes(input));
	}

	@Override
	public String decode(String input) {
		return ByteConverter.fromBytes(Base64Utils.decode(input));
	}

}
