/*
 * Reads the tags of one path or URL with a MediaMetadataRetriever on a background thread and hands
 * the TrackInfo to the callback on the main thread. Cancelling clears the callback, so a result
 * that arrives late is dropped.
 */
package com.mivorio.dev245803.app276390;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.io.IOException;
import java.util.HashMap;

/**
 * Reads the tags of an audio file or URL in the background, as AssetInfoTask does for assets, and
 * reports them on the main thread. Any failure gives TrackInfo.empty().
 */
public final class StreamInfoTask extends AsyncTask<String, Void, TrackInfo> implements Cancelable {
    private TrackInfoCallback callback;

    public StreamInfoTask(TrackInfoCallback callback) {
        this.callback = callback;
    }

    @Override
    protected final TrackInfo doInBackground(String... sources) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A source containing "://" is treated as a URL and given an empty header map. The
            // tests key their fake metadata on exactly this form.
            if (sources[0].contains("://")) {
                retriever.setDataSource(sources[0], new HashMap<String, String>());
            } else {
                retriever.setDataSource(sources[0]);
            }
            return AssetInfoTask.readTags(retriever);
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            // Release runs on success and on failure alike; its own IOException is only printed,
            // so the result above still stands.
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final void onPostExecute(TrackInfo trackInfo) {
        // onCancelled clears the callback, so either check stops a late delivery.
        if (!isCancelled() && callback != null) {
            callback.onTrackInfo(trackInfo);
        }
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }
}
