/*
 * Reads title, artist, album, year, duration and genre from an asset's file descriptor on a
 * background thread. The result is a TrackInfo passed to the callback on the main thread. If the
 * asset is null or the media retriever throws, the empty TrackInfo is delivered instead.
 * Cancelling clears the callback, so a cancelled task reports nothing.
 */
package com.mivorio.dev245803.app276390;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;

public final class AssetInfoTask extends AsyncTask implements Cancelable {
    private TrackInfoCallback callback;

    public AssetInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    /**
     * Only the first descriptor is read. A retriever failure is printed and falls through to the
     * empty TrackInfo, so callers never see an exception.
     */
    private static TrackInfo extractTrackInfo(AssetFileDescriptor... assets) {
        if (assets[0] != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                AssetFileDescriptor assetFileDescriptor = assets[0];
                // The offset and length restrict the retriever to this asset's slice of the file,
                // which an asset descriptor can share with others.
                retriever.setDataSource(assetFileDescriptor.getFileDescriptor(), assetFileDescriptor.getStartOffset(), assetFileDescriptor.getLength());
                return readTags(retriever);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            } finally {
                // Release runs on every path, including after return, so neither the retriever nor
                // the descriptor, which every caller opens for this task alone, is leaked.
                try {
                    retriever.release();
                    assets[0].close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return TrackInfo.empty();
    }

    /**
     * The tags of the retriever's source; StreamInfoTask reads files and URLs with it too.
     */
    static TrackInfo readTags(MediaMetadataRetriever retriever) {
        // Artist falls back to the album artist when the artist is null.
        return new TrackInfoBuilder().title(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE)).artist(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) != null ? retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST) : retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST)).album(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM)).year(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR)).duration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)).genre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE)).build();
    }

    @Override
    protected final Object doInBackground(Object[] objects) {
        // The task must be executed with one AssetFileDescriptor as its first argument; any other
        // type fails this cast.
        return extractTrackInfo((AssetFileDescriptor) objects[0]);
    }

    @Override
    protected final void onPostExecute(Object o) {
        TrackInfo trackInfo = (TrackInfo) o;
        // The isCancelled check and the null callback set by onCancelled both stop delivery after
        // a cancel.
        if (!isCancelled() && callback != null) {
            callback.onTrackInfo(trackInfo);
        }
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }
}
