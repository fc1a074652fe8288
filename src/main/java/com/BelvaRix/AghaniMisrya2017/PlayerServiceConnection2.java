package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Player service connection
 */
final class PlayerServiceConnection2 implements ServiceConnection {
    final Audio66376 player;

    // Constructor

    PlayerServiceConnection2(final Audio66376 player) {
        this.player = player;
    }

    // Connected

    @Override
    public final void onServiceConnected(final ComponentName classname, final IBinder service) {
        // Get service binder and retrieve the service object
        player.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Flag the service as being bound
        player.serviceBound = true;
        // Make sure the seek bar is updated
        player.updateSeekBar();
        Audio66376.isInitialized();
        final PlaybackState state = player.audioService.getState();
        // A service that was already paused needs the paused UI restored (the time blinks). Other
        // states need nothing here.
        if (state == PlaybackState.Paused) {
            player.startTimeBlink();
        }
        // Playlist handling
        if (player.playlist != null && player.audioService != null) {
            // First try to retrieve playlist in the service
            final Playlist servicePlaylist = player.audioService.getPlaylist();
            // If no playlist found just load ours
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // An empty service has nothing to resume, so our playlist is installed and the
                // autoplay flag is handed over.
                player.audioService.setPlaylist(player.playlist);
                player.audioService.syncPlaylist();
                player.audioService.setAutoPlay(Audio66376.isInitialized());
            } else {
                // Let's check if we need to refresh our playlist
                if (player.playlist.isSameAs(servicePlaylist)) {
                    // When the service holds the same playlist, the service's copy wins. It replaces
                    // ours, and the adapter is repointed so the list shows what the service holds.
                    player.playlist = servicePlaylist;
                    player.audioService.syncPlaylist();
                    player.audioService.setAutoPlay(Audio66376.isInitialized());
                    Audio66376.isInitialized();
                    // Also make sure the adapter points to the playlist
                    final PlaylistAdapter adapter =
                            (PlaylistAdapter) player.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio66376.isInitialized();
            // Reload the playlist if flagged
            if (player.needsPlaylistRefresh) {
                // needsPlaylistRefresh is only checked when a playlist exists; it is cleared after
                // the first track is started.
                player.playTrack(0);
                player.needsPlaylistRefresh = false;
            }
        }
        // Make sure we keep playback controls updated
        player.updateIndicators();
    }

    // Disconnected

    @Override
    public final void onServiceDisconnected(final ComponentName classname) {
        // Only the flag is cleared; audioService still holds the last reference.
        player.serviceBound = false;
    }
}
