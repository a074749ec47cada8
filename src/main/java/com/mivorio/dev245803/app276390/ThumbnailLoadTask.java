/*
 * Decodes a thumbnail bitmap from a content uri in the background and stores it in the entry
 * adapter's cache under the uri string. It then shows the bitmap in the image view that started
 * the task. The view is held weakly, and the result is applied only if the view's tag is still
 * this task, so a recycled row bound to a newer task is not overwritten.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;

final class ThumbnailLoadTask extends AsyncTask {
	final EntryListAdapter adapter;
	private final WeakReference imageViewRef;
	private Uri uri;

	public ThumbnailLoadTask(EntryListAdapter adapter, ImageView imageview) {
		this.adapter = adapter;

		imageViewRef = new WeakReference(imageview);
	}

	private Bitmap loadBitmap(Uri... params) {
	    // Only the first uri is used. It is kept in a field because onPostExecute needs it as the
	    // cache key.
	    uri = params[0];

	    Bitmap bitmap = null;
		
	    // Any failure, such as an unreadable stream, leaves the bitmap null, which later shows the
	    // default feed icon.
	    try {
            final InputStream inputStream = adapter.context.getContentResolver().openInputStream(uri);
            final BufferedInputStream bufInputStream = new BufferedInputStream(inputStream, 4 * 1024);
            bitmap = BitmapFactory.decodeStream(bufInputStream);

            bufInputStream.close();
            inputStream.close();
        } catch (Exception e) {
        }

	    return bitmap;
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		return loadBitmap((Uri[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		final Bitmap bitmap = (Bitmap)result;

		if (bitmap != null) {
			// Put bitmap into the cache for later use
			EntryListAdapter.addBitmapToCache(uri.toString(), bitmap);
		}

		if (imageViewRef != null) {
			final ImageView imageview = (ImageView)imageViewRef.get();
			if (imageview != null) {
				// Make sure that the thumbnail view still has this task set as the tag
				if (this == ((ThumbnailLoadTask)imageview.getTag())) {
					if (bitmap != null) {
						imageview.setImageBitmap(bitmap);
					} else {
						imageview.setImageResource(R.drawable.rss_feed_default);
					}

					// Clear the tag so the view is no longer tied to this task
					imageview.setTag(null);
				}
			}
		}
	}
}
