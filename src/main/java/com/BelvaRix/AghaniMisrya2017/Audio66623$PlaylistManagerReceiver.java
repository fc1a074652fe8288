/*
 * Applies the playlist manager's results to the Audio66623 it was built with. A loaded or expanded
 * playlist is taken from Audio66623_PlaylistManager.getCurrentPlaylist, given the activity's
 * current repeat and playlist modes, handed to the audio service through syncServicePlaylist, and
 * shown in the list. A not-loaded result starts an expansion instead, and an expansion error hides
 * the refresh spinner. The activity registers it in onStart and unregisters it in onStop.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66623$PlaylistManagerReceiver
extends BroadcastReceiver {
	final Audio66623 activity;

	public Audio66623$PlaylistManagerReceiver(Audio66623 aActivity) {
		activity = aActivity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Whether the service should be handed the new playlist.
		boolean updateService = true;
		String action = intent.getAction();

		if ("com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_LOADED"
				.equals(action)) {
			// Decided against the old activity.playlist before it is replaced: the service is
			// handed the new playlist only when it is bound and either has no playlist or holds
			// one isSameAs the current one; a null service clears the flag, which keeps the
			// setPlaylist call below from running without a service.
			if (activity.audioService == null ||
					(activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				updateService = false;
			}

			// Modes are read before the switch and copied onto the new playlist, so a reload keeps
			// the user's shuffle and repeat choices.
			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

			// A null result changes nothing and leaves the old playlist in place.
			Playlist p = Audio66623_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlaylistMode(oldPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();

				// The loaded playlist is written back through the manager; savePlaylist publishes
				// it with setCurrentPlaylist before starting the save.
				activity.savePlaylist();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
				activity.updateSeekBar();
				// Resumes the blinking elapsed time when the reloaded playlist is the one the
				// service has paused.
				if ((activity.audioService != null) &&
						activity.isPlayingPlaylist() &&
						(activity.audioService.getState() ==
							PlaybackState.Paused)) {
					activity.startProgressBlink();
				}
			}
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
				.equals(action)) {
			// Build the playlist from the track resources instead.
			activity.expandPlaylist();
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
				.equals(action)) {
			// Same steps as the loaded case, but without savePlaylist, since expandPlaylist
			// already asked the manager to save after expanding, and without the seek bar and
			// blink updates.
			if (activity.audioService == null ||
					(activity.audioService.getPlaylist() != null &&
					!activity.audioService.getPlaylist().isSameAs(activity.playlist))) {
				updateService = false;
			}

			RepeatMode oldRepeatMode = activity.getRepeatMode();
			PlaylistMode oldPlaylistMode = activity.getPlaylistMode();

			Playlist p = Audio66623_PlaylistManager.getCurrentPlaylist();
			if (p != null) {
				activity.playlist = p;
				activity.playlist.setRepeatMode(oldRepeatMode);
				activity.playlist.setPlaylistMode(oldPlaylistMode);

				activity.syncServicePlaylist(activity.playlist);
				activity.updateListAdapter(activity.getListView());
				activity.updateModeIcons();

				if (updateService) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}

			// Runs even when getCurrentPlaylist returned null, so the spinner started by
			// expandPlaylist stops either way.
			activity.hideRefreshProgress();

		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.PLAYLIST_SAVED"
				.equals(action)) {
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66623.PlaylistManager.broadcast.ERROR"
				.equals(action)) {
			String statusString =
				intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
			// The status extra holds a PlaylistStatus name; a missing or unknown name is ignored,
			// and among the rest only ERROR_EXPANDING has an effect.
			PlaylistStatus saveStatus = null;
			if (statusString != null) {
				try {
					saveStatus = PlaylistStatus.valueOf(statusString);
				} catch (IllegalArgumentException e) {
					saveStatus = null;
				}
			}
			if (saveStatus != null) {
				switch (saveStatus) {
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
