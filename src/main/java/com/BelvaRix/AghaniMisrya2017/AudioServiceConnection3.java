/*
 * Links an Audio66582 screen to the running AudioService. On connect it stores the service taken
 * from the binder, marks the screen bound, refreshes the seek bar and mode indicators, and
 * reconciles the screen's playlist with the service's. When the service reports Paused, it calls
 * startTimeBlink. On disconnect it only clears serviceBound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection3 implements ServiceConnection {

    final Audio66582 player;

    AudioServiceConnection3(Audio66582 player) {
        this.player = player;
    }

    public final void onServiceConnected(ComponentName name, IBinder binder) {
        // The binder is cast to ServiceBinder and its getService result to AudioService, so a
        // binder of any other type throws ClassCastException here.
        this.player.audioService = ((AudioService) ((ServiceBinder) binder).getService());
        this.player.serviceBound = true;
        this.player.updateSeekBar();
        Audio66582.isSeekBarTracked();
        if (this.player.audioService.getState() == PlaybackState.Paused) {
            this.player.startTimeBlink();
        }
        if ((this.player.playlist != null) && (this.player.audioService != null)) {
            Playlist servicePlaylist = this.player.audioService.getPlaylist();
            // A missing or empty service playlist is filled from this screen's playlist. A
            // non-empty one replaces this screen's playlist only when isSameAs says so.
            if ((servicePlaylist == null) || (servicePlaylist.size() == 0)) {
                this.player.audioService.setPlaylist(this.player.playlist);
                this.player.audioService.syncPlaylist();
                // Both branches that touch the service playlist set auto-play from
                // isNowPlayingTracked. When isSameAs is false, neither the service playlist nor
                // auto-play is changed.
                this.player.audioService.setAutoPlay(Audio66582.isNowPlayingTracked());
            } else if (this.player.playlist.isSameAs(servicePlaylist)) {
                this.player.playlist = servicePlaylist;
                this.player.audioService.syncPlaylist();
                this.player.audioService.setAutoPlay(Audio66582.isNowPlayingTracked());
                Audio66582.isNowPlayingTracked();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.player.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio66582.isNowPlayingTracked();
            // Track 0 starts and restorePending clears only when restorePending is set, after the
            // playlists have been brought into line.
            if (this.player.restorePending) {
                this.player.playTrack(0);
                this.player.restorePending = false;
            }
        }
        this.player.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService still holds the old service object after
        // disconnect.
        this.player.serviceBound = false;
    }
}
