/*
 * Drives the RSS reader screen under Robolectric against the feed served by the loopback HTTP
 * server, checking first load, menu refresh, tap, pull, long press and a failed fetch. JUnit
 * builds a new instance for each test, so each test gets a freshly opened screen. Every test calls
 * host.deliverStartedServices() to let the queued refresh request run before it reads the list.
 * The helpers read the list through its adapter, where position 0 is the progress header and
 * entries start at 1. So entries() and column() return rows in the same order, and
 * column(...).get(1) is the row at list position 2.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import loopback.LoopbackServer;

/** The RSS reader, opened from the dashboard's fourth row, against the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
public class RssReaderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    private Rss40069 screen;
    private ListView list;

    @Before
    public void openFromDashboard() throws Exception {
        // The screen and its entry ListView are kept in fields for the helpers below.
        screen = host.openFromDashboard(3, Rss40069.class).get();
        list = screen.getEntryListView();
    }

    @After
    public void resetServer() {
        // Drops any feed a test put in memory, so the next test's feed() and the app read the file
        // again; the server itself keeps running.
        LoopbackServer.reset();
    }

    private static String feed() throws Exception {
        try (InputStream in = new URL(LoopbackServer.start() + "/feed/rss.xml").openStream()) {
            // The \A delimiter makes the whole stream one token, so next() returns the full
            // document; an empty body would make next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The list's entries, link to id, in list order. */
    private Map<String, Long> entries() {
        Map<String, Long> ids = new LinkedHashMap<>();
        // Starts at 1 to skip the header row. If a link repeats, it keeps one key with the later
        // row's id, and the map's size then falls below the row count.
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            ids.put(c.getString(c.getColumnIndex("link")), c.getLong(c.getColumnIndex("_id")));
        }
        return ids;
    }

    /** The header row's progress bar shows while refreshing. */
    private boolean refreshing() {
        // Position 0 is the header, whose first child is the progress bar.
        View header = list.getAdapter().getView(0, null, list);
        return ((ViewGroup) header).getChildAt(0).getVisibility() == View.VISIBLE;
    }

    private List<String> column(String name) {
        List<String> values = new ArrayList<>();
        for (int i = 1; i < list.getAdapter().getCount(); i++) {
            Cursor c = (Cursor) list.getAdapter().getItem(i);
            values.add(c.getString(c.getColumnIndex(name)));
        }
        return values;
    }

    @Test
    public void firstOpenRefreshesFromTheFeedAndFillsTheListNewestFirst() throws Exception {
        assertTrue(refreshing());
        host.deliverStartedServices();
        assertFalse(refreshing());

        // Counts "<item" followed by a space or ">", so "<items>" is not counted. For example,
        // "x<item>a<item>b" splits into 3 parts, giving 2.
        int items = feed().split("<item[ >]").length - 1;
        assertEquals(items, entries().size());
        List<String> dates = column("pubdate");
        List<String> sorted = new ArrayList<>(dates);
        // This sorts the strings in reverse order, so the check holds only if pubdate is stored in
        // a form that sorts lexically by time.
        sorted.sort(java.util.Collections.reverseOrder());
        assertEquals(sorted, dates);
        for (String thumbnail : column("_data")) {
            assertTrue(thumbnail, new java.io.File(thumbnail).length() > 0);
        }

        // Layout creates the row views; child 0 is the header and child 1 the first entry.
        list.layout(0, 0, 480, 1600);
        TextView title = (TextView) list.getChildAt(1).findViewById(R.id.entry_title);
        assertEquals(column("title").get(0), title.getText().toString());
    }

    @Test
    public void refreshFromTheMenuKeepsIdsAndAddsTheNewEntry() throws Exception {
        host.deliverStartedServices();
        Map<String, Long> before = entries();
        String text = feed();
        int at = text.indexOf("<item");
        // Inserts a new item before the first one in the file. Its pubDate in 2100 makes it the
        // newest, so it must come first after the refresh.
        LoopbackServer.put("/feed/rss.xml", "application/rss+xml", (text.substring(0, at)
                + "<item><title>Fresh</title><link>http://127.0.0.1:18765/fresh</link><description>New</description>"
                + "<pubDate>Fri, 01 Jan 2100 00:00:00 GMT</pubDate></item>" + text.substring(at)).getBytes("UTF-8"));

        shadowOf(screen).clickMenuItem(R.id.refresh);
        host.deliverStartedServices();

        Map<String, Long> after = entries();
        assertEquals("http://127.0.0.1:18765/fresh", after.keySet().iterator().next());
        after.remove("http://127.0.0.1:18765/fresh");
        // Map equality ignores order, so this checks that each old link keeps its id, not that
        // rows keep their places.
        assertEquals(before, after);
    }

    @Test
    public void tapOpensTheContentAtThatEntry() throws Exception {
        host.deliverStartedServices();
        // Position 2 counts the header, so it is the second entry, index 1 in column().
        shadowOf(list).performItemClick(2);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        RSSClassicContentActivity content = Robolectric.buildActivity(RSSClassicContentActivity.class, intent).setup().get();

        long id = entries().get(column("link").get(1));
        View page = content.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content_pager + ":" + id).getView();
        TextView title = (TextView) page.findViewById(R.id.content_title);
        assertEquals(column("title").get(1), title.getText().toString());
        // The page shows the HTML that the feed gives the entry in CDATA.
        String feed = feed();
        int item = feed.indexOf("<link>" + column("link").get(1) + "</link>");
        // 9 is the length of "<![CDATA[". The first CDATA and the first "]]>" after the entry's
        // link are taken, so the item's HTML must follow its link.
        String html = feed.substring(feed.indexOf("<![CDATA[", item) + 9, feed.indexOf("]]>", item));
        assertEquals(html, shadowOf((WebView) page.findViewById(R.id.content_web)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void aFingerPullFromTheTopStartsTheRefresh() {
        host.deliverStartedServices();
        ViewGroup pull = (ViewGroup) list.getParent();
        // Measure and layout give the list rows, so the pull's top-of-list check sees the first
        // child.
        pull.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pull.layout(0, 0, 480, 800);
        long time = android.os.SystemClock.uptimeMillis();
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 100, 0));
        // Drags 150 px downward in 5 px steps, enough to pass the touch slop and then the distance
        // that starts a refresh.
        for (int y = 105; y <= 250; y += 5) {
            pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        pull.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 250, 0));

        assertTrue(refreshing());
        assertEquals(RssService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Exactly one start is expected: once refreshing, further moves no longer count as a pull.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void longPressOpensTheLinkInTheBrowser() {
        host.deliverStartedServices();
        // This calls the listener directly rather than through a touch; position 2 is the second
        // entry.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 2, 0);
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(column("link").get(1), intent.getDataString());
    }

    @Test
    public void unreachableFeedShowsTheToastAndEndsTheRefresh() {
        // The screen's own request, pointed at a port nothing listens on
        shadowOf(app).peekNextStartedService().putExtra(RssService.URL, "http://127.0.0.1:1/feed/rss.xml");
        // Delivers the edited intent, since peek left it queued. The failure must both show the
        // toast and hide the progress bar.
        host.deliverStartedServices();
        assertEquals(app.getString(R.string.rss_update_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(refreshing());
    }
}
