package com.gardalio.mobile.android.security;

import java.io.UnsupportedEncodingException;

/**
 * Utilities for encoding and decoding the Base64 representation of binary
 * data.
 */
public class Base64 {

	/**
	 * Decode the Base64-encoded input String into a newly-allocated byte array.
	 * 
	 * @param str
	 *            the input String to decode, which is converted to bytes using
	 *            the default charset
	 * @param flags
	 *            controls certain features of the decoded output.
	 * @throws IllegalArgumentException
	 *             if the input contains incorrect padding
	 */
	public static byte[] decodeString(String str, int flags) {
		return decode(str.getBytes(), flags);
	}

	/**
	 * Decode the Base64-encoded input byte array into a newly-allocated byte
	 * array.
	 * 
	 * <p>
	 * The padding '=' characters at the end are considered optional, but if any
	 * are present, there must be the correct number of them.
	 * 
	 * @param input
	 *            the input array to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * @throws IllegalArgumentException
	 *             if the input contains incorrect padding
	 */
	public static byte[] decode(byte[] input, int flags) {
		return decodeBytes(input, 0, input.length, flags);
	}

	/**
	 * Decode the Base64-encoded input byte array into a newly-allocated byte
	 * array.
	 * 
	 * <p>
	 * The padding '=' characters at the end are considered optional, but if any
	 * are present, there must be the correct number of them.
	 * 
	 * @param input
	 *            the data to decode
	 * @param offset
	 *            the position within the input array at which to start
	 * @param len
	 *            the number of bytes of input to decode
	 * @param flags
	 *            controls certain features of the decoded output.
	 * @throws IllegalArgumentException
	 *             if the input contains incorrect padding
	 */
	public static byte[] decodeBytes(byte[] input, int offset, int len,
			int flags) {
		// Allocate space for the most data the input Base64 could encode.
		// (It may be a bit smaller if the input contains whitespace, etc.)
		Base64Decoder decoder = new Base64Decoder(flags, new byte[len * 3 / 4]);

		// The buffer size is an upper bound. Sixteen input characters give room for 12 bytes; with
		// one '=' only 11 are filled, and the copy below trims to 11.
		if (!decoder.process(input, offset, len, true)) {
			throw new IllegalArgumentException("bad base-64");
		}

		// Maybe we got lucky and allocated exactly enough output space.
		if (decoder.length == decoder.buffer.length) {
			// The buffer is returned without copying only when every allocated byte was filled.
			return decoder.buffer;
		}

		// Need to shorten the array, so allocate a new one of the
		// right size and copy.
		byte[] temp = new byte[decoder.length];
		System.arraycopy(decoder.buffer, 0, temp, 0, decoder.length);
		return temp;
	}

	/**
	 * Base64-encode the given data and return a newly allocated String with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static String encodeToString(byte[] input, int flags) {
		try {
			return new String(encode(input, flags), "US-ASCII");
		} catch (UnsupportedEncodingException e) {
			// Every Java platform must support US-ASCII, so this branch is not reached.
			throw new AssertionError(e);
		}
	}

	/**
	 * Base64-encode the given data and return a newly allocated byte[] with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static byte[] encode(byte[] input, int flags) {
		return encodeBytes(input, 0, input.length, flags);
	}

	/**
	 * Base64-encode the given data and return a newly allocated byte[] with the
	 * result.
	 * 
	 * @param input
	 *            the data to encode
	 * @param offset
	 *            the position within the input array at which to start
	 * @param len
	 *            the number of bytes of input to encode
	 * @param flags
	 *            controls certain features of the encoded output.
	 */
	public static byte[] encodeBytes(byte[] input, int offset, int len,
			int flags) {
		Base64Encoder encoder = new Base64Encoder(flags, null);

		// Compute the exact length of the array we will produce.
		int output_len = len / 3 * 4;

		// Account for the tail of the data and the padding bytes, if any.
		if (encoder.doPadding) {
			// With padding, any tail becomes a full group of four. For example, 10 input bytes
			// give 3 * 4 + 4 = 16 characters.
			if (len % 3 > 0) {
				output_len += 4;
			}
		} else {
			// Without padding, a 1-byte tail needs 2 characters and a 2-byte tail needs 3. For
			// example, 10 input bytes give 12 + 2 = 14.
			switch (len % 3) {
			case 0:
				break;
			case 1:
				output_len += 2;
				break;
			case 2:
				output_len += 3;
				break;
			}
		}

		// Account for the newlines, if any (one per 57 input bytes).
		if (encoder.doLineBreaks && len > 0) {
			// There is one line break per started 57-byte group: 58 bytes give 2 breaks. Each
			// break is 2 bytes with CRLF, or 1 without.
			output_len += (((len - 1) / 57) + 1)
					* (encoder.useCrlf ? 2 : 1);
		}

		encoder.buffer = new byte[output_len];
		encoder.process(input, offset, len, true);

		// This is checked only when assertions are enabled. The size computed above must match
		// exactly what process writes.
		assert encoder.length == output_len;
		return encoder.buffer;
	}

	/** This util class is not meant to be instantiated. */
	private Base64() {
	}

}
