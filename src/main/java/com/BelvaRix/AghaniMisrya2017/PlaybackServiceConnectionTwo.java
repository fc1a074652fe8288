/*
 * Handles the playback-service binding for an Audio66510 activity. On connect it stores the
 * service and refreshes the seek bar. It starts the time blink when the service is paused, and
 * either hands the activity's playlist to an empty service or adopts the service's copy when both
 * match. It then plays track 0 if scrollToPlaying is set and refreshes the mode indicators. On
 * disconnect only serviceConnected is cleared.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnectionTwo implements ServiceConnection {
    final Audio66510 activity;

    PlaybackServiceConnectionTwo(Audio66510 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName cn, IBinder binder) {
        // The casts require a ServiceBinder that wraps an AudioService.
        this.activity.audioService = (AudioService) ((ServiceBinder) binder).getService();
        this.activity.serviceConnected = true;
        this.activity.updateSeekBar();
        Audio66510.isLogEnabled();
        // A paused service makes the time display blink right after connecting.
        if (this.activity.audioService.getState() == PlaybackState.Paused) {
            this.activity.startTimeBlink();
        }
        // A service that holds a different, non-empty playlist is left alone, and so is the
        // activity's own.
        if (this.activity.playlist != null && this.activity.audioService != null) {
            Playlist serviceList = this.activity.audioService.getPlaylist();
            // An empty service takes this playlist; one holding the same playlist lends it its copy
            if (serviceList == null || serviceList.size() == 0) {
                this.activity.audioService.setPlaylist(this.activity.playlist);
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio66510.isLogEnabled());
            } else if (this.activity.playlist.isSameAs(serviceList)) {
                // After this, the activity and its adapter share the service's playlist object.
                this.activity.playlist = serviceList;
                this.activity.audioService.syncPlaylist();
                this.activity.audioService.setAutoPlay(Audio66510.isLogEnabled());
                Audio66510.isLogEnabled();
                PlaylistAdapter listAdapter = (PlaylistAdapter) this.activity.getListAdapter();
                if (listAdapter != null) {
                    listAdapter.setPlaylist(serviceList);
                }
            }
            Audio66510.isLogEnabled();
            // The first track is played only when scrollToPlaying is set.
            if (this.activity.scrollToPlaying) {
                this.activity.playTrack(0);
                // Reset after use, so that only one reconnect plays track 0.
                this.activity.scrollToPlaying = false;
            }
        }
        // Runs on every connect, even when there is no playlist.
        this.activity.updateModeIndicators();
    }

    @Override
    public final void onServiceDisconnected(ComponentName cn) {
        // audioService is left set; serviceConnected is the flag that marks the live binding.
        this.activity.serviceConnected = false;
    }
}
