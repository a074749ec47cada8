/*
 * Holds a bitmap with a rotation in degrees and the width and height of its bounding box once
 * rotated.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;

public final class RotatedBitmap {

	Bitmap bitmap;
	int width;
	int height;
	int sourceWidth;
	int sourceHeight;
	int rotation = 0;

	public RotatedBitmap() {
		setBitmap(null);
	}

	/**
	 * Only the bounding box size is used, so the translations do not change width or height.
	 */
	final void updateDimensions() {
		final Matrix matrix = new Matrix();
		matrix.preTranslate(-(sourceWidth / 2), -(sourceHeight / 2));
		matrix.postRotate(rotation);
		matrix.postTranslate(sourceWidth / 2, sourceWidth / 2);
		final RectF r = new RectF(0, 0, sourceWidth, sourceHeight);
		matrix.mapRect(r);
		// For example, a 100x50 source rotated 90 gives width 50 and height 100; with rotation 0
		// these equal the source size.
		width = (int)r.width();
		height = (int)r.height();
	}

	public final void setBitmap(final Bitmap bmp) {
		bitmap = bmp;
		// A null bitmap keeps the previous dimensions.
		if (bitmap != null) {
			sourceWidth = bmp.getWidth();
			sourceHeight = bmp.getHeight();
			updateDimensions();
		}
	}

}
