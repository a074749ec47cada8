/*
 * Feeds Atom documents through the parse call, using rules that EntryFieldExtractor collects from
 * AtomRules and a FeedEntry bound to one channel, then reads the stored entries back through the
 * content resolver. A separate test fills the database directly to check that a fresh helper trims
 * oversized channels and deletes their files. Each Atom case inserts a channel keyed by its link,
 * and rows lists that channel's entries newest first.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.a.a.a.b;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The Atom rules on the rule parser, and the database's housekeeping. */
@RunWith(RobolectricTestRunner.class)
public class FeedRulesTest {

    @Test
    public void atomRulesResolveLinksAgainstXmlBase() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ContentResolver resolver = app.getContentResolver();
        ContentValues channel = new ContentValues();
        channel.put("link", "atom");
        // The channel id is parsed from the returned uri, and each FeedEntry is bound to it, so
        // the stored entries fall under the link that rows later filters on.
        long channelId = ContentUris.parseId(resolver.insert(ChannelContract.channelsUri, channel));
        ArrayList rules = new ArrayList();
        new EntryFieldExtractor().collectEntryFields(rules, new AtomRules(), false, false, false);
        // The first entry's own base is resolved against the directory of the feed base, giving
        // dir/sub/ before e1.html, and the enclosure link is not taken as the entry link. The
        // second entry has only an updated date, and its +01:00 offset is converted, so 09:00 is
        // stored as 08:00.
        new b(rules).parse(new ByteArrayInputStream(("<feed xmlns='http://www.w3.org/2005/Atom' xml:base='http://h/dir/index.xml'>"
                + "<entry xml:base='sub/'><title>One</title><published>2024-01-02T10:00:00Z</published>"
                + "<link rel='alternate' type='text/html' href='e1.html'/><link rel='enclosure' type='audio/mpeg' href='a.mp3'/></entry>"
                + "<entry><title>Two</title><updated>2024-01-01T09:00:00+01:00</updated><link href='e2.html'/></entry></feed>").getBytes()),
                new FeedEntry(resolver, channelId, false));
        // The second entry has no xml:base of its own: the first one's does not carry over
        assertEquals(Arrays.asList("One http://h/dir/sub/e1.html 2024-01-02 10:00:00",
                "Two e2.html 2024-01-01 08:00:00"), rows(resolver, "atom"));

        // A feed base of scheme and host keeps its host; an https link is already absolute
        channel.put("link", "host");
        channelId = ContentUris.parseId(resolver.insert(ChannelContract.channelsUri, channel));
        // Five and Six have no link, and their link column reads back empty rather than null; a
        // null would print as the word null in the joined row.
        new b(rules).parse(new ByteArrayInputStream(("<feed xmlns='http://www.w3.org/2005/Atom' xml:base='http://news.example.org'>"
                + "<entry xml:base='s'><title>Three</title><published>2024-01-04T10:00:00Z</published><link href='e3.html'/></entry>"
                + "<entry xml:base='s'><title>Four</title><published>2024-01-03T10:00:00Z</published>"
                + "<link href='https://cdn.example.org/e4.html'/></entry>"
                + "<entry><title>Five</title><published>2024-01-02T10:00:00Z</published></entry>"
                + "<entry><title>Six</title><published>2024-01-01T10:00:00Z</published></entry></feed>").getBytes()),
                new FeedEntry(resolver, channelId, false));
        // Entries without a link are kept apart
        assertEquals(Arrays.asList("Three http://news.example.org/s/e3.html 2024-01-04 10:00:00",
                "Four https://cdn.example.org/e4.html 2024-01-03 10:00:00", "Five  2024-01-02 10:00:00",
                "Six  2024-01-01 10:00:00"), rows(resolver, "host"));

