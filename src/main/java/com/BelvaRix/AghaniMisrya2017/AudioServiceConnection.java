/*
 * Links the activity to the playback service once it binds: it stores the service, refreshes the
 * seek bar and makes the service's playlist and the activity's playlist agree. A paused service
 * starts the progress timer blinking. A pending refresh starts the first track once. Disconnecting
 * only clears serviceBound.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio66501 activity;

	AudioServiceConnection(Audio66501 activity) {
		this.activity = activity;
	}

	@Override
	public final void onServiceConnected(ComponentName component,IBinder iBinder) {
		AudioService service = (AudioService) ((ServiceBinder) iBinder).getService();
		activity.audioService = service;
		activity.serviceBound = true;
		activity.updateSeekBar();
		Audio66501.isFirstLaunch();
		if (activity.audioService.getState() == PlaybackState.Paused) {
			if (activity.progressTimer != null) {
				activity.progressTimer.startBlinking();
			}
		}
		// The indicators are updated on every path, including this early exit.
		if (activity.playlist == null || activity.audioService == null) {
			activity.updateShuffleIndicator(activity.getPlaylistMode());
			activity.updateRepeatIndicator(activity.getRepeatMode());
			return;
		}
		Playlist servicePlaylist = activity.audioService.getPlaylist();
		// An empty service takes the activity's playlist; when both are non-empty but differ, the
		// service keeps its own playlist.
		if (servicePlaylist == null || servicePlaylist.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.syncPlaylist();
			activity.audioService.setAutoPlay(Audio66501.isFirstLaunch());
		} else if (activity.playlist.isSameAs(servicePlaylist)) {
			activity.playlist = servicePlaylist;
			activity.audioService.syncPlaylist();
			activity.audioService.setAutoPlay(Audio66501.isFirstLaunch());
			Audio66501.isFirstLaunch();
			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
		}

		Audio66501.isFirstLaunch();
		// Plays track 0 once and clears the flag, so a later rebind does not restart playback.
		if (activity.refreshPending) {
			activity.playTrack(0);
			activity.refreshPending = false;
		}
		activity.updateShuffleIndicator(activity.getPlaylistMode());
		activity.updateRepeatIndicator(activity.getRepeatMode());
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		// The audioService reference is left in place here.
		activity.serviceBound = false;
	}
}
