/*
 * Reacts to the playlist manager's broadcasts about loading, expanding, saving and errors. On
 * LOADED or EXPANDED it adopts the manager's current playlist and reapplies the stored shuffle and
 * repeat modes. It then hands the list to the audio service, rebinds the list view and refreshes
 * both indicators. NOT_LOADED starts an expansion, and an expansion error only hides the spinner.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

public class Audio66501$PlaylistManagerReceiver extends BroadcastReceiver {
	
	final Audio66501 activity;
	
	public Audio66501$PlaylistManagerReceiver(Audio66501 audioListView) {
		activity = audioListView;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		if ("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
			boolean isCurrentPlaylist;
			// Computed before activity.playlist is replaced, so it compares the service's list
			// with the old one; a service with no playlist counts as holding the current list, and
			// no service counts as not.
			if (activity.audioService != null) {
				isCurrentPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist);
			} else {
				isCurrentPlaylist = false;
			}
			
			// The modes are read from preferences and applied to the new list, so the user's
			// stored choice overrides whatever the loaded list carried.
			RepeatMode rptMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio66501_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(rptMode);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				
				ListView lv = activity.getListView();
				activity.bindListAdapter(lv);

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				// Only the loaded branch saves here; an expansion asks the manager to save through
				// its intent extra instead.
				activity.savePlaylist();
				
				// audioService is non-null here, because isCurrentPlaylist is false whenever the
				// service was null.
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}

				activity.updateSeekBar();
				
				AudioService service = activity.audioService;
				if (service != null) {
					// A list loaded while this playlist is paused starts the time label blinking
					// again.
					if (activity.isPlayingThisPlaylist() && (service.getState() == PlaybackState.Paused)) {
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
					}
				}
			}
			
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
			activity.expandPlaylist();
		
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
			boolean isCurrentPlaylist;
			if (activity.audioService != null) {
				isCurrentPlaylist = activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist);
			} else {
				isCurrentPlaylist = false;
			}
			
			RepeatMode rptMode = activity.getRepeatMode();
			PlaylistMode mode = activity.getPlaylistMode();
			Playlist newPlaylist = Audio66501_PlaylistManager.getCurrentPlaylist();
			if (newPlaylist != null) {
				activity.playlist = newPlaylist;
				activity.playlist.setRepeatMode(rptMode);
				activity.playlist.setPlaylistMode(mode);
				activity.syncServicePlaylist(activity.playlist);
				
				ListView lv = activity.getListView();
				activity.bindListAdapter(lv);

				activity.updateShuffleIndicator(activity.getPlaylistMode());
				activity.updateRepeatIndicator(activity.getRepeatMode());
				
				if (isCurrentPlaylist) {
					activity.audioService.setPlaylist(activity.playlist);
					activity.audioService.syncPlaylist();
				}
			}
			
			// The spinner is hidden even when the manager returned no playlist.
			activity.hideProgress();
			
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
			// nothing to do
			
		} else if ("com.BelvaRix.AghaniMisrya2017.Audio66501.PlaylistManager.broadcast.ERROR".equals(action)) {
			String status = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
			if (status != null) {
				// valueOf throws on a status name that PlaylistStatus does not define.
				PlaylistStatus playlistStatus = PlaylistStatus.valueOf(status);
				switch (playlistStatus) {
					case ERROR_EXPANDING:
						// Use existing playlist
						activity.hideProgress();
						break;
					default:
						break;
				}
			}
		}
	}
	
}
