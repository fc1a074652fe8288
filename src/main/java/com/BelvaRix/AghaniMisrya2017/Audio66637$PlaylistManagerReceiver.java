/*
 * Applies the playlist manager's results to the audio activity it was built with. A loaded or
 * expanded playlist is taken from the manager's static current playlist, given the saved shuffle
 * and repeat modes, passed to the audio service and shown in the list. A loaded one is also saved
 * and the playback display refreshed. A not-loaded result starts an expansion, and an expansion
 * result or an ERROR_EXPANDING status hides the refresh spinner.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Handles playlist manager broadcasts.
 */
public class Audio66637$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio66637 audio;

    public Audio66637$PlaylistManagerReceiver(Audio66637 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // True if the audio service has no playlist or is using ours.
            boolean wasPlaying = true;
            // Evaluated before the activity's playlist is replaced, so it compares against the old
            // one. Because && binds tighter than ||, it becomes false with no service or when the
            // service holds a different playlist, and stays true when the service has no playlist.
            if (audio.audioService == null
                    || audio.audioService.getPlaylist() != null
                    && !audio.audioService.getPlaylist().isSameAs(audio.playlist)) {
                wasPlaying = false;
            }

            // The modes come from preferences, so the user's saved choice overrides whatever the
            // loaded list carried.
            RepeatMode loopMode = audio.getSavedRepeatMode();
            PlaylistMode playlistMode = audio.getSavedPlaylistMode();

            // Get the playlist.
            Playlist newPlaylist = Audio66637_PlaylistManager.getCurrentPlaylist();

            // A null result leaves the activity's playlist and display unchanged.
            if (newPlaylist != null) {
                audio.playlist = newPlaylist;

                audio.playlist.setRepeatMode(loopMode);
                audio.playlist.setPlaylistMode(playlistMode);

                // This runs after the field is replaced, so the same-instance test inside
                // syncServicePlaylist compares the service's playlist with the new list.
                audio.syncServicePlaylist(audio.playlist);

                audio.showPlaylist(audio.getListView());
                audio.updateModeIndicators();

                // Save the list.
                audio.savePlaylist();

                // wasPlaying can only be true when audioService is not null, so these calls need
                // no further check.
                if (wasPlaying) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.syncPlaylist();
                }

                // Update UI.
                audio.updatePlaybackUi();

                // updatePlaybackUi does not start the blink, so a paused playback of this playlist
                // restarts it here.
                if (audio.audioService != null && audio.isPlayingOurPlaylist()
                        && audio.audioService.getState() == PlaybackState.Paused) {
                    audio.startTimeBlink();
                }
            }
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // Playlist wasn't loaded. We have to expand.
            audio.expandPlaylist();
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            // True if the audio service has no playlist or is using ours.
            boolean wasPlaying = true;
            // Same test as for a loaded playlist, again taken before the field is replaced.
            if (audio.audioService == null
                    || audio.audioService.getPlaylist() != null
                    && !audio.audioService.getPlaylist().isSameAs(audio.playlist)) {
                wasPlaying = false;
            }

            RepeatMode loopMode = audio.getSavedRepeatMode();
            PlaylistMode playlistMode = audio.getSavedPlaylistMode();

            // Get the playlist.
            Playlist newPlaylist = Audio66637_PlaylistManager.getCurrentPlaylist();

            if (newPlaylist != null) {
                audio.playlist = newPlaylist;

                audio.playlist.setRepeatMode(loopMode);
                audio.playlist.setPlaylistMode(playlistMode);

                audio.syncServicePlaylist(audio.playlist);

                audio.showPlaylist(audio.getListView());
                audio.updateModeIndicators();

                if (wasPlaying) {
                    audio.audioService.setPlaylist(audio.playlist);
                    audio.audioService.syncPlaylist();
                }
            }

            // Close refresh progress indicator.
            audio.hideRefreshProgress();
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66637.PlaylistManager.broadcast.ERROR".equals(action)) {
            // A missing status is ignored; an unknown name makes valueOf throw
            // IllegalArgumentException. Only ERROR_EXPANDING has an effect, hiding the refresh
            // spinner.
            String statusName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
            if (statusName != null) {
                PlaylistStatus status = PlaylistStatus.valueOf(statusName);
                switch (status) {
                    case ERROR_EXPANDING:
                        audio.hideRefreshProgress();
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
