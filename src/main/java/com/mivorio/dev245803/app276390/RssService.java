/*
 * Runs each intent on the IntentService worker thread. It finds or adds the channel row for the
 * feed URL and collects field rules for RSS 2.0 and Atom into one list. It then hands the stream,
 * the list and a FeedEntry holding the resolver and channel id to b. last_update is stamped only
 * when everything before it succeeds; any exception instead posts a toast to the main thread. DONE
 * is sent in every case, so the list activity can always end its refresh indicator.
 */
package com.mivorio.dev245803.app276390;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import com.a.a.a.b;

/**
 * Downloads a feed, RSS 2.0 or Atom, and stores its entries through the provider. DONE is sent
 * when it ends; a failure is shown in a toast.
 */
public final class RssService extends IntentService {
	static final String URL = "com.mivorio.dev245803.app276390.RssService.URL";
	static final String CLASSIC = "com.mivorio.dev245803.app276390.RssService.CLASSIC";
	static final String MEDIA = "com.mivorio.dev245803.app276390.RssService.MEDIA";
	static final String DONE = "com.mivorio.dev245803.app276390.RssService.broadcast.DONE";

	/**
	 * Bound to the main looper so the failure toast is shown off the worker thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public RssService() {
		super("RssService");
	}

	@Override
	protected final void onHandleIntent(final Intent intent) {
		final String url = intent.getStringExtra(URL);
		final boolean media = intent.getBooleanExtra(MEDIA, false);
		// Thumbnails are stored in classic and in media mode
		final boolean thumbs = intent.getBooleanExtra(CLASSIC, false) || media;
		try {
			final ContentResolver resolver = getContentResolver();
			// The channel row must exist first, since the stored entries carry its id.
			final long channelId = findChannel(resolver, url);

			final ArrayList list = new ArrayList();
			final EntryFieldExtractor extractor = new EntryFieldExtractor();
			// Both rule sets go into one list, so a single pass handles a feed of either format.
			extractor.collectEntryFields(list, new Rss20Rules(media), thumbs, false, media);
			extractor.collectEntryFields(list, new AtomRules(), thumbs, false, media);

			final InputStream in = new URL(url).openStream();
			try {
				new b(list).parse(in, new FeedEntry(resolver, channelId, thumbs));
			} finally {
				in.close();
			}

			final ContentValues values = new ContentValues();
			values.put("last_update", DateUtil.getCurrentDate());
			// Reached only after a full parse; on any failure the earlier time stays.
			resolver.update(ChannelContract.channelsUri, values, "link=?", new String[] {url});
		} catch (Exception e) {
			handler.post(new ToastMessageTask(this, getString(R.string.rss_update_failed)));
		}
		// setPackage keeps the broadcast inside this app, matching the receiver registered as not
		// exported.
		sendBroadcast(new Intent(DONE).setPackage(getPackageName()));
	}

	// The id of the channel with the feed's link, added when it is new
	private static long findChannel(final ContentResolver resolver, final String url) {
		// Reads the first row's id when the link already exists; otherwise inserts a channel with
		// just the link.
		final Cursor cursor = resolver.query(ChannelContract.channelsUri, new String[] {"_id"}, "link=?", new String[] {url}, null);
		try {
			if (cursor.moveToFirst())
				return cursor.getLong(0);
		} finally {
			cursor.close();
		}
		final ContentValues values = new ContentValues();
		values.put("link", url);
		// The new id is parsed from the URI the provider returns for the channel insert.
		return ContentUris.parseId(resolver.insert(ChannelContract.channelsUri, values));
	}
}
