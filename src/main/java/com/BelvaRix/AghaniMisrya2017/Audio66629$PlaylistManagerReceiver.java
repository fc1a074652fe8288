/*
 * Reacts to the playlist manager's load, expand and error broadcasts for the player activity. On a
 * load or an expansion it takes the manager's current playlist, applies the saved shuffle and
 * repeat modes to it, rebinds the list and icons, and hands it to the audio service when the flag
 * computed first is set. A failed load starts an expansion, and the refresh progress is hidden
 * when an expansion ends, with or without a playlist, or fails.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66629$PlaylistManagerReceiver extends BroadcastReceiver {

	final Audio66629 activity;
	
	public Audio66629$PlaylistManagerReceiver(Audio66629 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		if ("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {

			// The flag becomes true only when the service is bound at this point and holds either
			// no playlist or one matching the activity's current list, so the setPlaylist call
			// below has a service to call.
			boolean playlistChanged = false;

			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
					playlistChanged = true;
				}
			}

			// The modes come from preferences and are pushed onto the freshly loaded playlist, so
			// it follows the user's current shuffle and repeat choices instead of whatever was
			// saved with it.
			PlaylistMode mode = activity.getPlaylistMode();
			RepeatMode repeat = activity.getRepeatMode();

			Playlist playlist = Audio66629_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncPlaylist(activity.playlist);
				activity.restoreListPosition(activity.getListView());
				
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());
				// A loaded playlist is written back through the manager. The expanded branch below
				// has no such call; expansions started by expandPlaylist already ask the manager
				// to save afterwards.
				activity.savePlaylistToFile();

				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.updateSeekBar();

				// A service that is paused on this playlist gets the blinking time display back
				// after the reload.
				if (activity.audioService != null && activity.isPlayingPlaylist()) {
					if (activity.audioService.getState() == PlaybackState.Paused)
						activity.startBlinking();
				}
			}

		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {

			// With no saved playlist to load, an expansion from the resource arrays is requested
			// instead.
			activity.expandPlaylist();

		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {

			boolean playlistChanged = false;

			if (activity.audioService != null) {
				if (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)) {
					playlistChanged = true;
				}
			}

			PlaylistMode mode = activity.getPlaylistMode();
			RepeatMode repeat = activity.getRepeatMode();

			Playlist playlist = Audio66629_PlaylistManager.getCurrentPlaylist();
			if (playlist != null) {
				activity.playlist = playlist;
				activity.playlist.setRepeatMode(repeat);
				activity.playlist.setPlaylistMode(mode);
				activity.syncPlaylist(activity.playlist);
				activity.restoreListPosition(activity.getListView());
				
				activity.updateShuffleIcon(activity.getPlaylistMode());
				activity.updateRepeatIcon(activity.getRepeatMode());

				if (playlistChanged) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}	
			}

			// Runs even when the manager returned no playlist, so the spinner never stays up after
			// an expansion ends.
			activity.hideExpandingProgress();

		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {

			;

		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66629.PlaylistManager.broadcast.ERROR".equals(action)) {

			String status = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");

			if (status != null) {
				// A status name outside PlaylistStatus makes valueOf throw; of the known statuses
				// only ERROR_EXPANDING has an effect.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);

				switch (playlistStatus) {

				case ERROR_EXPANDING:
					activity.hideExpandingProgress();
					break;

				default:
					break;
				}
			}
		}
	}
}
