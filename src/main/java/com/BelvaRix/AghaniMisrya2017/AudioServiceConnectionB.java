/*
 * Wires a bound audio service into an Audio66522 screen: stores it, refreshes the seek bar, starts
 * the loader blinking when paused, reconciles the two playlists and then redraws the shuffle and
 * repeat indicators. Disconnecting only clears the bound flag.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionB implements ServiceConnection {
    final Audio66522 activity;

    AudioServiceConnectionB(final Audio66522 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder has to be a ServiceBinder, or the cast fails.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio66522.isFirstLaunch();
        if(activity.audioService.getState() == PlaybackState.Paused) {
            // Blinking marks a paused player as soon as the screen reconnects.
            activity.playlistLoader.startBlinking();
        }
        if(activity.playlist != null) {
            if(activity.audioService != null) {
                final Playlist playlist = activity.audioService.getPlaylist();
                // A non-empty service playlist that matches replaces the activity's and is handed
                // to the adapter. A null or empty one is replaced by the activity's playlist.
                if(playlist != null && playlist.size() != 0) {
                    // After adopting the service's list, syncPlaylist runs before setAutoPlay, so
                    // auto-play is decided on the queue the service now holds.
                    if(activity.playlist.isSameAs(playlist)) {
                        activity.playlist = playlist;
                        activity.audioService.syncPlaylist();
                        activity.audioService.setAutoPlay(Audio66522.isFirstLaunch());
                        Audio66522.isFirstLaunch();
                        final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // Hands the screen's list to the service, then prepares it the same way as the
                    // adopted case.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                    activity.audioService.setAutoPlay(Audio66522.isFirstLaunch());
                }
                Audio66522.isFirstLaunch();
                // Track 0 is started only when flagged, after both sides hold the same playlist.
                if(activity.needsSync) {
                    activity.playTrack(0);
                    // Cleared right after starting, so a later reconnect does not restart track 0.
                    activity.needsSync = false;
                }
            }
        }
        // Indicators are refreshed on every connect, whether or not a playlist was reconciled.
        activity.updateShuffleIndicator(activity.getPlaylistMode());
        activity.updateRepeatIndicator(activity.getRepeatMode());
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        // The service reference is kept; only the flag tells other code the connection is gone.
        activity.serviceBound = false;
    }
}
