package com.gardalio.mobile.android.security;

/**
 * Base64 encoder for {@link Base64}; the work is handed on to java.util.Base64. Flags as on the
 * platform: NO_PADDING (1) drops the "=" padding, NO_WRAP (2) drops the line breaks (otherwise a
 * break follows every 76 characters and the end), CRLF (4) breaks with "\r\n", URL_SAFE (8) uses
 * "-" and "_".
 */
class Base64Encoder extends Base64Coder {

	/** Line length of the wrapped output, in characters (57 input bytes). */
	private static final int LINE_LENGTH = 76;

	public final boolean doPadding;
	public final boolean doLineBreaks;
	public final boolean useCrlf;
	private final boolean urlSafe;

	public Base64Encoder(int flags, byte[] output) {
		this.buffer = output;
		doPadding = (flags & 1) == 0;
		doLineBreaks = (flags & 2) == 0;
		useCrlf = (flags & 4) != 0;
		urlSafe = (flags & 8) != 0;
	}

	/**
	 * Encodes len bytes of input into buffer, which Base64 sizes exactly, and sets length. The
	 * input must be the whole data (Base64 always passes finish = true).
	 */
	public boolean process(byte[] input, int offset, int len, boolean finish) {
		java.util.Base64.Encoder encoder = urlSafe ? java.util.Base64.getUrlEncoder() : java.util.Base64.getEncoder();
		if (!doPadding) {
			encoder = encoder.withoutPadding();
		}
		byte[] encoded = encoder.encode(java.util.Arrays.copyOfRange(input, offset, offset + len));

		length = 0;
		for (int i = 0; i < encoded.length; i++) {
			buffer[length++] = encoded[i];
			if (doLineBreaks && ((i + 1) % LINE_LENGTH == 0 || i == encoded.length - 1)) {
				if (useCrlf) {
					buffer[length++] = '\r';
				}
				buffer[length++] = '\n';
			}
		}
		return true;
	}
}
