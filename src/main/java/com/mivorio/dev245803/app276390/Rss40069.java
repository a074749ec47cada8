/*
 * Shows an RSS feed, whose URL comes from a string resource, in a pull-to-refresh list. It
 * supplies the list, row layout, refresh calls and content activity that RSSActivityBase asks for
 * through its overrides. Clicked positions are shifted by positionOffset before they reach the
 * base class. The list's scroll state is saved with the instance state and reapplied in onResume.
 */
package com.mivorio.dev245803.app276390;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.actionbarsherlock.view.Menu;

public class Rss40069 extends RSSActivityBase implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener
{
    private PullToRefreshListView refreshListView;
    private boolean classicMode = true;
    private boolean mediaMode = false;
    ContentAction contentMode = ContentAction.SHOW_RSS_CONTENT;
	/**
	 * Saved list state waiting to be reapplied; onSaveInstanceState and onRestoreInstanceState set
	 * it, and onResume clears it after applying it.
	 */
	private Parcelable listState = null;
	/**
	 * Added to every clicked position; onCreate lowers it from 0 to -1, so list position 3 is
	 * passed on as entry 2.
	 */
	private int positionOffset = 0;

    @Override
    protected final ContentAction getContentAction()
    {
        return contentMode;
    }

    @Override
    protected final void setAdapter(EntryListAdapter adapter)
    {
        if(refreshListView != null)
        {
            ListView lview = refreshListView.getRefreshableView();
            if(lview != null)
                lview.setAdapter(adapter);
            // Set only when the pull-to-refresh list exists; if there is no list, the adapter is
            // not attached and keeps its own value.
            adapter.hasHeaderOffset = true;
        }
    }

    @Override
    protected final String getFeedUrl()
    {
        return getString(R.string.Rss40069_rss_feed_url);
    }

    @Override
    protected final boolean isClassicMode() {
		return classicMode;
	}

    @Override
    protected final boolean isMediaMode() {
		return mediaMode;
	}

    @Override
    protected final int getEntryRowLayout()
    {
        // With the defaults (classicMode true) the media row layout is used; rss_entry_row is
        // chosen only when both modes are false.
        return !isClassicMode() && !isMediaMode() ? R.layout.rss_entry_row : R.layout.rss_media_entry_row;
    }

	@Override
	protected final ListView getEntryListView()
	{
		return refreshListView != null ? refreshListView.getRefreshableView() : null;
	}

	@Override
	protected final void showRefreshing()
	{
		if(refreshListView != null)
			refreshListView.c();
	}

	@Override
	protected final void hideRefreshing()
	{
		if(refreshListView != null)
			refreshListView.d();
	}

    @Override
    protected final Class getContentActivityClass()
    {
        return RSSClassicContentActivity.class;
    }

    @Override
    public void onCreate(Bundle state)
    {
        // The layout and list are set up before super.onCreate, so if the base class calls
        // getEntryListView or setAdapter during its onCreate, those calls find the list rather
        // than null.
        setContentView(R.layout.rss_list_rss40069);
        refreshListView = (PullToRefreshListView)findViewById(R.id.pull_refresh_list);
        --positionOffset;	// Shift list positions down by one

        if(refreshListView != null)
        {
            // Set a listener to be invoked when the list should be refreshed.
            refreshListView.setOnRefreshListener(new RefreshCallback(this));
            ListView lview = refreshListView.getRefreshableView();
            if(lview != null)
            {
                lview.setDivider(new ColorDrawable(getResources().getColor(R.color.list_divider_color)));
                lview.setDividerHeight(2);
                lview.setOnItemLongClickListener(this);
                lview.setOnItemClickListener(this);
            }
        }
        super.onCreate(state);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getSupportMenuInflater().inflate(R.menu.rss_list_options_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onItemClick(AdapterView adapterview, View view, int position, long id)
    {
		handleEntryClick(position + positionOffset);
    }

    @Override
    public boolean onItemLongClick(AdapterView adapterview, View view, int position, long id)
    {
        handleEntryLongClick(position + positionOffset);
        // Returning true consumes the long press, so no ordinary click follows it.
        return true;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        listState = savedInstanceState.getParcelable("listState");
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume()
    {
        // Reapplies the saved scroll state once, then clears it so later resumes don't jump back.
        if(listState != null)
        {
            if(refreshListView != null)
            {
                ListView listView = refreshListView.getRefreshableView();
                listView.onRestoreInstanceState(listState);
            }
            listState = null;
        }
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if(refreshListView != null)
        {
            final ListView listView = refreshListView.getRefreshableView();
            listState = listView.onSaveInstanceState();
        }
        // Written even when null, so a later restore finds no state and onResume skips restoring.
        outState.putParcelable("listState", listState);
    }


}
