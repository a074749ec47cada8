/*
 * Wraps an input stream so skip keeps going until the requested count is reached or the stream
 * ends.
 */
package com.mivorio.dev245803.app276390;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyInputStream extends FilterInputStream {
	public SkipFullyInputStream(final InputStream in) {
		super(in);
	}

	@Override
	public final long skip(final long numBytes) throws IOException {
		long totSkipped = 0;
		while (totSkipped < numBytes) {
			final long skipped = in.skip(numBytes - totSkipped);
			// A skip of 0 does not show whether the end was reached, so one byte is read: -1
			// returns the short total, else the byte counts as skipped. For example, skip(10) with
			// skips 4, then 0 plus one read, then 5 returns 10.
			if (skipped == 0) {
				if (read() < 0)
					return totSkipped;
				else
					totSkipped += 1;
			} else {
				totSkipped += skipped;
			}
		}
		return totSkipped;
	}
}
