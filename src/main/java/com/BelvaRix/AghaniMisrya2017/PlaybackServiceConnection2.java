/*
 * Handles binding of the playback service for an Audio66515 activity. On connect it stores the
 * service, refreshes the seek bar, starts the time blink when playback is paused, and reconciles
 * the activity's playlist with the service's. It then plays the first track if asked and refreshes
 * the shuffle and repeat indicators. On disconnect it only clears serviceBound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection2 implements ServiceConnection {
    final Audio66515 activity;

    PlaybackServiceConnection2(Audio66515 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder binder) {
        // The binder must be a ServiceBinder wrapping an AudioService; anything else fails the
        // casts.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceBound = true;
        this.activity.updateSeekBar();
        Audio66515.isAutoStart();
        // Checked right after binding, so a track that was already paused blinks as soon as the
        // screen connects.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.progressController.startBlinking();
        }

        // When neither branch below matches, the service keeps its own different playlist and the
        // activity keeps its own.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // An empty service takes this playlist; one holding the same playlist lends it its copy
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio66515.isAutoStart());
            } else if (this.activity.playlist.isSameAs(serviceList)) {
                // From here on, the activity and the adapter share the service's playlist
                // instance, so changes made through any one of them are visible to the others.
                this.activity.playlist = serviceList;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio66515.isAutoStart());
                Audio66515.isAutoStart();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }
            Audio66515.isAutoStart();
            // The first track is played only when needsPlaylistRefresh is set.
            if (this.activity.needsPlaylistRefresh) {
                this.activity.playTrackAt(0);
                // Cleared once used, so a later reconnect does not restart from track 0.
                this.activity.needsPlaylistRefresh = false;
            }
        }

        // Runs on every connect, with or without a playlist.
        this.activity.updateShuffleIndicator(this.activity.getPlaylistMode());
        this.activity.updateRepeatIndicator(this.activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        // audioService keeps its last reference here; serviceBound is what marks a live binding.
        this.activity.serviceBound = false;
    }
}
