package com.mivorio.dev245803.app276390;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

final class SkipFullyBackupStream extends FilterInputStream {
	public SkipFullyBackupStream(final InputStream arg0) {
		super(arg0);
	}

	@Override
	public final long skip(final long numBytes) throws IOException {
		long totSkipped = 0;
		while (totSkipped < numBytes) {
			final long skipped = in.skip(numBytes - totSkipped);
			if (skipped == 0) {
				// End of stream ends it early with the partial count.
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
