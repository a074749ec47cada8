/*
 * Adapts a Playlist to a ListView, reading each row straight from it in getView, so changes to its
 * items, index or playback state appear when the list redraws, as setPlaylist triggers. The
 * playlist may be swapped or null; a null playlist gives an empty list. Row views are inflated
 * once and reused through a holder kept in the view's tag.
 */
package com.mivorio.dev245803.app276390;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * The rows of a playlist: title and description, with an icon marking the current track and
 * whether it plays or is paused.
 */
final class PlaylistAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private final int rowLayout;
    private Playlist playlist;

    PlaylistAdapter(Context context, Playlist playlist, int rowLayout) {
        this.inflater = LayoutInflater.from(context);
        this.playlist = playlist;
        this.rowLayout = rowLayout;
    }

    void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (playlist != null) ? playlist.getCount() : 0;
    }

    @Override
    public Object getItem(int position) {
        return (playlist != null) ? playlist.getItem(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ListRowViews views;
        if (convertView == null) {
            convertView = inflater.inflate(rowLayout, parent, false);
            views = new ListRowViews();
            views.titleView = convertView.findViewById(R.id.row_title);
            views.subtitleView = convertView.findViewById(R.id.row_subtitle);
            views.iconView = convertView.findViewById(R.id.row_icon);
            // The holder spares repeated findViewById calls when the view is recycled.
            convertView.setTag(views);
        } else {
            views = (ListRowViews) convertView.getTag();
        }

        AudioItem item = (AudioItem) getItem(position);
        views.titleView.setText((item != null) ? item.getTitle() : "");
        String description = (item != null) ? item.getDescription() : null;
        views.subtitleView.setText(description);
        // An empty or null description hides the subtitle and removes it from the layout.
        views.subtitleView.setVisibility((description != null) && (description.length() > 0) ? View.VISIBLE : View.GONE);

        if (playlist.getCurrentIndex() == position) {
            views.iconView.setImageResource(playlist.getPlaybackState() == PlaybackState.Paused
                    ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            views.iconView.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space; a recycled row that was current
            // must lose its icon here.
            views.iconView.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }
}
