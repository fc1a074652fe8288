/*
 * Connects an Audio66641 activity to the playback service. On connect it stores the service, marks
 * it bound and refreshes the seek bar. It then reconciles the activity's playlist with the
 * service's, runs a deferred first-track start, and updates the mode indicators. On disconnect it
 * only clears serviceBound, leaving audioService set to the last service.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnectionAlt2 implements ServiceConnection {

    AudioServiceConnectionAlt2(Audio66641 activity) {
        this.activity = activity;
    }

    public final void onServiceConnected(ComponentName name, IBinder service) {
        activity.audioService = (AudioService) (((ServiceBinder) service).getService());
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio66641.isEnabled();
        // Only the Paused state calls startTimeBlinking here; other states leave the time display
        // untouched by this callback.
        if (activity.audioService.getState() == PlaybackState.Paused) activity.startTimeBlinking();
        if (activity.playlist != null && activity.audioService != null) {
            Playlist servicePlaylist = activity.audioService.getPlaylist();
            // A non-empty service playlist is adopted only when it is the same playlist, so both
            // sides then share one instance. Otherwise neither list is replaced.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (activity.playlist.isSameAs(servicePlaylist)) {
                    activity.playlist = servicePlaylist;
                    activity.audioService.syncPlaylist();
                    activity.audioService.setAutoPlay(Audio66641.isEnabled());
                    Audio66641.isEnabled();
                    PlaylistAdapter playlistAdapter = (PlaylistAdapter) activity.getListAdapter();
                    if (playlistAdapter != null) playlistAdapter.setPlaylist(servicePlaylist);
                }
            } else {
                // A missing or empty service playlist is replaced by the activity's one and
                // synced. Autoplay then follows Audio66641.isEnabled().
                activity.audioService.setPlaylist(activity.playlist);
                activity.audioService.syncPlaylist();
                activity.audioService.setAutoPlay(Audio66641.isEnabled());
            }
            Audio66641.isEnabled();
            // needsSync starts track 0 once the playlist is settled, then is cleared, so a later
            // reconnect does not start it again.
            if (activity.needsSync) {
                activity.playTrackAt(0);
                activity.needsSync = false;
            }
        }
        // Runs even when either playlist is null, so the indicators always reflect the bound
        // service.
        activity.updateModeIndicators();
    }

    public final void onServiceDisconnected(ComponentName name) {
        activity.serviceBound = false;
    }

    private final Audio66641 activity;
}
