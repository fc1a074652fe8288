/*
 * Connects the parent to the playback service: it stores the service, marks it bound, refreshes
 * the seek bar and then reconciles the parent's playlist with the service's. Disconnecting only
 * clears bound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Audio66375PlaybackConnection implements ServiceConnection {
	
	Audio66375PlaybackConnection(Audio66375 parent) {
		this.parent = parent;
	}
	
	public final void onServiceConnected(ComponentName cls, IBinder binder) {
		ServiceBinder b = (ServiceBinder)binder;
		parent.audioService = (AudioService)b.getService();
		parent.bound = true;
		parent.updateSeekBar();
		Audio66375.isLogEnabled();
		// A paused service hides the progress indicator right after connecting.
		if (parent.audioService.getState() == PlaybackState.Paused) Audio66375.hideProgress(parent);
		
		if (parent.playlist != null && parent.audioService != null) {
			Playlist playlist = parent.audioService.getPlaylist();
			
			// An empty or missing service playlist is replaced by the parent's. A matching one
			// replaces the parent's own, so both refer to the service's instance, and the adapter
			// is pointed at it. A different non-empty playlist is left unchanged.
			if (playlist == null || playlist.size() == 0) {
				parent.audioService.setPlaylist(parent.playlist);
				parent.audioService.syncPlaylist();
				parent.audioService.setAutoPlay(Audio66375.isLogEnabled());
			} else if (parent.playlist.isSameAs(playlist)) {
				parent.playlist = playlist;
				parent.audioService.syncPlaylist();
				parent.audioService.setAutoPlay(Audio66375.isLogEnabled());
				Audio66375.isLogEnabled();
				
				PlaylistAdapter adapter = (PlaylistAdapter)parent.getListAdapter();
				
				if (adapter != null) {
					adapter.setPlaylist(playlist);
				}
			}
			
			Audio66375.isLogEnabled();
			
			// playFirstTrack runs only when needsListRefresh is set, and clearListRefresh follows
			// it.
			if (parent.needsListRefresh) {
				Audio66375.playFirstTrack(parent);
				Audio66375.clearListRefresh(parent);
			}
		}
		
		// Runs on every connect, even without a playlist.
		Audio66375.updateModeIndicators(parent);
	}
	
	/**
	 * audioService keeps its last reference; only bound changes.
	 */
	public final void onServiceDisconnected(ComponentName cls) {
		parent.bound = false;
	}
	
	private final Audio66375 parent;
}
