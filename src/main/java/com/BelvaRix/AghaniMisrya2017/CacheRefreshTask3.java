package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Background pass that brings cache entries in line with the playlist and playback state. It
 * returns whether anything changed, so the list is redrawn only then.
 */
final class CacheRefreshTask3 extends AsyncTask {

	/**
	 * Must be set before execute(); doInBackground dereferences it without a check.
	 */
	Audio66518 activity;

	CacheRefreshTask3() {
	}

	@Override
	protected final Object doInBackground(Object params[]) {
		boolean dirty = false;
		if (activity.playlist != null && activity.cacheService != null) {
			boolean canStream = ConnectivityHelper.canStream();
			boolean canDownload = ConnectivityHelper.canDownload();
			if (activity.audioService != null) {
				boolean isCurrentPlaylist = activity.playlist
						.isSamePlaylist(activity.audioService.getPlaylist());
				AudioItem current = isCurrentPlaylist ? activity.audioService
						.getCurrentItem() : AudioItem.none();
				int size = activity.playlist.size();
				// The loop stops early once the task is cancelled.
				for (int j = 0; j < size && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					if (item != null) {
						String cacheName = item.getKey();
						boolean isCurrentItem = item.isSameItem(current);
						if (activity.cacheService.contains(cacheName)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(cacheName);
							if (cacheItem.isAvailable()) {
								// An available entry is marked unavailable unless streaming is
								// possible and the item is active.
								boolean localActive = canStream
										&& Audio66518.isItemActive(activity,
												cacheName);
								if (!localActive) {
									activity.cacheService.setAvailable(cacheName,
											false);
									dirty = true;
								}
							}
							CacheState cacheState = cacheItem.getState();
							// A queued entry is re-queued only when downloads are possible, the
							// item is downloadable and its source is not local.
							if (canDownload
									&& cacheState == CacheState.QUEUED) {
								if (item.isDownloadable()
										&& !item.getSource().isLocal())
									activity.cacheService
											.queueDownload(
													item.getKey(),
													false,
													false);
							} else if (cacheState == CacheState.PLAYING
									|| cacheState == CacheState.STREAMING) {
								// A PLAYING or STREAMING mark on anything but the service's
								// current item is reset to STOPPED.
								if (!isCurrentPlaylist
										|| !isCurrentItem) {
									activity.cacheService
											.setState(cacheName,
													CacheState.STOPPED);
									dirty = true;
								}
							}
						}
						// The current item takes its state from the service: STREAMING or PLAYING
						// while playing, PAUSED while paused.
						if (isCurrentPlaylist && isCurrentItem) {
							if (activity.audioService.isPlaying()) {
								boolean streaming = activity.audioService
										.isStreaming();
								if (streaming) {
									activity.cacheService
											.setState(cacheName,
													CacheState.STREAMING);
									dirty = true;
								} else {
									activity.cacheService
											.setState(cacheName,
													CacheState.PLAYING);
									dirty = true;
								}
							} else if (activity.audioService.isPaused()) {
								activity.cacheService.setState(cacheName,
										CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}

			} else {
				// Without an audio service, only availability is updated.
				int size = activity.playlist.size();
				for (int j = 0; j < size && !isCancelled(); j++) {
					AudioItem item = activity.playlist.getItem(j);
					if (item != null) {
						String cacheName = item.getKey();
						if (activity.cacheService.contains(cacheName)) {
							CacheItem cacheItem = activity.cacheService
									.getItem(cacheName);
							if (cacheItem.isAvailable()) {
								boolean localActive = canStream
										&& Audio66518.isItemActive(activity,
												cacheName);
								if (!localActive) {
									activity.cacheService.setAvailable(cacheName,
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
		// The adapter is notified only when the task was not cancelled and something changed.
		if (!isCancelled() && dirty) {
			BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
			if (adapter != null)
				adapter.notifyDataSetChanged();
		}
	}
}
