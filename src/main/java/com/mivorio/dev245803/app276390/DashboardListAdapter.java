/*
 * List adapter whose rows come from two parallel string-array resources of titles and subtitles,
 * with icons supplied by an ActivityIconLoader. The row count is the length of the titles array,
 * and each row's id is its position. getView inflates a row only when there is no view to recycle,
 * and stores the row's child views in a RowViewHolder tag so later fills skip the lookups.
 * releaseResources and updateContext pass lifecycle changes on to the loader.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class DashboardListAdapter extends BaseAdapter {

    protected final LayoutInflater inflater;
    private final Context appContext;
    /**
     * The layout and view ids are set in the constructor and are protected, so subclasses can
     * reassign them.
     */
    protected int rowLayoutId;
    protected int thumbnailId;
    protected int titleId;
    protected int subtitleId;
    private TypedArray thumbnailStyle;
    private ActivityIconLoader imageLoader = null;
    private Bitmap placeholder = null;
    private String[] titles;
    private String[] subtitles;
    private int accentColor;

    public DashboardListAdapter(final Context context) {
        super();

        this.appContext = context;
        this.inflater = LayoutInflater.from(context);
        this.rowLayoutId = R.layout.mivorio_dashboard_list_row;
        this.thumbnailId = R.id.dashboard_thumbnail;
        this.titleId = R.id.dashboard_title;
        this.subtitleId = R.id.dashboard_subtitle;

        final Resources res = context.getResources();

        // When there are no resources, only the accent color is set; the arrays and the loader
        // stay null.
        if (res != null) {

            this.titles = res.getStringArray(R.array.activity_titles);
            this.subtitles = res.getStringArray(R.array.activity_subtitles);
            this.imageLoader = new ActivityIconLoader(new DrawableLruCache(context), context);

            try {
                this.accentColor = res.getColor(R.color.secondary_color);
            } catch (Resources.NotFoundException e) {
                // A fixed fallback color is used when the color resource is missing.
                this.accentColor = -16743231;
            }
        } else {
            this.accentColor = -16743231;
        }
    }

    /**
     * Each resource is released only if it exists.
     */
    public final void releaseResources() {
        if (this.thumbnailStyle != null) {
            this.thumbnailStyle.recycle();
        }
        if (this.imageLoader != null) {
            this.imageLoader.recycleArray();
        }
    }

    /**
     * Passes the new context's resources to the loader. Does nothing when the context, the loader
     * or the resources are null.
     */
    public final void updateContext(final Context context) {
        if (context != null && this.imageLoader != null) {

            final Resources res = context.getResources();

            if (res != null) {
                this.imageLoader.refreshArray(res);
            }
        }
    }

    @Override
    public int getCount() {
        // The subtitles array is indexed by the same positions, so it must be at least as long as
        // the titles array.
        return titles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids are safe here because the ids are positions into arrays that never change
        // after construction.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;

        // reuse views
        if (rowView == null) {
            // The parent is passed with attach set to false, so the row gets the parent's layout
            // params without being added to it.
            rowView = inflater.inflate(rowLayoutId, parent, false);

            if (rowView != null) {
                // configure view holder
                RowViewHolder viewHolder = new RowViewHolder();

                viewHolder.titleView = (TextView) rowView.findViewById(titleId);
                viewHolder.subtitleView = (TextView) rowView.findViewById(subtitleId);
                viewHolder.thumbnailView = (ImageView) rowView.findViewById(thumbnailId);
                rowView.setTag(viewHolder);
            }
        }

        // fill data
        if (rowView != null) {
            RowViewHolder holder = (RowViewHolder) rowView.getTag();

            if (holder != null) {

                if (holder.thumbnailView != null) {
                    final TagCheckedImageTarget iconTarget =
                            new TagCheckedImageTarget(holder.thumbnailView, position);
                    // Tagging the thumbnail with the row position pairs it with the target built
                    // for that same position. The tag is cleared when the icon is available at
                    // once.
                    holder.thumbnailView.setTag(position);

                    // Returns the cached icon, or queues a background load and returns null
                    Drawable drawable = this.imageLoader.loadDrawable(position, iconTarget);

                    if (drawable != null) {
                        holder.thumbnailView.setImageDrawable(drawable);
                        holder.thumbnailView.setTag(null);
                    } else {
                        // Clears the image left on a recycled view while its icon is still
                        // loading.
                        holder.thumbnailView.setImageBitmap(null);
                    }
                }

                if (holder.subtitleView != null) {
                    final String subtitle = subtitles[position];
                    holder.subtitleView.setText(subtitle);
                    // Visibility is set on both branches because recycled rows carry the previous
                    // row's state. An empty subtitle hides the view.
                    if (subtitle.equals("")) {
                        holder.subtitleView.setVisibility(View.GONE);
                    } else {
                        holder.subtitleView.setVisibility(View.VISIBLE);
                    }
                }

                if (holder.titleView != null) {
                    holder.titleView.setText(titles[position]);
                }
            }
        }

        return rowView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
