/*
 * Wires a bound audio service into an Audio66521 screen. On connect it stores the service,
 * refreshes the seek bar and track details, and reconciles the screen's playlist with the
 * service's; on disconnect it only clears the bound flag.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection2 implements ServiceConnection {
    final Audio66521 activity;

    AudioServiceConnection2(final Audio66521 activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(final ComponentName name, final IBinder service) {
        // The binder must be a ServiceBinder; any other binder type fails the cast.
        activity.audioService = (AudioService) ((ServiceBinder) service).getService();
        activity.serviceBound = true;
        activity.updateSeekBar();
        Audio66521.updateTrackDetails();
        // A paused service is shown as paused at once, without waiting for a later state change.
        if(activity.audioService.getState() == PlaybackState.Paused) {
            activity.showPausedState();
        }
        if(activity.playlist != null) {
            if(activity.audioService != null) {
                final Playlist playlist = activity.audioService.getPlaylist();
                if(playlist != null && playlist.size() != 0) {
                    // A non-empty service playlist is adopted only when isChanged reports a
                    // difference; the queue is then rebuilt and the adapter repointed.
                    if(activity.playlist.isChanged(playlist)) {
                        activity.playlist = playlist;
                        activity.audioService.prepareQueue();
                        activity.audioService.setCurrentIndex(Audio66521.currentIndex());
                        Audio66521.currentIndex();
                        final PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
                        if(adapter != null) {
                            adapter.setPlaylist(playlist);
                        }
                    }
                } else {
                    // A null or empty service playlist is filled from the screen's own, so the
                    // service is given the screen's list.
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.prepareQueue();
                    activity.audioService.setCurrentIndex(Audio66521.currentIndex());
                }
                Audio66521.currentIndex();
                // Cache and playlist sync run only when the screen has set needsSync.
                if(activity.needsSync) {
                    activity.syncCache();
                    activity.syncPlaylist();
                }
            }
        }
        activity.recalcAlarm();
    }

    @Override
    public final void onServiceDisconnected(final ComponentName name) {
        activity.serviceBound = false;
    }
}
