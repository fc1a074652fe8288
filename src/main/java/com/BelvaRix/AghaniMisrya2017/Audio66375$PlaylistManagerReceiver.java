/*
 * Reacts to playlist manager broadcasts for the owning Audio66375. A loaded or expanded playlist
 * is taken from the manager's static current playlist and given the stored repeat and shuffle
 * modes. It is then pushed to the playback service and shown. A not-loaded broadcast falls back to
 * expanding from resources, and an expansion error hides the refresh spinner. The loaded case also
 * saves the playlist and refreshes the seek bar. The expanded case hides the spinner even when no
 * playlist came back.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66375$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio66375 activity;

    public Audio66375$PlaylistManagerReceiver(Audio66375 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean sameTrack;
        RepeatMode repeatMode;
        PlaylistMode shuffleMode;
        Playlist loadedPlaylist;
        if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // The service gets the new playlist only if it has none or plays the current one.
            sameTrack = true;
            // This is computed before the activity's playlist is replaced, so it compares the
            // service's playlist with the old one. It is also false when no service is bound, so a
            // true value means audioService is non-null at the setPlaylist call below.
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                sameTrack = false;
            }

            // The modes come from shared preferences, so they override whatever modes the loaded
            // playlist carried.
            repeatMode = this.activity.getRepeatMode();
            shuffleMode = this.activity.getShuffleMode();
            loadedPlaylist = Audio66375_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                // syncServicePlaylist hands the list over unless the service holds another list
                // with different content. The sameTrack branch below repeats setPlaylist and
                // syncPlaylist for a service that was playing the old list.
                Audio66375.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio66375.showPlaylist(this.activity, this.activity.getListView());
                Audio66375.updateModeIndicators(this.activity);
                this.activity.savePlaylist();
                if (sameTrack) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }

                this.activity.updateSeekBar();
                // A paused service that plays this playlist gets the blinking progress display,
                // matching what a Paused broadcast does.
                if (this.activity.audioService != null && this.activity.isPlayingPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    Audio66375.hideProgress(this.activity);
                }
            }
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // With no saved playlist, expandPlaylist starts building one from the resource arrays,
            // and the branches below handle what comes back.
            this.activity.expandPlaylist();
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            sameTrack = true;
            if (this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                sameTrack = false;
            }

            repeatMode = this.activity.getRepeatMode();
            shuffleMode = this.activity.getShuffleMode();
            loadedPlaylist = Audio66375_PlaylistManager.getCurrentPlaylist();
            if (loadedPlaylist != null) {
                this.activity.playlist = loadedPlaylist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(shuffleMode);
                Audio66375.syncServicePlaylist(this.activity, this.activity.playlist);
                Audio66375.showPlaylist(this.activity, this.activity.getListView());
                Audio66375.updateModeIndicators(this.activity);
                if (sameTrack) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }

            // This runs whether or not a playlist came back, so the spinner started by
            // expandPlaylist stops in both cases.
            this.activity.hideRefreshProgress();
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.broadcast.ERROR".equals(action)) {
            String statusString = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
            if (statusString != null) {
                // An unknown status name makes valueOf throw. Only ERROR_EXPANDING has an effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusString);
                switch(status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                    default:
                        break;
                }
            }
        }

    }
}
