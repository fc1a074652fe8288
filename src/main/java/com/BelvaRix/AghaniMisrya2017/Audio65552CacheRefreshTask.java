/*
 * Reconciles the cache record of each playlist entry off the UI thread, using connectivity and the
 * playback service's state, and redraws the list on the UI thread when anything changed.
 * doInBackground returns a Boolean dirty flag that onPostExecute reads. Cancelling stops the loop
 * and skips the redraw.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Audio65552CacheRefreshTask extends AsyncTask<Object, Object, Object> {
	
	@Override
	protected Object doInBackground(Object[] args) {
		boolean dirty = false;
		
		// Without a playlist or a cache service, no entry is touched and the result is false.
		if (parent.playlist != null && parent.audioCacheService != null) {
			boolean connected = ConnectivityHelper.isOnline();
			boolean onWifi = ConnectivityHelper.isWifiConnected();
			AudioItem current = null;
			boolean currentValid = false;
			
			if (parent.audioService != null) {
				// currentValid is true only when the service is playing this same playlist, so the
				// status updates below need it.
				currentValid = parent.playlist.isSameAs(parent.audioService.getPlaylist());
				
				if (currentValid) {
					current = parent.audioService.getCurrentItem();
				} else {
					current = AudioItem.empty();
				}
				
				// isCancelled is checked before each item, so a cancel keeps the changes already
				// made and skips the rest.
				for (int i = 0, count = parent.playlist.size(); i < count && !isCancelled(); i++) {
					AudioItem item = parent.playlist.getItem(i);
					
					if (item != null) {
						String fileName = item.getUri();
						boolean currentTrack = item.isSameAs(current);
						
						// Stop caching entries that are inactive or when there is no connection
						
						if (parent.audioCacheService.containsItem(fileName)) {
							CacheItem cacheItem = parent.audioCacheService.getItem(fileName);
							
							// The cached flag is cleared when there is no connection or
							// parent.isCached reports false; for example, connected false clears
							// it whatever isCached returns.
							if (cacheItem.isCached() && !(connected && parent.isCached(fileName))) {
								parent.audioCacheService.setItemFlag(fileName, false);
								dirty = true;
							}
							
							CacheState state = cacheItem.getState();
							
							// On Wi-Fi, eligible queued items start downloading
							
							if (onWifi && state == CacheState.QUEUED) {
								// Starting a download does not set dirty, so on its own it never redraws the
								// list.
								if (item.isCacheable() && !item.getSource().isLocal()) {
									parent.audioCacheService.downloadFile(item.getUri(), false, false);
								}
							} else if (state == CacheState.PLAYING || state == CacheState.STREAMING) {
								// A PLAYING or STREAMING entry becomes STOPPED unless it is the
								// current item of the service's playlist.
								if (!currentValid || !currentTrack) {
									parent.audioCacheService.setItemStatus(fileName, CacheState.STOPPED);
									dirty = true;
								}
							}
						}
						
						// If this item is a match for what's playing, update its state
						
						if (currentValid && currentTrack) {
							// Playing wins over paused, and the status is rewritten on every pass,
							// so dirty is true each time the current item is playing or paused.
							if (parent.audioService.isPlaying()) {
								if (parent.audioService.isStreaming()) {
									parent.audioCacheService.setItemStatus(fileName, CacheState.STREAMING);
									dirty = true;
								} else {
									parent.audioCacheService.setItemStatus(fileName, CacheState.PLAYING);
									dirty = true;
								}
							} else if (parent.audioService.isPaused()) {
								parent.audioCacheService.setItemStatus(fileName, CacheState.PAUSED);
								dirty = true;
							}
						}
					}
				}
			} else {
				// Without a playback service, only stop caching inactive entries
				
				for (int i = 0, count = parent.playlist.size(); i < count && !isCancelled(); i++) {
					AudioItem item = parent.playlist.getItem(i);
					
					if (item != null) {
						String fileName = item.getUri();
						
						if (parent.audioCacheService.containsItem(fileName)) {
							CacheItem cacheItem = parent.audioCacheService.getItem(fileName);
							
							if (cacheItem.isCached() && !(connected && parent.isCached(fileName))) {
								parent.audioCacheService.setItemFlag(fileName, false);
								dirty = true;
							}
						}
					}
				}
			}
		}
		
		return new Boolean(dirty);
	}
	
	@Override
	protected void onCancelled() {
		return;
	}
	
	@Override
	protected void onPostExecute(Object param) {
		Boolean dirty = (Boolean)param;
		
		// A cancelled task skips the redraw even when entries changed.
		if (!isCancelled() && dirty.booleanValue()) {
			BaseAdapter adapter = (BaseAdapter)parent.getListAdapter();
			if (adapter != null) adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Must be set before execute, since doInBackground reads it without a null check.
	 */
	Audio65552 parent;
}
