/*
 * Reconciles the cache service's per-track records with the current network and playback state on
 * a background thread, then refreshes the list if anything changed. doInBackground walks every
 * playlist item. It clears the downloaded flag where WiFi is off or no cached file is found, and
 * requests downloads of queued items on mobile. Stale PLAYING or STREAMING marks become STOPPED,
 * and the service's current item gets its live status. The Boolean it returns tells onPostExecute
 * whether to call notifyDataSetChanged on the activity's adapter.
 */
package com.mivorio.dev245803.app276390;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask extends AsyncTask<Object, Object, Object> {
	Radio34986 radio;

	@Override
	protected final Object doInBackground(final Object... params) {
		boolean result = false;
		// Without both the playlist and the cache service, nothing is touched and false is
		// returned.
		if (radio.playlist != null && radio.audioCacheService != null) {
			final boolean wifi = ConnectivityUtil.isWifiConnected();
			final boolean mobile = ConnectivityUtil.isMobileConnected();
			if (radio.audioService != null) {
				// active is true only when the service is playing this same playlist; otherwise
				// current stays the empty item and no entry counts as current.
				final boolean active = radio.playlist.matches(radio.audioService.getPlaylist());
				AudioItem current = AudioItem.empty();
				if (active) {
					current = radio.audioService.getCurrentItem();
				}
				final int size = radio.playlist.getCount();
				// Checking isCancelled each pass lets a cancel stop the walk early, keeping
				// whatever changes were already made.
				for (int i = 0; i < size && !isCancelled(); ++i) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						final boolean isItemCurrent = item.isSameItem(current);
						// check downloaded requirements...
						if (radio.audioCacheService.contains(key)) {
							CacheItem cacheInfo = radio.audioCacheService.getItem(key);
							if (cacheInfo.isCached()) {
								// Drops downloaded status for every item when off WiFi, and when
								// on WiFi for items isTrackCached finds no file for.
								if (!wifi
										|| (wifi && !radio.isTrackCached(key))) {
									radio.audioCacheService.setDownloaded(key,
											false);
									result = true;
								}
							}
							// check status requirements...
							final CacheState state = cacheInfo.getState();
							// On a mobile connection, a queued item is only sent to download when
							// it is cacheable and its type is not local.
							if (mobile && state == CacheState.QUEUED) {
								if (item.isCacheable() &&
										!item.getType().isLocal()) {
									radio.audioCacheService.download(item.getUri(),
											false, false);
								}
							} else if (state == CacheState.PLAYING
									|| state == CacheState.STREAMING) {
								// if not active flip to STOPPED status
								if (!active || !isItemCurrent) {
									// A track left marked PLAYING or STREAMING is reset unless it
									// is the service's current item in the active playlist.
									radio.audioCacheService.setStatus(key,
											CacheState.STOPPED);
									result = true;
								}
							}
						}
						// status for active playing item
						if (active && isItemCurrent) {
							// This runs even when the cache has no entry for the key, and a
							// current item that is neither playing nor paused keeps its status.
							if (radio.audioService.isPlaying()) {
								if (radio.audioService.isStreaming()) {
									radio.audioCacheService.setStatus(key,
											CacheState.STREAMING);
									result = true;
								} else {
									radio.audioCacheService.setStatus(key,
											CacheState.PLAYING);
									result = true;
								}
							} else {
								if (radio.audioService.isPaused()) {
									radio.audioCacheService.setStatus(key,
											CacheState.PAUSED);
									result = true;
								}
							}
						}
					}
				}
			} else {
				// With no audio service bound, only the downloaded flag is checked; playback
				// states are left as they are.
				final int size = radio.playlist.getCount();
				for (int i = 0; i < size && !isCancelled(); ++i) {
					final AudioItem item = radio.playlist.getItem(i);
					if (item != null) {
						final String key = item.getUri();
						// check downloaded requirements...
						if (radio.audioCacheService.contains(key)) {
							final CacheItem cacheInfo = radio.audioCacheService
									.getItem(key);
							if (cacheInfo.isCached()) {
								if (!wifi
										|| (wifi && !radio.isTrackCached(key))) {
									radio.audioCacheService.setDownloaded(key,
											false);
									result = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(result);
	}

	@Override
	protected final void onPostExecute(final Object isDirty) {
		// The list is redrawn only when the background pass reported a change and the task was not
		// cancelled.
		if (!isCancelled()
				&& ((Boolean)isDirty)) {
			final BaseAdapter adapter = (BaseAdapter)radio
					.getListAdapter();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Nothing happens on cancel, so a cancelled pass never triggers a list refresh.
	 */
	@Override
	protected final void onCancelled() {
	}
}
