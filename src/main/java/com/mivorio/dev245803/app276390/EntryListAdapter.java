package com.mivorio.dev245803.app276390;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.lang.ref.SoftReference;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binds entry rows to list items; the cursor must hold the _id, title, summary, link, content,
 * pubdate, thumb and media_link columns or the constructors throw.
 */
public final class EntryListAdapter extends CursorAdapter {
    // Transparent drawable used in place of images in titles
    protected static ColorDrawable emptyDrawable = new ColorDrawable(Color.TRANSPARENT);
    // Cache of loaded thumbnails keyed by their uri
    protected final static ConcurrentHashMap bitmapCache = new ConcurrentHashMap(15);

	protected final LayoutInflater inflater;
	
	protected int idColumn;
	protected int titleColumn;
	protected int summaryColumn;
	protected int linkColumn;
	protected int contentColumn;
	protected int pubdateColumn;
	protected int thumbColumn;
	protected int mediaLinkColumn;
	
	protected int layoutResId;
	
	protected int titleViewId;
	protected int descriptionViewId;
	protected int dateViewId;
	protected int thumbnailViewId;

    // To allow inserting Header
    protected ListView listView;
    /**
     * True when one header row sits above the entries; onContentChanged then subtracts 1 from the
     * first visible position.
     */
    protected boolean hasHeaderOffset;

    // Static image getter always returning transparent pixel
	static Html.ImageGetter imageGetter = new EmptyImageGetter();
	
	protected Context context;

    protected boolean showMediaLinks = false;
	protected boolean hasThumbnails = false;
    protected int thumbWidth = 0;
    protected int thumbHeight = 0;
    protected int gravity = Gravity.CENTER;
	
	public EntryListAdapter(
			final Context context, 
			final Cursor cursor,
            final ListView listView,
			final int layoutResId)
	{
		// Auto-requery is on, so onContentChanged runs when the data changes.
		super(context, cursor, true);

		this.context = context;		
		inflater = LayoutInflater.from(context);
		this.layoutResId = layoutResId;
		
		idColumn = cursor.getColumnIndexOrThrow("_id");
		titleColumn = cursor.getColumnIndexOrThrow("title");
		summaryColumn = cursor.getColumnIndexOrThrow("summary");
		linkColumn = cursor.getColumnIndexOrThrow("link");
		contentColumn = cursor.getColumnIndexOrThrow("content");
		pubdateColumn = cursor.getColumnIndexOrThrow("pubdate");
		thumbColumn = cursor.getColumnIndexOrThrow("thumb");
		mediaLinkColumn = cursor.getColumnIndexOrThrow("media_link");

		titleViewId = R.id.entry_title;
		descriptionViewId = R.id.entry_description;
		dateViewId = R.id.entry_date;

        this.listView = listView;
        hasHeaderOffset = false;
	}

    public EntryListAdapter(
            final Context context,
            final Cursor cursor,
            final ListView listView,
            final int layoutResId,
            byte dummy)
    {
        super(context, cursor, true);

        this.context = context;
        inflater = LayoutInflater.from(context);
        this.layoutResId = layoutResId;

        idColumn = cursor.getColumnIndexOrThrow("_id");
        titleColumn = cursor.getColumnIndexOrThrow("title");
        summaryColumn = cursor.getColumnIndexOrThrow("summary");
        linkColumn = cursor.getColumnIndexOrThrow("link");
        contentColumn = cursor.getColumnIndexOrThrow("content");
        pubdateColumn = cursor.getColumnIndexOrThrow("pubdate");
        thumbColumn = cursor.getColumnIndexOrThrow("thumb");
        mediaLinkColumn = cursor.getColumnIndexOrThrow("media_link");

        titleViewId = R.id.entry_title;
        descriptionViewId = R.id.entry_description;
        dateViewId = R.id.entry_date;
        thumbnailViewId = R.id.thumbnail;

        hasThumbnails = true;

        this.listView = listView;
        hasHeaderOffset = false;
    }

