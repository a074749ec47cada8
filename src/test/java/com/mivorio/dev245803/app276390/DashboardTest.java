/*
 * Drives the dashboard activity under Robolectric and checks its list: four rows, the fourth
 * titled News with its subtitle hidden, and a thumbnail that a loader thread fills in later and
 * that is then served at once from a cache when the same row is built again.
 */
package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DashboardTest {

    /**
     * True only for a BitmapDrawable that really holds a bitmap; the instanceof test comes first,
     * so any other drawable gives false instead of a ClassCastException.
     */
    private static boolean hasBitmap(ImageView icon) {
        return icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null;
    }

    @Test
    public void showsOneRowPerScreenWithIconsFromTheLoaderThread() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.getListView();
        assertEquals(4, list.getAdapter().getCount());

        // The list has no children until it is laid out, so getChildAt would return null without
        // this pass.
        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(3);
        assertEquals("News", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.dashboard_subtitle).getVisibility());
        // The first pass finds no cached icon and queues a load.
        ImageView icon = (ImageView) row.findViewById(R.id.dashboard_thumbnail);

        // The pending row shows an empty drawable until its own icon arrives from the loader thread.
        new AppHost().await(() -> hasBitmap(icon));
        assertEquals(R.drawable.dashboard_rss40069, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // Once cached, the icon comes back at once.
        View again = list.getAdapter().getView(3, null, list);
        ImageView cached = (ImageView) again.findViewById(R.id.dashboard_thumbnail);
        assertTrue(hasBitmap(cached));
        assertEquals(R.drawable.dashboard_rss40069, shadowOf(cached.getDrawable()).getCreatedFromResId());
    }
}
