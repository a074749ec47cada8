/*
 * Runs a feed's entry list from subclass hooks. onCreate queries the stored entries of
 * getFeedUrl(), wraps them in an EntryListAdapter and registers a receiver for RssService.DONE. It
 * then calls refresh(false), which starts RssService only when nothing is stored yet. The receiver
 * is registered in onCreate and removed in onDestroy, so the two must stay paired. Clicks either
 * page through entries in the content activity or open the entry's link.
 */
package com.mivorio.dev245803.app276390;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;

/**
 * A feed's entry list: the subclass supplies the views and the modes; this class loads the
 * stored entries, refreshes them through RssService and opens an entry.
 */
public abstract class RSSActivityBase extends SherlockActivity {

	/**
	 * Set in onCreate before refresh, which reads its count.
	 */
	private EntryListAdapter adapter;

	// Ends the refresh indicator when RssService is done
	private final BroadcastReceiver doneReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			hideRefreshing();
		}
	};

	protected abstract ContentAction getContentAction();

	protected abstract void setAdapter(EntryListAdapter adapter);

	protected abstract String getFeedUrl();

	protected abstract boolean isClassicMode();

	protected abstract boolean isMediaMode();

	protected abstract int getEntryRowLayout();

	protected abstract ListView getEntryListView();

	protected abstract void showRefreshing();

	protected abstract void hideRefreshing();

	protected abstract Class getContentActivityClass();

	@Override
	public void onCreate(Bundle state) {
		super.onCreate(state);
		// The feed URL goes in as selectionArgs; for the entries-list URI the provider matches it
		// against the channel's link and sorts newest first.
		final Cursor cursor = managedQuery(EntryContract.entriesListUri, null, null, new String[] {getFeedUrl()}, null);
		// Only the thumbnail constructor shows thumbnails
		if (isClassicMode() || isMediaMode())
			adapter = new EntryListAdapter(this, cursor, getEntryListView(), getEntryRowLayout(), (byte) 0);
		else
			adapter = new EntryListAdapter(this, cursor, getEntryListView(), getEntryRowLayout());
		setAdapter(adapter);

		// The service sends DONE with setPackage, so a receiver that is not exported on Android
		// 13+ still gets it.
		final IntentFilter filter = new IntentFilter(RssService.DONE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			registerReceiver(doneReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
			registerReceiver(doneReceiver, filter);
		// With an empty database the first open fetches the feed at once.
		refresh(false);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(doneReceiver);
		super.onDestroy();
	}

	// Without force the feed is fetched only while no entry is stored
	void refresh(final boolean force) {
		// Example: with 12 stored entries refresh(false) does nothing, while refresh(true) from
		// the menu always fetches.
		if (!force && adapter.getCount() > 0)
			return;
		showRefreshing();
		// The two mode flags tell the service whether to store thumbnails.
		startService(new Intent(this, RssService.class)
				.putExtra(RssService.URL, getFeedUrl())
				.putExtra(RssService.CLASSIC, isClassicMode())
				.putExtra(RssService.MEDIA, isMediaMode()));
	}

	void handleEntryClick(final int position) {
		switch (getContentAction()) {
		case SHOW_RSS_CONTENT:
			// The content activity queries the same list in the same order, so position is the
			// page index of this entry.
			startActivity(new Intent(this, getContentActivityClass())
					.putExtra(RSSClassicContentActivity.URL, getFeedUrl())
					.putExtra(RSSClassicContentActivity.INDEX, position));
			break;
		case OPEN_LINK_IN_BROWSER:
			ExternalLinkOpener.openLink(this, getLink(position));
			break;
		// Other content actions ignore the click.
		default:
		}
	}

	void handleEntryLongClick(final int position) {
		ExternalLinkOpener.openLink(this, getLink(position));
	}

	private String getLink(final int position) {
		// The adapter's item is cast to Cursor and its link column read; getColumnIndexOrThrow
		// throws if the query lacks "link".
		final Cursor cursor = (Cursor) adapter.getItem(position);
		return cursor.getString(cursor.getColumnIndexOrThrow("link"));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The menu refresh always fetches, whatever is stored.
		if (item.getItemId() == R.id.refresh) {
			refresh(true);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
