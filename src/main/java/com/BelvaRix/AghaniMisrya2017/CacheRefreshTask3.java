/*
 * Brings cache records in line with connectivity and playback in the background, for each playlist
 * item known to the cache service. It clears stale cached flags, starts queued downloads on Wi-Fi,
 * stops items marked as playing that are no longer current, and marks the current item as
 * streaming, playing or paused. It returns whether any record changed, and the list is refreshed
 * only then.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheRefreshTask3 extends AsyncTask {

	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Audio66518 activity;

	CacheRefreshTask3() {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean dirty = false;
		// Without a playlist or cache service nothing is checked and the result is false.
		if (activity.playlist != null && activity.cacheService != null) {
			boolean canStream = ConnectivityHelper.isOnline();
			boolean canDownload = ConnectivityHelper.isWifiConnected();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist
						.isSameAs(activity.audioService.getPlaylist());
				// For another playlist an empty item stands in as current, so no item here counts
				// as current.
				AudioItem current = isCurrentPlaylist ? activity.audioService
						.getCurrentItem() : AudioItem.empty();
				int size = activity.playlist.size();
				// Cancellation is checked before each item, so a cancelled task stops partway
				// through.
				for (int j = 0; j < size && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					if (item != null) {
						String cacheName = item.getUri();
						boolean isCurrentItem = item.isSameAs(current);
						if (activity.cacheService.containsItem(cacheName)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(cacheName);
							if (cacheItem.isCached()) {
								// The cached flag survives only when online and the activity still
								// reports the file as cached.
								boolean active = canStream
										&& activity.isCached(
												cacheName);
								if (!active) {
									activity.cacheService.setItemFlag(cacheName,
											false);
									dirty = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A download start does not set dirty, since the list is only
							// refreshed for status or flag changes.
							if (canDownload
									&& cacheState == CacheState.QUEUED) {
								if (item.isCacheable()
										&& !item.getSource().isLocal())
									activity.cacheService
											.downloadFile(
													item.getUri(),
													false,
													false);
							} else if (cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING) {
								// Stopped unless this is the current item of the playlist the
								// service is playing.
								if (!isCurrentPlaylist
										|| !isCurrentItem) {
									activity.cacheService
											.setItemStatus(cacheName,
													CacheState.STOPPED);
									dirty = true;
								}
							}
						}
						// The current item's status follows the service; when neither playing nor
						// paused it is left unchanged.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								boolean streaming = activity.audioService
										.isStreaming();
								if (streaming) {
									activity.cacheService
											.setItemStatus(cacheName,
													CacheState.STREAMING);
									dirty = true;
								} else {
									activity.cacheService
											.setItemStatus(cacheName,
													CacheState.PLAYING);
									dirty = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setItemStatus(cacheName,
										CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}

			} else {
				// With no playback service only the cached flags are checked.
				int size = activity.playlist.size();
				for (int j = 0; j < size && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					if (item != null) {
						String cacheName = item.getUri();
						if (activity.cacheService.containsItem(cacheName)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(cacheName);
							if (cacheItem.isCached()) {
								boolean active = canStream
										&& activity.isCached(
												cacheName);
								if (!active) {
									activity.cacheService.setItemFlag(cacheName,
											false);
									dirty = true;
								}
							}
						}
					}
				}
			}
		}
		return new Boolean(dirty);
	}

	@Override
	protected final void onCancelled() {
	}

	@Override
	protected final void onPostExecute(Object obj) {
		boolean dirty = ((Boolean) obj).booleanValue();
		// A cancelled task or an unchanged cache leaves the adapter alone.
		if (!isCancelled() && dirty) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
