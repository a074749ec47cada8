/*
 * Builds one content fragment per cursor row for a pager, reading the row's title, link, content
 * and publication date and passing them on with the activity's display options. The date string is
 * parsed and then formatted by the entry list's formatter as either relative or absolute text. A
 * null, empty or unparseable date becomes an empty string.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.Date;

public final class ContentPagerAdapter extends CursorFragmentPagerAdapter {
	final RSSClassicContentActivity activity;
	
	public ContentPagerAdapter(
			final RSSClassicContentActivity activity,
			final Context context, 
			final FragmentManager fragmentManager, 
			final Cursor cursor) 
	{
		super(context, fragmentManager, cursor);
		
		this.activity = activity;
	}

	@Override
	public final Fragment createFragment(final Context context, final Cursor cursor) {		
		final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
		final String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		final String content = RSSClassicContentActivity.getEntryContent(cursor);
		
		String pubdate = "";
		final String entryDate = cursor.getString(cursor.getColumnIndexOrThrow("pubdate"));
		if ((entryDate != null) && (! entryDate.equals(""))) {
			final Date date = DateUtil.parseDate(entryDate);
			// This is taken per fragment, so the relative age is measured against when the page is
			// built.
			final Date currentDate = new Date();
			pubdate = ((date != null) ? EntryListAdapter.formatEntryDate(context, date, currentDate) : "");
		}

		return 	RSSContentFragment.newInstance(title, link, content, pubdate, activity.displayOptions);
	}
}
