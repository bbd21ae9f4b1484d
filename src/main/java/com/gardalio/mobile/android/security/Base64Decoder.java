package com.gardalio.mobile.android.security;

/**
 * Base64 decoder for {@link Base64}; the work is handed on to java.util.Base64. As with the
 * platform decoder, padding is optional, characters outside the alphabet (such as line breaks)
 * are skipped, and the URL_SAFE flag (8) selects the "-" and "_" alphabet.
 */
class Base64Decoder extends Base64Coder {

	private final boolean urlSafe;

	public Base64Decoder(int flags, byte[] output) {
		this.buffer = output;
		this.urlSafe = (flags & 8) != 0;
	}

	/**
	 * Decodes len bytes of input into buffer and sets length. The input must be the whole
	 * encoded text (Base64 always passes finish = true).
	 *
	 * @return false if the input is not valid Base64
	 */
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		byte[] text = new byte[len];
		for (int i = 0; i < len; i++) {
			byte b = input[offset + i];
			if (urlSafe) {
				// Map the URL-safe alphabet on the standard one; "+" and "/" are not part of it.
				b = b == '-' ? (byte) '+' : b == '_' ? (byte) '/' : b == '+' || b == '/' ? (byte) ' ' : b;
			}
			text[i] = b;
		}
		try {
			buffer = java.util.Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			return false;
		}
		length = buffer.length;
		return true;
	}
}
