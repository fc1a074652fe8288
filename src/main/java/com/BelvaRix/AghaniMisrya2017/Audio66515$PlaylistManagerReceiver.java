/*
 * Applies the playlist manager's broadcasts to the activity. A loaded or expanded playlist is read
 * from Audio66515_PlaylistManager's static current playlist. It gets the stored repeat and shuffle
 * modes, is synced to the service and shown in the list, and the loaded one is also saved. A
 * not-loaded broadcast starts an expansion, whose result arrives later as the expanded broadcast;
 * a finished or failed expansion hides the refresh spinner.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66515$PlaylistManagerReceiver extends BroadcastReceiver
{

    public Audio66515$PlaylistManagerReceiver(Audio66515 audio66515)
    {
        activity = audio66515;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Only hand the playlist to the service if it plays no other playlist.
            boolean applyToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // applyToService was decided against the old activity.playlist, before it is replaced
            // below. The modes come from shared preferences and fall back to the old playlist only
            // when no preferences are available.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist loadedPlaylist = Audio66515_PlaylistManager.getCurrentPlaylist();
            if(loadedPlaylist != null)
            {
                activity.playlist = loadedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                // syncServicePlaylist first carries the service's current track and state into the
                // new playlist; the adapter, icons and save then work from that result.
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                // Saving makes this playlist the manager's current one again and asks the manager
                // to write it to the playlist file.
                activity.savePlaylist();
                if(applyToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
                activity.updateSeekBar();
                // The list and seek bar were just rebuilt, so a paused service on this playlist
                // needs the time text blinking again.
                if(activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if(activity.progressController != null)
                        activity.progressController.startBlinking();
                }
            }
        } else
        if("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            activity.expandPlaylist();
        else
        if("com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            // Same steps as the loaded case except saving, since the expand request already asks
            // the manager to save afterwards.
            boolean applyToService = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();
            Playlist expandedPlaylist = Audio66515_PlaylistManager.getCurrentPlaylist();
            if(expandedPlaylist != null)
            {
                activity.playlist = expandedPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.setupListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());
                if(applyToService)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }
            activity.hideRefreshProgress();
        } else
        if(!"com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action) && "com.BelvaRix.AghaniMisrya2017.Audio66515.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String status = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
            if(status != null)
            {
                switch(PlaylistStatus.valueOf(status))
                {
                case ERROR_EXPANDING:
                    activity.hideRefreshProgress();
                    break;

                default:
                    break;
                }
            }
        }
    }

    final Audio66515 activity;
}
