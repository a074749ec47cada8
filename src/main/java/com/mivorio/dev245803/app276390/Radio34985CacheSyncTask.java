package com.mivorio.dev245803.app276390;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

// Radio34985CacheSyncTask - synchronizes cache with current playlist items
final class Radio34985CacheSyncTask extends AsyncTask {

    /**
     * Must be set before the task runs, because doInBackground reads it without a null check.
     */
    Radio34985 radio;

    /**
     * Returns Boolean true when any cache entry changed, so onPostExecute knows to refresh the
     * list.
     */
    @Override
    protected Object doInBackground(Object[] params) {
        // Only sync if we have both playlist and cache service
        if (radio.playlist == null || radio.audioCacheService == null) {
            // doInBackground always returns a non-null Boolean, so the unboxing in onPostExecute
            // cannot hit null.
            return new Boolean(false);
        }

        // Both storage states are read once per run, not per item.
        boolean storageReadable = CacheAccess.canRead();
        boolean downloadAllowed = CacheAccess.canWrite();

        boolean updated = false;

        if (radio.audioService == null) {
            // Without the audio service only entries whose cached file is gone are cleared
            int count = radio.playlist.getCount();
            // The loop stops early on cancel, so a cancelled run may report partial changes.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = radio.playlist.getItem(i);
                if (item == null) continue;

                String id = item.getId();
                // An entry is marked uncached when external storage cannot be read or when
                // isCached finds no cached file for it.
                if (radio.audioCacheService.contains(id) && radio.audioCacheService.getItem(id).isCached()
                        && (!storageReadable || !radio.isCached(id))) {
                    radio.audioCacheService.setDownloaded(id, false);
                    updated = true;
                }
            }
            return new Boolean(updated);
        }

        // When the service plays another playlist, an empty item stands in as current so no item
        // here matches.
        boolean playlistActive = radio.playlist.matches(radio.audioService.getPlaylist());
        AudioItem current;
        if (playlistActive) {
            current = radio.audioService.getCurrentItem();
        } else {
            current = AudioItem.empty();
        }

        int count = radio.playlist.getCount();

        for (int i = 0; i < count && !isCancelled(); i++) {
            AudioItem item = radio.playlist.getItem(i);
            if (item == null) continue;

            String id = item.getId();
            // This is computed before the cache check, because the current-item status below is
            // written even for ids the cache service does not contain.
            boolean isCurrent = item.isSameItem(current);

            if (radio.audioCacheService.contains(id)) {
                CacheItem cacheItem = radio.audioCacheService.getItem(id);
                // Entries whose cached file is no longer available are marked uncached
                if (cacheItem.isCached() && (!storageReadable || !radio.isCached(id))) {
                    radio.audioCacheService.setDownloaded(id, false);
                    updated = true;
                }

                CacheState state = cacheItem.getState();
                // Queued items start caching only when download is allowed; local or non-cacheable
                // items stay queued.
                if (downloadAllowed && state == CacheState.QUEUED) {
                    // Start caching queued items that are cacheable and not local
                    if (item.isCacheable() && !item.getType().isLocal()) {
                        radio.audioCacheService.download(item.getId(), false, false);
                    }
                } else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
                    // Reset stale playing/streaming state if not current
                    if (!playlistActive || !isCurrent) {
                        radio.audioCacheService.setStatus(id, CacheState.STOPPED);
                        updated = true;
                    }
                }
            }

            // Update current item state
            if (playlistActive && isCurrent) {
                // Playing is checked before paused, and a playing stream is recorded as STREAMING,
                // not PLAYING.
                if (radio.audioService.isPlaying()) {
                    if (radio.audioService.isStreaming()) {
                        radio.audioCacheService.setStatus(id, CacheState.STREAMING);
                        updated = true;
                    } else {
                        radio.audioCacheService.setStatus(id, CacheState.PLAYING);
                        updated = true;
                    }
                } else if (radio.audioService.isPaused()) {
                    radio.audioCacheService.setStatus(id, CacheState.PAUSED);
                    updated = true;
                }
            }
        }

        return new Boolean(updated);
    }

    @Override
    protected void onCancelled() {
        // Nothing special to do
    }

    @Override
    protected void onPostExecute(Object result) {
        Boolean updated = (Boolean) result;
        // Cancelled runs never touch the adapter, even if entries were changed.
        if (!isCancelled() && updated) {
            // Update the adapter if anything changed
            BaseAdapter adapter = (BaseAdapter) radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
