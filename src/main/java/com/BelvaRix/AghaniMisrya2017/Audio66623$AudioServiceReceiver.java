/*
 * Turns the audio service's broadcasts into updates of the Audio66623 screen it was built with.
 * onReceive first checks that the activity's playlist is the one the service plays, then branches
 * on the action. Playback state changes drive the play/pause buttons, seek bar, elapsed time,
 * blinking and title, then redraw the list and start a cache sync. Position, now-playing text and
 * error broadcasts each update one view. Audio66623 registers it in onStart and unregisters it in
 * onStop, so it runs only while the activity is started.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66623$AudioServiceReceiver extends BroadcastReceiver {
    final Audio66623 activity;

    public Audio66623$AudioServiceReceiver(Audio66623 aActivity) {
        activity = aActivity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        String message = null;

        // Broadcasts are ignored unless the service is playing this activity's playlist;
        // isPlayingPlaylist is false when the service is unbound, the playlist is null, or the two
        // playlists differ.
        final boolean managingPlaylist = activity.isPlayingPlaylist();
        if (managingPlaylist) {
            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
                String state = intent.getStringExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.STATE");
                int playerOrdinal = intent.getIntExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);

                // The state extra carries a PlaybackState constant name; a missing or unknown name
                // leaves playbackState null.
                PlaybackState playbackState = null;
                if (state != null) {
                    try {
                        playbackState = PlaybackState.valueOf(state);
                    } catch (IllegalArgumentException e) {
                        playbackState = null;
                    }
                }
                // With no usable state the method returns here, so the list redraw and cache sync
                // after the switch are skipped too.
                if (playbackState == null) {
                    return;
                }
                switch (playbackState) {
                // Preparing shows the service's now-playing text, shows the pause button, stops
                // the pause blink and puts the position back at the start.
                case Preparing:
                    if (activity.audioService != null) {
                        message = activity.audioService.getNowPlayingText();
                        activity.setTrackTitle(message);
                    }
                    activity.updatePlayPauseButtons(true);
                    activity.stopProgressBlink();

                    // Show 0:00 for the new track's position.
                    if (activity.seekBar != null) {
                        activity.seekBar.setProgress(0);
                    }
                    activity.setCurrentTime("0:00");

                    break;
                // Stopped zeroes the seek bar and elapsed time, shows the play button and stops
                // the blink.
                case Stopped:
                    activity.resetSeekBar();

                    activity.updatePlayPauseButtons(false);

                    activity.stopProgressBlink();

                    // Clear the status unless it shows the "no track" text.
                    if ((activity.statusText != null) &&
                            (!activity.statusText.equals(activity.getString(R.string.no_track)))) {
                        activity.setTrackTitle("");
                    }
                    break;
                // Playing makes updateSeekBar reload duration and position and, while the service
                // reports playing, post the one-second ticker.
                case Playing:
                    activity.updateSeekBar();

                    activity.updatePlayPauseButtons(true);

                    activity.stopProgressBlink();
                    break;
                // Paused shows the play button and starts blinking the elapsed time, which stops
                // again on the next Preparing, Stopped or Playing state.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    activity.startProgressBlink();
                    break;
                default:
                    break;
                }

                // Every recognized state redraws the list rows against the new state.
                BaseAdapter adapter = (BaseAdapter)
                activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // syncCache cancels any CacheSyncTask still running and starts a new pass for the
                // new state.
                activity.syncCache();
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
                // seekBar is null before onStart's first lookup and after onStop, so position
                // updates arriving then are dropped.
                if (activity.seekBar != null) {
                    int seekPosition = intent.getIntExtra(
                        "com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(seekPosition);
                    activity.setCurrentTime(
                        TimeFormatter.format(seekPosition));
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(
                    action)) {
                String nowPlaying = intent.getStringExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");

                // An empty or missing text is shown as the no_track string.
                if ((nowPlaying == null) || (nowPlaying.length() == 0)) {
                    nowPlaying =
                        activity.getString(R.string.no_track);
                } else {
                    // When the service is stopped and the title shows anything other than the
                    // no_track string, the new text becomes an empty title; e.g. stopped with
                    // status "Song A" and new text "Song B" leaves the title blank.
                    if ((activity.audioService != null) &&
                            (activity.audioService.getState() ==
                                PlaybackState.Stopped)) {
                        if (activity.statusText != null &&
                                (!activity.statusText.equals(
                                    activity.getString(R.string.no_track)))) {
                            nowPlaying = "";
                        }
                    }
                }
                activity.setTrackTitle(nowPlaying);
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
                message = intent.getStringExtra(
                    "com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");

                // A null error message leaves the current title unchanged.
                if (message != null) {
                    activity.setTrackTitle(message);
                }
            }
        }
    }
}
