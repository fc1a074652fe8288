package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Player service connection
 */
final class PlaybackServiceConnection implements ServiceConnection {
    final Audio66377 playback;

    // Constructor

    PlaybackServiceConnection(final Audio66377 playback) {
        this.playback = playback;
    }

    // Connected

    @Override
    public final void onServiceConnected(final ComponentName classname, final IBinder service) {
        // Get service binder and retrieve the service object
        playback.audioService = (AudioService) ((ServiceBinder) service).getService();
        // Flag the service as being bound
        playback.serviceConnected = true;
        // Make sure the seek bar is updated
        playback.updateSeekBar();
        Audio66377.refreshPlayerState();
        final PlaybackState state = playback.audioService.getState();
        // A service that was already paused needs the paused UI restored. Other states are handled
        // by updateControls at the end.
        if (state == PlaybackState.Paused) {
            playback.updatePausedState();
        }
        // Playlist handling
        if (playback.playlist != null && playback.audioService != null) {
            // First try to retrieve playlist in the service
            final Playlist servicePlaylist = playback.audioService.getPlaylist();
            // If no playlist found just load ours
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                // An empty service has nothing to resume, so our playlist is installed and the
                // saved index is restored after reload.
                playback.audioService.setPlaylist(playback.playlist);
                playback.audioService.reload();
                // Restore index
                playback.audioService.setCurrentIndex(Audio66377.getSavedPosition());
            } else {
                // Let's check if we need to refresh our playlist
                if (playback.playlist.needsUpdate(servicePlaylist)) {
                    // When the playlists differ, the service's copy wins. It replaces ours, and
                    // the adapter is repointed so the list shows what the service holds.
                    playback.playlist = servicePlaylist;
                    playback.audioService.reload();
                    // Restore last position
                    playback.audioService.setCurrentIndex(Audio66377.getSavedPosition());
                    Audio66377.getSavedPosition();
                    // Also try make sure the adapter points to the playlist
                    final PlaylistAdapter adapter = (PlaylistAdapter) playback.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            }
            Audio66377.getSavedPosition();
            // Reload the playlist if flagged
            if (playback.pendingSelectionRestore) {
                // pendingSelectionRestore is only checked when a playlist exists, and it is not
                // cleared here.
                playback.reloadPlaylist();
                playback.refreshListView();
            }
        }
        // Make sure we keep playback controls updated
        playback.updateControls();
    }

    // Disconnected

    @Override
    public final void onServiceDisconnected(final ComponentName classname) {
        // Only the flag is cleared; audioService still holds the last reference.
        playback.serviceConnected = false;
    }
}
