/*
 * Lists the screens and, on a tap, starts the activity at the same position in ACTIVITIES; the
 * adapter lives as long as the activity and releases its resources when it is destroyed.
 */
package com.mivorio.dev245803.app276390;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockListActivity;

/**
 * The launcher: one row per screen, in the order of the activity_titles array.
 */
public class Dashboard extends SherlockListActivity {

    /**
     * Indexed by the tapped row's position, so its order and length must match the adapter's rows.
     */
    static final Class[] ACTIVITIES = {Radio34984.class, Radio34985.class, Radio34986.class, Rss40069.class};

    private DashboardListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        adapter = new DashboardListAdapter(this);
        setListAdapter(adapter);
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        startActivity(new Intent(this, ACTIVITIES[position]));
    }

    @Override
    protected void onDestroy() {
        adapter.releaseResources();
        super.onDestroy();
    }
}
