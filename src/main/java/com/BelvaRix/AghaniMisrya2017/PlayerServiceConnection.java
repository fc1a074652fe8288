/*
 * Connects the playback service to Audio65552 once it is bound. On connect it stores the service,
 * refreshes the seek bar and the paused-state blink, reconciles the two playlists, optionally
 * starts the first track, then refreshes the shuffle and repeat indicators. On disconnect it only
 * clears serviceBound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio65552 owner;

    PlayerServiceConnection(Audio65552 audio65552) {
        this.owner = audio65552;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The binder must be a ServiceBinder. The service is stored before any call below reads
        // owner.audioService.
        this.owner.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio65552.isFirstLaunch();
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            if (this.owner.progressUpdater != null) {
                this.owner.progressUpdater.startBlinking();
            }
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();
            // There are three cases. If the service has no playlist or an empty one, the
            // activity's list is pushed to it. If the two lists match, the activity adopts the
            // service's instance. If they differ, neither side is changed.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.syncPlaylist();
                this.owner.audioService.setAutoPlay(Audio65552.isFirstLaunch());
            } else if (this.owner.playlist.isSameAs(servicePlaylist)) {
                // Replacing both the activity's list and the adapter's list puts them on the same
                // object that the service holds.
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.syncPlaylist();
                this.owner.audioService.setAutoPlay(Audio65552.isFirstLaunch());
                Audio65552.isFirstLaunch();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio65552.isFirstLaunch();
            if (this.owner.needsPlaylistRefresh) {
                // The flag is cleared after track 0 starts, so a later onServiceConnected does not
                // start it again.
                this.owner.playTrackAt(0);
                this.owner.needsPlaylistRefresh = false;
            }
        }
        this.owner.updateShuffleIndicator(this.owner.getPlaylistMode());
        this.owner.updateRepeatIndicator(this.owner.getRepeatMode());
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag changes here; audioService keeps its last reference.
        this.owner.serviceBound = false;
    }
}
