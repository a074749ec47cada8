package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;

import java.io.File;

/**
 * Owns the rssfeed_channel and rssfeed_entry tables.
 */
final class FeedDatabaseHelper extends SQLiteOpenHelper {
	// The database name and version.
	// If any changes are made to the tables, the version number needs to be increased.
	private static final int DATABASE_VERSION = 2;
	private static final String DATABASE_NAME = "rssfeed.db";
	
	FeedDatabaseHelper(final Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);

		// Trim old entries whenever the helper is created
		trimOldEntries();
	}

	private static void clearCache() {
		// Deletes every file directly inside the app's external cache directory; subdirectories
		// are not emptied.
		File cacheDir = new File(Environment.getExternalStorageDirectory() + "/Android/data/com.mivorio.dev245803.app276390/cache");
		if (cacheDir.isDirectory()) {
			
			String[] children = cacheDir.list();
			for (int i = 0, count = children.length; i < count; i++) {
				new File(cacheDir, children[i]).delete();
			}
		}
	}

	private void trimOldEntries() {
		// Channels holding more than 200 entries are cut back to their newest 100 entries
		Cursor deletingCursor = null;

		// Fetch the list of channel ids directly from the database
		final SQLiteDatabase sqliteDB = getWritableDatabase();
		final Cursor cursor = sqliteDB.rawQuery("SELECT * FROM rssfeed_channel", null);
		
		if ((cursor != null) && (cursor.moveToFirst())) {
			
			SQLiteStatement stmt;
			
			do {
				// Column 0 of rssfeed_channel is _id, as declared first in onCreate.
				final long channelId = cursor.getLong(0);
				
				stmt = sqliteDB.compileStatement("SELECT COUNT(*) FROM rssfeed_entry WHERE channel_id=" + channelId);
				long count = stmt.simpleQueryForLong();
				stmt.close();
				
		    	// The trim is triggered only above 200 entries. Example: a channel with 250
		    	// entries keeps its 100 newest by pubdate, and 150 are deleted.
		    	if (count > 200L) {
		    		if (deletingCursor != null) {
		    			deletingCursor.close();
		    		}

			    	// Delete the files belonging to the entries about to be removed
			    	deletingCursor = sqliteDB.rawQuery("SELECT * FROM rssfeed_entry"
			    			+ " WHERE _id in( SELECT _id FROM rssfeed_entry"
			    			+ " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)", 
			    			null);
			    	
					if (deletingCursor.moveToFirst()) {
						do {
							final int dataIndex = deletingCursor.getColumnIndex("_data");
							if (dataIndex != -1) {
								final String filePath = deletingCursor.getString(dataIndex);
								final File file = new File(filePath);
								if (file.exists()) {
									file.delete();
								}
							}
						} while (deletingCursor.moveToNext());
					}
					
		    		// Must use the same subquery as the file lookup above so the same rows are
		    		// removed.
		    		sqliteDB.execSQL("DELETE FROM rssfeed_entry"
		    				+ " WHERE _id in( SELECT _id FROM rssfeed_entry"
		    				+ " WHERE channel_id=" + channelId + " ORDER BY pubdate DESC LIMIT -1 OFFSET 100)"
		    				);
		    	}
			} while (cursor.moveToNext());
		}
		
		// close cursors used
		if (cursor != null) {
			cursor.close();
		}
		if (deletingCursor != null) {
			deletingCursor.close();
		}
	}

	@Override
	public final void onCreate(final SQLiteDatabase db) {
		// Create the RSS feed channel and entry tables
		
		db.execSQL("CREATE TABLE rssfeed_channel ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "title TEXT UNIQUE,"
				+ "link TEXT UNIQUE,"
				+ "last_update TEXT"
				+ ");");

		db.execSQL("CREATE TABLE rssfeed_entry ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "channel_id INTEGER,"
				+ "title TEXT," 
				+ "description TEXT,"
				+ "summary TEXT,"
				+ "content TEXT,"
				+ "link TEXT,"
				+ "pubdate TEXT,"
				+ "updated TEXT,"
				+ "author TEXT,"
				+ "thumb TEXT,"
				+ "has_been_read boolean,"
				+ "media_link TEXT,"
				+ "_data TEXT"
				+ ");");
	}

	@Override
	public final void onUpgrade(final SQLiteDatabase db, final int oldVersion, final int newVersion) {

        // Assumes the framework only calls this with the current version, 2.
        assert(newVersion == DATABASE_VERSION);

        // The upgrade from version 1 to version 2 only adds
        // the media_link column to the entry table
        if ((oldVersion == 1) && (newVersion == 2)) {
            try {
                db.execSQL("ALTER TABLE rssfeed_entry ADD COLUMN media_link TEXT");
            } catch (SQLException ignore) { }
        } else {
            // Any other upgrade removes all the old tables and recreates new tables
            // NOTE: When upgraded the database will have to be resynced to
            // obtain the data it had before
		    db.execSQL("DROP TABLE IF EXISTS rssfeed_channel");
		    db.execSQL("DROP TABLE IF EXISTS rssfeed_entry");

		    clearCache();

		    onCreate(db);
        }
	}
}
