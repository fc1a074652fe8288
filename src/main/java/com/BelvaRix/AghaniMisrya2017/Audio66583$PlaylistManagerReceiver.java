/*
 * Reacts to the playlist manager's broadcasts about loading, expanding, saving and failing. A
 * loaded or expanded broadcast takes the manager's current playlist and reapplies the repeat and
 * shuffle modes from the activity's preferences. It then carries the service's current track over,
 * rebinds the list and refreshes the mode icons. Only a load also saves the playlist back and
 * refreshes the seek bar. A not-loaded broadcast starts an expansion, which later reports back
 * here as PLAYLIST_EXPANDED. An expansion error only hides the refresh spinner.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66583$PlaylistManagerReceiver extends BroadcastReceiver {
    final Audio66583 activity;

    public Audio66583$PlaylistManagerReceiver(Audio66583 audio66583) {
        super();
        this.activity = audio66583;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Stays true only if a service is bound and holds either no playlist or one that isSameAs
        // the activity's old playlist. It is checked before the activity's playlist is replaced,
        // and it decides whether the new playlist is pushed to the service a second time below.
        boolean hadService = true;
        String string = intent.getAction();
        if("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(string)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                hadService = false;
            }
            // Both modes are read from preferences first, so the loaded playlist's own modes are
            // overwritten.
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio66583_PlaylistManager.getCurrentPlaylist();
            // A null current playlist leaves the activity and the service unchanged.
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIcons();
                this.activity.savePlaylist();
                // hadService being true implies audioService was non-null at the check above.
                if(hadService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
                this.activity.updateSeekBar();
                // When the service is paused on this playlist, the elapsed time is switched to
                // blinking, the same reaction a Paused state broadcast gets.
                if(this.activity.audioService != null && this.activity.isPlayingThisPlaylist() && this.activity.audioService.getState() == PlaybackState.Paused) {
                    this.activity.stopProgressUpdates();
                }
            }
        }
        else if("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(string)) {
            // No saved playlist was loaded, so the playlist is rebuilt from resources. The result
            // comes back as a PLAYLIST_EXPANDED broadcast.
            this.activity.expandPlaylist();
        }
        else if("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(string)) {
            if(this.activity.audioService == null || this.activity.audioService.getPlaylist() != null && !this.activity.audioService.getPlaylist().isSameAs(this.activity.playlist)) {
                hadService = false;
            }
            RepeatMode repeatMode = this.activity.getRepeatMode();
            PlaylistMode playlistMode = this.activity.getPlaylistMode();
            Playlist playlist = Audio66583_PlaylistManager.getCurrentPlaylist();
            if(playlist != null) {
                this.activity.playlist = playlist;
                this.activity.playlist.setRepeatMode(repeatMode);
                this.activity.playlist.setPlaylistMode(playlistMode);
                this.activity.syncServicePlaylist(this.activity.playlist);
                this.activity.bindListAdapter(this.activity.getListView());
                this.activity.updateModeIcons();
                if(hadService) {
                    this.activity.audioService.setPlaylist(this.activity.playlist);
                    this.activity.audioService.syncPlaylist();
                }
            }
            // The spinner is hidden even when the manager has no current playlist.
            this.activity.hideRefreshProgress();
        }
        else if("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(string)) {
            // do nothing
        }
        else if("com.BelvaRix.AghaniMisrya2017.Audio66583.PlaylistManager.broadcast.ERROR".equals(string)) {
            string = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
            if (string != null) {
                // PlaylistStatus.valueOf throws for a name that is not a PlaylistStatus. Only
                // ERROR_EXPANDING gets a reaction.
                PlaylistStatus status = PlaylistStatus.valueOf(string);
                switch (status) {
                    case ERROR_EXPANDING:
                        this.activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
