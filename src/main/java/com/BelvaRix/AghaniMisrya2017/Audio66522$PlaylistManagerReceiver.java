/*
 * Applies the playlist manager's broadcasts to the Audio66522 screen. After a load or an expansion
 * it takes the manager's current playlist, keeps the screen's stored shuffle and repeat modes,
 * hands the playlist to the playback service and rebinds the list. A failed load falls back to
 * expanding, and an expansion error hides the refresh progress.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Audio66522$PlaylistManagerReceiver extends BroadcastReceiver
{
    /**
     * Screen whose playlist, service and views are read and replaced here.
     */
    final Audio66522 activity;

    public Audio66522$PlaylistManagerReceiver(Audio66522 activity)
    {
        super();

        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
        {
            // Worked out before activity.playlist is replaced, so it compares the service's
            // playlist with the old one. It is true when the service has no playlist or is on that
            // same list.
            boolean targetingCurrentPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));

            // The modes come from the preferences, not from the loaded playlist, so a reload keeps
            // the modes last stored by setRepeatMode and setPlaylistMode.
            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            // The manager hands the result over through its static current playlist; null leaves
            // the screen unchanged.
            Playlist newPlaylist = Audio66522_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                // When the new list is the same playlist, this keeps the service on the track it
                // is playing; it runs before the list is redrawn.
                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                // Only the load path saves here, because the expansion request was started with
                // SAVE_AFTER_EXPANDING.
                activity.savePlaylist();

                // The service is pointed at the new object only when it was already on this
                // playlist or had none.
                if (targetingCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }

                activity.updateSeekBar();

                // A playlist that arrives while this screen's playback is paused restarts the
                // blinking that marks the pause.
                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getState() == PlaybackState.Paused)
                {
                    if (activity.playlistLoader != null)
                        activity.playlistLoader.startBlinking();
                }
            }
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
        {
            // There is no stored playlist to load, so the playlist is rebuilt from the resource
            // arrays by expansion.
            activity.expandPlaylist();
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
        {
            boolean targetingCurrentPlaylist = (activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameAs(activity.playlist)));

            RepeatMode repeatMode = activity.getRepeatMode();
            PlaylistMode playlistMode = activity.getPlaylistMode();

            Playlist newPlaylist = Audio66522_PlaylistManager.getCurrentPlaylist();
            if (newPlaylist != null)
            {
                activity.playlist = newPlaylist;
                activity.playlist.setRepeatMode(repeatMode);
                activity.playlist.setPlaylistMode(playlistMode);

                activity.syncServicePlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());
                activity.updateShuffleIndicator(activity.getPlaylistMode());
                activity.updateRepeatIndicator(activity.getRepeatMode());

                if (targetingCurrentPlaylist)
                {
                    activity.audioService.setPlaylist(activity.playlist);
                    activity.audioService.syncPlaylist();
                }
            }

            // Runs even when no playlist came back, so the refresh progress never stays up after
            // an expansion broadcast.
            activity.hideRefreshProgress();
        }
        else if ("com.BelvaRix.AghaniMisrya2017.Audio66522.PlaylistManager.broadcast.ERROR".equals(action))
        {
            String statusText = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.STATUS");
            if (statusText != null)
            {
                // valueOf throws on a name that matches no constant; only ERROR_EXPANDING has an
                // effect.
                PlaylistStatus status = PlaylistStatus.valueOf(statusText);
                switch (status)
                {
                    case ERROR_EXPANDING:
                    {
                        activity.hideRefreshProgress();
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }
}
