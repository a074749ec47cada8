/*
 * Serves the feed database through four URI patterns. query picks a table and filter per pattern.
 * insert stores a channel, or updates an entry in place: it finds or adds the row, then writes its
 * values and a thumbnail path. update works only on channels, delete always throws, and openFile
 * opens the file named in a row's _data column. Every query cursor watches entriesUri, and each
 * entry insert notifies it, so open lists reload after a feed update.
 */
package com.mivorio.dev245803.app276390;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * The feed database: entries (stored in place by channel and link, so ids stay), one entry with
 * its thumbnail file, the entries of a channel by its link, newest first, and the channels.
 */
public final class RSSFeedProvider extends ContentProvider {
	private static final String AUTHORITY = "com.mivorio.dev245803.app276390.provider.RSSFeed";
	private static final int ENTRIES = 1;
	private static final int ENTRY = 2;
	private static final int ENTRIES_LIST = 3;
	private static final int CHANNELS = 4;

	/**
	 * "entries/#" matches only a numeric id after entries/; any other path falls to the default
	 * cases and throws.
	 */
	private static final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		matcher.addURI(AUTHORITY, "entries", ENTRIES);
		matcher.addURI(AUTHORITY, "entries/#", ENTRY);
		matcher.addURI(AUTHORITY, "entrieslist", ENTRIES_LIST);
		matcher.addURI(AUTHORITY, "channels", CHANNELS);
	}

	private FeedDatabaseHelper helper;

	@Override
	public boolean onCreate() {
		helper = new FeedDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = helper.getReadableDatabase();
		final Cursor cursor;
		switch (matcher.match(uri)) {
		case ENTRY:
			// The id comes from the last path segment; the caller's selection is ignored.
			cursor = db.query("rssfeed_entry", projection, "_id=?", new String[] {uri.getLastPathSegment()}, null, null, null);
			break;
		case ENTRIES_LIST:
			// selectionArgs holds the channel's link
			cursor = db.query("rssfeed_entry", projection, "channel_id=(SELECT _id FROM rssfeed_channel WHERE link=?)",
					selectionArgs, null, null, "pubdate DESC");
			break;
		case CHANNELS:
			// Channels pass the caller's selection and sort straight through.
			cursor = db.query("rssfeed_channel", projection, selection, selectionArgs, null, null, sortOrder);
			break;
		default:
			// The bare entries URI is insert-only; querying it throws.
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
		// Channel cursors watch entriesUri as well, so they too reload when entries change.
		cursor.setNotificationUri(getContext().getContentResolver(), EntryContract.entriesUri);
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		final SQLiteDatabase db = helper.getWritableDatabase();
		switch (matcher.match(uri)) {
		case ENTRIES: {
			// has_date is no column of the entry table
			values.remove("has_date");
			long id;
			// An entry is known by its link; entries without a link share an empty one and are told apart by title
			final Cursor cursor = db.query("rssfeed_entry", new String[] {"_id"}, "channel_id=? AND link=? AND (link<>'' OR title=?)",
					new String[] {values.getAsString("channel_id"), values.getAsString("link"), values.getAsString("title")},
					null, null, null);
			id = cursor.moveToFirst() ? cursor.getLong(0) : db.insert("rssfeed_entry", null, values);
			cursor.close();
			// The thumbnail file sits in the cache folder the database helper clears
			final File dir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev245803.app276390/cache");
			// The cache folder is created on each entry insert if it is missing.
			dir.mkdirs();
			// The path is named after the row id, e.g. id 42 gives .../cache/42; openFile later
			// opens this path.
			values.put("_data", new File(dir, String.valueOf(id)).getPath());
			// All the new values are written over the found or new row, so a repeated entry is
			// refreshed and keeps its id.
			db.update("rssfeed_entry", values, "_id=?", new String[] {String.valueOf(id)});
			getContext().getContentResolver().notifyChange(EntryContract.entriesUri, null);
			return ContentUris.withAppendedId(EntryContract.entriesUri, id);
		}
		case CHANNELS:
			// Channels are inserted without a duplicate check; RssService looks up the link before
			// inserting.
			return ContentUris.withAppendedId(ChannelContract.channelsUri, db.insert("rssfeed_channel", null, values));
		default:
			throw new IllegalArgumentException("Unknown uri " + uri);
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Only channels can be updated, as RssService does for last_update.
		if (matcher.match(uri) != CHANNELS)
			throw new IllegalArgumentException("Unknown uri " + uri);
		return helper.getWritableDatabase().update("rssfeed_channel", values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// openFileHelper reads the _data column through query, so the URI must be an entries/#
		// one.
		return openFileHelper(uri, mode);
	}
}
