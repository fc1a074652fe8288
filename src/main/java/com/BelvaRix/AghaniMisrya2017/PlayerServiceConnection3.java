/*
 * Sets Audio66528 up once its audio service binds. It stores the service and refreshes the seek
 * bar and controls, then reconciles the two playlists. An empty service takes the screen's
 * playlist; a service playlist that should win replaces the screen's and the adapter's. Saved
 * state is restored when requested, and updateAfterConnect runs last in every case.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection3 implements ServiceConnection {
    final Audio66528 screen;

    PlayerServiceConnection3(Audio66528 audio66528) {
        screen = audio66528;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        screen.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        screen.serviceBound = true;
        screen.updateSeekBar();
        screen.refreshPlayerState();
        // The playback controls are redrawn here only for the Paused state.
        if (screen.audioService.getState() == PlaybackState.Paused) {
            screen.updatePlaybackControls();
        }
        Playlist playlist;
        if (screen.playlist != null && screen.audioService != null) {
            playlist = screen.audioService.getPlaylist();
            // A service with no playlist, or an empty one, takes the screen's playlist and resumes
            // at the last saved index.
            if (playlist == null || playlist.size() == 0) {
                screen.audioService.setPlaylist(screen.playlist);
                screen.audioService.reloadPlaylist();
                screen.audioService.setCurrentIndex(Audio66528.getLastIndex());
            } else if (screen.playlist.shouldBeReplacedBy(playlist)) {
                // The service's playlist replaces the screen's when shouldBeReplacedBy says so,
                // and is reloaded at the last saved index.
                screen.playlist = playlist;
                screen.audioService.reloadPlaylist();
                screen.audioService.setCurrentIndex(Audio66528.getLastIndex());
                Audio66528.getLastIndex();
                // The adapter is pointed at the adopted playlist so the list shows the service's
                // entries; a missing adapter is skipped.
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) screen.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(playlist);
                }
            }
            Audio66528.getLastIndex();
            // Restoring runs only after the playlists agree, playback state first and then
            // playlist state.
            if (screen.restoreState) {
                screen.restorePlaybackState();
                screen.restorePlaylistState();
            }
        }
        screen.updateAfterConnect();
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only the flag is cleared; screen.audioService keeps its last reference.
        screen.serviceBound = false;
    }
}