        // A linked entry stored again under a new title keeps its one row and its id, and takes the new title
        Cursor cursor = resolver.query(EntryContract.entriesListUri, null, null, new String[] {"host"}, null);
        cursor.moveToFirst();
        // Three is the first row in newest-first order; its id is kept to check that storing it
        // again updates that same row.
        long threeId = cursor.getLong(cursor.getColumnIndex("_id"));
        cursor.close();
        new b(rules).parse(new ByteArrayInputStream(("<feed xmlns='http://www.w3.org/2005/Atom' xml:base='http://news.example.org'>"
                + "<entry xml:base='s'><title>Three again</title><published>2024-01-04T10:00:00Z</published><link href='e3.html'/></entry>"
                + "</feed>").getBytes()), new FeedEntry(resolver, channelId, false));
        assertEquals(Arrays.asList("Three again http://news.example.org/s/e3.html 2024-01-04 10:00:00",
                "Four https://cdn.example.org/e4.html 2024-01-03 10:00:00", "Five  2024-01-02 10:00:00",
                "Six  2024-01-01 10:00:00"), rows(resolver, "host"));
        // Looking the entry up by its old id fails if storing it again had deleted the row and
        // inserted a new one.
        cursor = resolver.query(ContentUris.withAppendedId(EntryContract.entriesUri, threeId), null, null, null, null);
        cursor.moveToFirst();
        assertEquals("Three again", cursor.getString(cursor.getColumnIndex("title")));
        cursor.close();
    }

    /**
     * Passes the channel link as the only selection argument of the list uri and joins title, link
     * and pubdate with single spaces.
     */
    private static List<String> rows(ContentResolver resolver, String channelLink) {
        Cursor cursor = resolver.query(EntryContract.entriesListUri, null, null, new String[] {channelLink}, null);
        List<String> rows = new ArrayList<>();
        while (cursor.moveToNext()) {
            rows.add(cursor.getString(cursor.getColumnIndex("title")) + " " + cursor.getString(cursor.getColumnIndex("link"))
                    + " " + cursor.getString(cursor.getColumnIndex("pubdate")));
        }
        cursor.close();
        return rows;
    }

    @Test
    public void helperCutsChannelsOverTwoHundredToTheirNewestHundred() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        File dir = new File(app.getCacheDir(), "thumbs");
        dir.mkdirs();
        SQLiteDatabase db = new FeedDatabaseHelper(app).getWritableDatabase();
        db.execSQL("INSERT INTO rssfeed_channel (_id, link) VALUES (1, 'big'), (2, 'full')");
        // Channel 1 gets 250 entries one second apart, minutes i/60 and seconds i%60, so i = 150
        // is 00:02:30; each row's _data names its own empty file. Channel 2 gets exactly 200
        // entries.
        for (int i = 0; i < 250; i++) {
            File file = new File(dir, "e" + i);
            file.createNewFile();
            db.execSQL("INSERT INTO rssfeed_entry (channel_id, pubdate, _data) VALUES (1, ?, ?)",
                    new Object[] {String.format("2024-01-01 00:%02d:%02d", i / 60, i % 60), file.getPath()});
            if (i < 200) {
                db.execSQL("INSERT INTO rssfeed_entry (channel_id, pubdate) VALUES (2, '2024-01-01 00:00:00')");
            }
        }
        // The assertions below expect the trim to have happened by the time a new helper hands out
        // the database.
        db.close();

        db = new FeedDatabaseHelper(app).getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT channel_id, COUNT(*), MIN(pubdate) FROM rssfeed_entry GROUP BY channel_id", null);
        cursor.moveToFirst();
        // Channel 1 keeps its newest hundred, i = 150 to 249, so its oldest date left is 00:02:30;
        // channel 2, at 200, is not over the limit and stays whole.
        assertEquals("1 100 2024-01-01 00:02:30", cursor.getInt(0) + " " + cursor.getInt(1) + " " + cursor.getString(2));
        cursor.moveToNext();
        assertEquals("2 200", cursor.getInt(0) + " " + cursor.getInt(1));
        cursor.close();
        // The removed rows' files go too: e0 to e149 are deleted and e150 to e249 stay, which
        // leaves 100 files.
        assertEquals(false, new File(dir, "e149").exists());
        assertEquals(true, new File(dir, "e150").exists());
        assertEquals(100, dir.list().length);
    }
}