    // Put a loaded thumbnail into the cache
    static void addBitmapToCache(final String key, final Bitmap bitmap) {
        // Null bitmaps are never cached, so a failed load is retried on the next bind.
        if (bitmap != null) {
            bitmapCache.put(key, new SoftReference(bitmap));
        }
    }

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#bindView(android.view.View, android.content.Context, android.database.Cursor)
	 */
	@Override
	public final void bindView(final View view, final Context context, final Cursor cursor) {
        final String message = "bindView" + cursor.getPosition();

		if ((view != null) && (cursor != null)) {
			final ViewHolder holder = (ViewHolder)view.getTag();

			if (holder != null) {
				// Recorded so onContentChanged can find this entry again after the cursor changes.
				holder.entryId = cursor.getInt(idColumn);
				
				if (hasThumbnails && (holder.thumbnailView != null)) {
					final ImageView imageView = holder.thumbnailView;
					if ((imageView != null) && (cursor != null)) {
							// The tag is cleared first so any task still loading for a recycled
							// view sees it is no longer current and does not overwrite it.
							imageView.setTag(null);
							
							Bitmap bitmap = null;

							// Thumbnails are read from the entries uri followed by the entry id
							Uri thumbUri;
							try {
								// The cache key is the entry uri with the id appended, e.g.
								// .../entries/42; the same uri is passed to the load task.
								thumbUri = ContentUris.withAppendedId(EntryContract.entriesUri, cursor.getInt(idColumn));

								if (thumbUri != null) {
									// Check if it's in the cache
									final String uriString = thumbUri.toString();
									final SoftReference ref = (SoftReference)bitmapCache.get(uriString);
									if (ref != null) {
										bitmap = (Bitmap)ref.get();
										
										// The SoftReference was cleared, so the stale key is
										// dropped and the image is loaded again.
										if (bitmap == null) {
											bitmapCache.remove(uriString);
										}
									}

									if (bitmap != null) {
										imageView.setImageBitmap(bitmap);
										imageView.setTag(null);
									} else {	
										// Not there so load the image in a background thread
										String thumbStr = null;
										
										// Use media link when available and option has been set to show media icons
										if (showMediaLinks) {
											thumbStr = cursor.getString(mediaLinkColumn);
											if ((thumbStr == null) || (thumbStr.equals(""))) {
												// Revert to using the thumbnail
												thumbStr = cursor.getString(thumbColumn);
											}
										} else {
											// No media link support so just use the thumbnail
											thumbStr = cursor.getString(thumbColumn);
										}

										// The thumb or media_link text only decides whether to
										// load at all; the loader reads from thumbUri, not from
										// thumbStr.
										if ((thumbStr != null) && (!thumbStr.equals(""))) {
											// Clear the picture until the thumbnail is loaded
											imageView.setImageBitmap(null);
											
											final ThumbnailLoadTask task = new ThumbnailLoadTask(this, imageView);

											// Cache controller task in the view's tag
											// so it can combine it back again later
											imageView.setTag(task);

											task.execute(new Uri[] {thumbUri});
										} else {
											imageView.setImageResource(R.drawable.rss_feed_default);
										}
									}
								}
							} catch (Exception ignore) {
								// Ignore errors if unable to parse id from cursor
							}
					}
				}

				if (holder.titleView != null) {
					final String entryTitle = cursor.getString(titleColumn);
					if (entryTitle != null) {
						// HTML in titles is rendered, but embedded images resolve to the
						// transparent drawable.
						holder.titleView.setText(Html.fromHtml(entryTitle, imageGetter, null));
					} else {
						holder.titleView.setText("");
					}
				}

				if (holder.summaryView != null) {
					String summary = cursor.getString(summaryColumn);
					if (summary == null) {
						holder.summaryView.setVisibility(TextView.GONE);
					} else {
						final String title = cursor.getString(titleColumn);
						// An empty summary, or one equal to the title, is hidden.
						if (summary.equals(title) || summary.equals("")) {
							// Don't show the summary when it's the same as the title field
							// or when there isn't anything at all added
							holder.summaryView.setVisibility(TextView.GONE);
						} else {
                            // Cut blank line starts
                            summary = summary.replaceAll("^\\s+", "");
							holder.summaryView.setText(summary);
							
							// A recycled view may still be hidden
							if (holder.summaryView.getVisibility() != TextView.VISIBLE) {
								holder.summaryView.setVisibility(TextView.VISIBLE);
							}
						}
					}
				}

				if (holder.dateView != null) {
					final String entryDate = cursor.getString(pubdateColumn);
					if ((entryDate != null) && (! entryDate.equals(""))) {
						final Date date = DateUtil.parseDate(entryDate);
						final Date currentDate = new Date();
						
						if (date != null) {
                            holder.dateView.setText(formatEntryDate(context, date, currentDate));
						} else {
							holder.dateView.setText("");
						}
					} else {
						holder.dateView.setText("");
					}
				}
			}
		}
	}

