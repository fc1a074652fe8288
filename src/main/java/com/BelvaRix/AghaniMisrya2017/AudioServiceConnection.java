package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection implements ServiceConnection {

	final Audio66519 activity;

	AudioServiceConnection(Audio66519 activity) {
		this.activity = activity;
	}

	/**
	 * If the service's playlist is null or empty, it gets ours. If it matches ours, we adopt the
	 * service's instance and point the adapter at it. Otherwise the playlists are left alone.
	 */
	@Override
	public final void onServiceConnected(ComponentName component,IBinder iBinder) {
		AudioService service = (AudioService) ((ServiceBinder) iBinder).getService();
		activity.audioService = service;
		activity.bound = true;
		activity.updateSeekBar();
		Audio66519.refreshPlaybackUi();
		if (activity.audioService.getPlaybackState() == PlaybackState.Paused) {
			Audio66519.handlePausedState(activity);
		}
		// finishServiceSetup runs on every path, including this early exit.
		if (activity.playlist == null || activity.audioService == null) {
			Audio66519.finishServiceSetup(activity);
			return;
		}
		Playlist servicePlaylist = activity.audioService.getPlaylist();
		if (servicePlaylist == null || servicePlaylist.size() == 0) {
			activity.audioService.setPlaylist(activity.playlist);
			activity.audioService.refreshPlaylist();
			activity.audioService.restorePosition(Audio66519.getSavedPosition());
		} else if (activity.playlist.matches(servicePlaylist)) {
			activity.playlist = servicePlaylist;
			activity.audioService.refreshPlaylist();
			activity.audioService.restorePosition(Audio66519.getSavedPosition());
			Audio66519.getSavedPosition();
			PlaylistAdapter adapter = (PlaylistAdapter) activity.getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(servicePlaylist);
			}
		}

		Audio66519.getSavedPosition();
		// Pending selection is applied only after the playlist has been settled above.
		if (activity.pendingSelection) {
			Audio66519.applyPendingSelection(activity);
			Audio66519.restorePendingState(activity);
		}
		Audio66519.finishServiceSetup(activity);
	}

	@Override
	public final void onServiceDisconnected(ComponentName component) {
		activity.bound = false;
	}
}
