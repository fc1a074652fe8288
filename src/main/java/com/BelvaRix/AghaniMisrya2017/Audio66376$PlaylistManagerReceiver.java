/*
 * Reacts to the playlist manager's broadcasts for the audio list activity. On a loaded or expanded
 * playlist it takes the manager's current playlist, reapplies the stored repeat and shuffle modes,
 * hands it to the service and refreshes the list and indicators; only the loaded case also saves
 * the list and updates the seek bar. A failed load starts an expansion instead. An expansion
 * error, like a finished expansion, hides the refresh spinner that expandPlaylist showed.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66376$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio66376 activity;

	public Audio66376$PlaylistManagerReceiver(Audio66376 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Stays true only when a service is bound and holds no playlist or one equal to the
		// activity's previous playlist; the check runs before activity.playlist is replaced below.
		boolean shouldUpdate = true;
		String action = intent.getAction();
		if ("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Only hand the list to the service when it plays the same list
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				shouldUpdate = false;
			}
			// Modes come from the preferences, so the user's choices overwrite whatever modes the
			// loaded file carried.
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The manager publishes its result in a static field; a null result leaves the
			// activity's list and the service untouched.
			Playlist loadedList = Audio66376_PlaylistManager.getCurrentPlaylist();
			if (loadedList != null) {
				activity.playlist = loadedList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				// setServicePlaylist hands the list over when the service holds none, holds this
				// instance or an equal list, and copies the service's current index and state into
				// it.
				activity.setServicePlaylist(activity.playlist);
				// Update list and shuffle/repeat indicator
				activity.updateListContent(activity.getListView());
				activity.updateIndicators();
				// Save playlist
				activity.savePlaylist();
				// shouldUpdate true implies a bound service, so audioService is non-null here.
				if (shouldUpdate) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				// A paused service gets its blinking time back, since updateSeekBar does not start
				// the blink.
				if (activity.audioService != null && activity.isPlayingPlaylist()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.startTimeBlink();
				}
			}
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Playlist could not be loaded. Expand it.
			activity.expandPlaylist();
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Only hand the list to the service when it plays the same list
			if (activity.audioService == null
					|| activity.audioService.getPlaylist() != null
					&& !activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
				shouldUpdate = false;
			}
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedList = Audio66376_PlaylistManager.getCurrentPlaylist();
			// Same steps as the loaded case, without saving and without touching the seek bar.
			if (loadedList != null) {
				activity.playlist = loadedList;
				activity.playlist.setRepeatMode(repeatMode);
				activity.playlist.setPlaylistMode(playlistMode);
				activity.setServicePlaylist(activity.playlist);
				activity.updateListContent(activity.getListView());
				// Update indicators
				activity.updateIndicators();
				if (shouldUpdate) {
					activity.audioService
							.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			// Runs even when no list came back, so the spinner always ends with the expansion.
			activity.hideRefreshProgress();
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
			// Nothing to do for this
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66376.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString = intent
					.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
			if (statusString != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has a reaction.
				PlaylistStatus status = PlaylistStatus
						.valueOf(statusString);
				switch (status) {
				case ERROR_EXPANDING:
					activity.hideRefreshProgress();
				break;
				default:
				break;
				}
			}
		}
	}
}