	// Relative time for entries younger than three days, otherwise the full date and time
	static String formatEntryDate(final Context context, final Date date, final Date currentDate) {
		if (context != null) {
			final long elapsed = currentDate.getTime() - date.getTime();
			if (elapsed >= 0L) {
				if (elapsed < DateUtils.MINUTE_IN_MILLIS) {
					final long seconds = elapsed / DateUtils.SECOND_IN_MILLIS;
					// The count is cast to int for plural selection; below one minute it is at
					// most 59.
					return context.getResources().getQuantityString(R.plurals.seconds_ago, (int) seconds, Long.valueOf(seconds));
				}
				if (elapsed < DateUtils.HOUR_IN_MILLIS) {
					final long minutes = elapsed / DateUtils.MINUTE_IN_MILLIS;
					if (minutes >= 0L) {
						return context.getResources().getQuantityString(R.plurals.minutes_ago, (int) minutes, Long.valueOf(minutes));
					}
				} else if (elapsed < DateUtils.DAY_IN_MILLIS) {
					final long hours = elapsed / DateUtils.HOUR_IN_MILLIS;
					if (hours >= 0L) {
						return context.getResources().getQuantityString(R.plurals.hours_ago, (int) hours, Long.valueOf(hours));
					}
				} else if (elapsed < 259200000L) {
					final long days = elapsed / DateUtils.DAY_IN_MILLIS;
					if (days >= 0L) {
						// For example, 30 hours elapsed gives 1 day plus the short time of the
						// entry.
						return context.getResources().getQuantityString(R.plurals.days_ago, (int) days, Long.valueOf(days))
								+ " - " + DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
					}
				}
			}
		}

		return DateFormat.getDateInstance(DateFormat.MEDIUM).format(date) + " - "
				+ DateFormat.getTimeInstance(DateFormat.SHORT).format(date);
	}

	/* (non-Javadoc)
	 * @see android.widget.CursorAdapter#newView(android.content.Context, android.database.Cursor, android.view.ViewGroup)
	 */
	@Override
	public final View newView(final Context context, final Cursor cursor, final ViewGroup parent) {
		// Creates a new view from the layout inflater with a holder
		// to speed up processing later
		final View view = inflater.inflate(layoutResId, parent, false);


		if (view != null) {
			final ViewHolder holder = new ViewHolder();
			holder.titleView = (TextView)view.findViewById(titleViewId);
			holder.summaryView = (TextView)view.findViewById(descriptionViewId);
			holder.dateView = (TextView)view.findViewById(dateViewId);

			if (hasThumbnails) {
				// Only the thumbnail constructor sets thumbnailViewId; without it the lookup does
				// not use a real thumbnail id.
				holder.thumbnailView = (ImageView)view.findViewById(thumbnailViewId);
			} else {
				// Just to make sure that it can't be set to some left over view
				holder.thumbnailView = null;
			}

            // Manually set the width and height of the thumbnail
            if ((thumbWidth != 0) && (thumbHeight != 0) && (holder.thumbnailView != null)) {
                holder.thumbnailView.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                ImageView selector = (ImageView) view.findViewById(R.id.thumbnail_selector);
                if (selector != null) {
                    selector.setLayoutParams(new FrameLayout.LayoutParams(thumbWidth, thumbHeight, Gravity.CENTER));
                }
            }

			// Set the holder to the view
			// for speedy processing later on
			view.setTag(holder);
		}

		return view;
	}

	/**
	 * Reset the list position using the entry ID as reference.
	 */
	@Override
	protected final void onContentChanged() {
		// Find first visible entry in order to reset position after refresh

		int entryId = -1;
		int firstVisibleItem = 0;
		if (listView != null) {
			firstVisibleItem = listView.getFirstVisiblePosition();

            if (hasHeaderOffset) {
                firstVisibleItem -= 1;
            }

            // A negative value means the header row itself is first on screen, so no entry is
            // captured.
            if (firstVisibleItem >= 0) {
                final View firstView = listView.getChildAt(0);

                if (firstView != null) {
                    ViewHolder holder = (ViewHolder) firstView.getTag();
                    if (holder != null) {
                        entryId = holder.entryId;
                    }
                }
            }
		}

		// Update the cursor in the super class
		super.onContentChanged();

		// entryId is only set when a first visible entry was found
		if ((entryId != -1) && (listView != null)) {
			final Cursor cursor = getCursor();

			if ((cursor != null) && (!cursor.isClosed()) && (cursor.moveToFirst())) {
				int listIndex = 0; 	// Has to be at least one entry
				do {
                    int columnEntryId = cursor.getInt(idColumn);
					if (columnEntryId == entryId) {
						// Don't unnecessarily set the position if no change
						if (listIndex != firstVisibleItem) {
							// True position has to take any headers into consideration
							// as this reflects in the listview and not the cursor
							int listPosition = (listIndex - firstVisibleItem) + listView.getFirstVisiblePosition();

							final View v = listView.getChildAt(0);
							// The pixel offset of the old first row is kept so the view does not
							// jump.
							int top = (v == null) ? 0 : v.getTop();
							listView.setSelectionFromTop(listPosition, top);
						}
						
						break;	// Got what we needed
					}

					listIndex++;
				} while (cursor.moveToNext());
			}
		}
	}
}
