/*
 * Reacts to the playlist manager's broadcasts for the activity. A loaded or expanded playlist is
 * read from the manager's static current playlist, given the stored shuffle and repeat modes, made
 * the activity's list and handed to the audio service, and then the list and indicators are
 * redrawn. A failed load starts an expansion from resources, and the spinner is hidden after an
 * expansion or an expansion error. Only the loaded path asks for a save, since the expansion
 * request already carries SAVE_AFTER_EXPANDING.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66622$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio66622 activity;
	
	public Audio66622$PlaylistManagerReceiver(Audio66622 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			// Computed before activePlaylist is replaced. It is true when the service has no
			// playlist or holds the list this screen had until now, so playback follows the
			// reloaded copy.
			boolean playFromList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.activePlaylist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			// The list travels through the manager's static field, not the intent, so it is null
			// when the manager has none and nothing changes.
			Playlist loadedPlaylist = Audio66622_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.activePlaylist = loadedPlaylist;
				activity.activePlaylist.setRepeatMode(repeatMode);
				activity.activePlaylist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.activePlaylist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();
				// The reloaded list is written back through the manager's save action, which first
				// publishes activePlaylist as its current playlist.
				activity.requestPlaylistSave();
				if (playFromList) {
					AudioService audioService = activity.audioService;
					audioService.setPlaylist(activity.activePlaylist);
					audioService.syncPlaylist();
				}
				// The bar is refreshed, and if the service is paused on this list the time label
				// starts blinking again.
				activity.updateSeekBar();
				if (activity.audioService != null && activity.isPlayingFromList()
						&& activity.audioService.getState() == PlaybackState.Paused) {
					activity.pauseCurrentTime();
				}
			}
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			// No saved file was usable, so the list is rebuilt from the resource arrays and the
			// spinner starts.
			activity.requestPlaylistExpand();
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean playFromList = activity.audioService != null
					&& (activity.audioService.getPlaylist() == null
					|| activity.audioService.getPlaylist().isSameAs(activity.activePlaylist));
			RepeatMode repeatMode = activity.getRepeatMode();
			PlaylistMode playlistMode = activity.getPlaylistMode();
			Playlist loadedPlaylist = Audio66622_PlaylistManager.getCurrentPlaylist();
			if (loadedPlaylist != null) {
				activity.activePlaylist = loadedPlaylist;
				activity.activePlaylist.setRepeatMode(repeatMode);
				activity.activePlaylist.setPlaylistMode(playlistMode);
				activity.syncServicePlaylist(activity.activePlaylist);
				activity.updateList(activity.getListView());
				activity.updateIndicators();

				if (playFromList) {
					AudioService audioService = activity.audioService;
					audioService.setPlaylist(activity.activePlaylist);
					audioService.syncPlaylist();
				}
			}
			// The spinner is hidden whether or not a playlist came back.
			activity.hideRefreshing();
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66622.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws for an unknown status name; only ERROR_EXPANDING has an effect,
				// which is to stop the spinner.
				PlaylistStatus statusValue = PlaylistStatus.valueOf(status);
				switch (statusValue) {
				case ERROR_EXPANDING:
					activity.hideRefreshing();
					break;
				default:
					break;
				}
			}
		}
	}
	
}
