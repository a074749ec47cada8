/*
 * Reads the feed URL and an entry index from its intent. It runs the same newest-first entries
 * query the list uses and shows one page per row through ContentPagerAdapter, starting at the
 * index.
 */
package com.mivorio.dev245803.app276390;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * The entries of a feed, one page each, opened at the chosen entry.
 */
public class RSSClassicContentActivity extends SherlockFragmentActivity {
	static final String URL = "com.mivorio.dev245803.app276390.RSSClassicContentActivity.URL";
	static final String INDEX = "com.mivorio.dev245803.app276390.RSSClassicContentActivity.INDEX";

	int displayOptions;

	// The entry's content, or its description when it has none
	static String getEntryContent(final Cursor cursor) {
		// Example: content null or "" with description "Short text" returns "Short text"; any
		// other content is returned as is.
		final String content = cursor.getString(cursor.getColumnIndexOrThrow("content"));
		if (content == null || content.equals(""))
			return cursor.getString(cursor.getColumnIndexOrThrow("description"));
		return content;
	}

	@Override
	protected void onCreate(final Bundle state) {
		super.onCreate(state);
		setContentView(R.layout.rss_content_activity);
		// The URL extra selects the channel by its link.
		final Cursor cursor = managedQuery(EntryContract.entriesListUri, null, null, new String[] {getIntent().getStringExtra(URL)}, null);
		final ViewPager pager = (ViewPager) findViewById(R.id.content_pager);
		pager.setAdapter(new ContentPagerAdapter(this, this, getSupportFragmentManager(), cursor));
		// Without an INDEX extra the pager starts at 0, the newest entry.
		pager.setCurrentItem(getIntent().getIntExtra(INDEX, 0));
	}
}
