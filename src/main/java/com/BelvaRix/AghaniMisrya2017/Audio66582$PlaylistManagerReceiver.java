/*
 * Applies the playlist manager's results to the Audio66582 screen. A loaded or expanded playlist
 * replaces the activity's playlist, takes the user's saved repeat and shuffle modes, is handed to
 * the audio service and is redrawn in the list. A failed load falls back to expanding the playlist
 * from its resource arrays. The refresh spinner that expandPlaylist shows is hidden after an
 * expansion result or an expansion error. Audio66582.onStart registers it for five actions and
 * onStop unregisters it.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66582$PlaylistManagerReceiver extends BroadcastReceiver
{

    final Audio66582 activity;

    public Audio66582$PlaylistManagerReceiver(Audio66582 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_LOADED"
            .equals(action))
        {
            // True when the service has no playlist or is playing this one.
            boolean playingThis =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameAs(activity.playlist));
            // Modes are read from the saved preferences, so the new list adopts the user's current
            // choices rather than the ones it was stored with.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // The playlist comes through the manager's static current playlist, not through the
            // intent; a null there leaves the screen unchanged.
            Playlist newList = Audio66582_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                // playingThis was computed against the list this line replaces, so that check has
                // to stay above the assignment.
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                // Moves the service onto the new list, keeping its current track where
                // syncServicePlaylist can find it again.
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();
                // Writes the loaded list back through the manager's SAVE action.
                activity.savePlaylist();

                // When the service held no list or the old one, it is pointed at the new list
                // directly, even where syncServicePlaylist returned early.
                if (playingThis)
                {
                    activity.audioService
                        .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                Audio66582.isSeekBarTracked();
                activity.updateSeekBar();
                Audio66582.isPositionTracked();

                // A paused track on this list restarts the blinking time label, so the paused look
                // comes back after the reload.
                if (activity.audioService != null &&
                    activity.isPlayingPlaylist() &&
                    activity.audioService.getState() == PlaybackState.Paused)
                {
                    activity.startTimeBlink();
                }

                Audio66582.isListTracked();
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
            .equals(action))
        {
            // No saved list could be loaded, so the playlist is built again from the resource
            // arrays.
            activity.expandPlaylist();
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
            .equals(action))
        {
            // True when the service has no playlist or is playing this one.
            boolean playingThis =
                activity.audioService != null &&
                (activity.audioService.getPlaylist() == null ||
                    activity.audioService.getPlaylist().isSameAs(activity.playlist));
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode shuffleMode = activity.getPlaylistMode();
            // Same hand-over as for a loaded list, but without saving here.
            Playlist newList = Audio66582_PlaylistManager.getCurrentPlaylist();

            if (newList != null)
            {
                activity.playlist = newList;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(shuffleMode);
                activity.syncServicePlaylist(activity.playlist);
                activity.refreshList(activity.getListView());
                activity.updateModeIndicators();

                if (playingThis)
                {
                    activity.audioService
                        .setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                Audio66582.isListTracked();
            }

            // Hidden whether or not a playlist came back, ending the spinner that expandPlaylist
            // started.
            activity.hideRefreshProgress();
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.PLAYLIST_SAVED"
            .equals(action))
        {
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66582.PlaylistManager.broadcast.ERROR"
            .equals(action))
        {
            String status =
                intent
                    .getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");

            if (status != null)
            {
                // valueOf throws if the status is not a PlaylistStatus name; only an expansion
                // error needs handling here, to stop the spinner.
                switch (PlaylistStatus.valueOf(status))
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
}
