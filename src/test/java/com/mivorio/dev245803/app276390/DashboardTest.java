package com.mivorio.dev245803.app276390;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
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

    @Test
    public void showsOneRowPerScreenWithIconsFromTheLoaderThread() throws Exception {
        Dashboard dashboard = Robolectric.buildActivity(Dashboard.class).setup().get();
        ListView list = dashboard.getListView();
        assertEquals(4, list.getAdapter().getCount());

        list.layout(0, 0, 480, 800);
        View row = list.getChildAt(3);
        assertEquals("News", ((TextView) row.findViewById(R.id.dashboard_title)).getText().toString());
        assertEquals(View.GONE, row.findViewById(R.id.dashboard_subtitle).getVisibility());
        // The first pass finds no cached icon and queues a load.
        ImageView icon = (ImageView) row.findViewById(R.id.dashboard_thumbnail);

        long end = System.currentTimeMillis() + 5000;
        while (icon.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(icon.getDrawable());
        // Once cached, the icon comes back at once.
        View again = list.getAdapter().getView(3, null, list);
        assertNotNull(((ImageView) again.findViewById(R.id.dashboard_thumbnail)).getDrawable());
    }
}
