package com.mivorio.dev86290.app241495;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Hands on a feed from its first '<': a byte order mark, white space or other bytes ahead of the
 * XML declaration would make the parser fail.
 */
final class DecodingInputStream extends FilterInputStream {
	private boolean started = false;

	DecodingInputStream(InputStream in) {
		super(in);
	}

	@Override
	public final int read() throws IOException {
		int c = super.read();
		while (!started && c != -1 && c != '<') {
			c = super.read();
		}
		started = true;
		return c;
	}

	@Override
	public final int read(byte[] b, int off, int len) throws IOException {
		if (started || len == 0) {
			return super.read(b, off, len);
		}
		final int c = read();
		if (c == -1) {
			return -1;
		}
		b[off] = (byte) c;
		final int n = len > 1 ? super.read(b, off + 1, len - 1) : 0;
		return n > 0 ? n + 1 : 1;
	}
}
