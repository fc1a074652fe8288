/*
 * Links an Audio66583 screen to the running AudioService. On connect it keeps the service from the
 * binder, sets serviceBound, refreshes the seek bar and mode icons, and lines up the screen's
 * playlist with the service's. If the service state is Paused, it calls stopProgressUpdates.
 * Disconnect only clears serviceBound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt implements ServiceConnection {

    final Audio66583 player;

    AudioServiceConnectionAlt(Audio66583 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder must be a ServiceBinder whose getService returns an AudioService; any other
        // type throws ClassCastException.
        this.player.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        Audio66583.isFlagSet();
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.stopProgressUpdates();
        }
        if ((this.player.playlist != null) && (this.player.audioService != null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from this screen's playlist. A
            // non-empty one replaces this screen's playlist only when isSameAs says so.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.syncPlaylist();
                // Auto-play follows isFlagSet in both branches that change or adopt the service
                // playlist. When isSameAs is false, the service keeps its own playlist and
                // auto-play setting.
                this.player.audioService.setAutoPlay(Audio66583.isFlagSet());
            } else if (this.player.playlist.isSameAs(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.syncPlaylist();
                this.player.audioService.setAutoPlay(Audio66583.isFlagSet());
                Audio66583.isFlagSet();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio66583.isFlagSet();
            // Track 0 starts and pendingListSync clears only when pendingListSync is set, after the
            // playlists have been brought into line.
            if (this.player.pendingListSync) {
                this.player.playTrackAt(0);
                this.player.pendingListSync = false;
            }
        }
        this.player.updateModeIcons();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // audioService is left pointing at the old service; only serviceBound marks the loss.
        this.player.serviceBound = false;
    }
}
