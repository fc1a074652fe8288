/*
 * Turns the audio service's broadcasts into updates of the Audio66582 player screen. State changes
 * drive the play and pause buttons, the seek bar, the time blink and the track title. Position
 * broadcasts move the seek bar, and text and error broadcasts set the title. Audio66582.onStart
 * creates it with the activity and registers it for five actions, and onStop unregisters it. A
 * broadcast is dropped unless the activity's playlist is the one the service holds, so playback of
 * another playlist never repaints this screen.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66582$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * Activity whose views and service reference every branch reads and updates; fixed at
     * construction.
     */
    final Audio66582 activity;

    public Audio66582$AudioServiceReceiver(Audio66582 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean playingActive = activity.isPlayingPlaylist();

        if (playingActive)
        {
            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action))
            {
                String stateName = intent
                    .getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                int playerType = intent
                    .getIntExtra(
                        "com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE",
                        0);
                // valueOf needs the extra to be the exact name of a PlaybackState constant; a
                // missing extra or an unknown name throws out of onReceive.
                PlaybackState state = PlaybackState
                    .valueOf(stateName);

                switch (state)
                {
                // A new track is starting: show its text from the service, show the pause button,
                // and put progress back at zero and 0:00.
                case Preparing:
                {
                    if (activity.audioService != null)
                    {
                        activity.setTrackTitle(activity.audioService.getNowPlayingText());
                    }

                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();

                    if (activity.seekBar != null)
                    {
                        activity.seekBar.setProgress(0);
                    }

                    activity.setCurrentTime("0:00");
                    break;
                }
                case Stopped:
                {
                    activity.resetSeekBar();
                    activity.updatePlayPauseButtons(false);
                    activity.stopTimeBlink();

                    // The title is blanked only when it shows something other than the no_track
                    // text, so that placeholder survives a stop.
                    if (activity.statusText != null &&
                        !activity.statusText
                            .equals(activity.getString(R.string.no_track)))
                    {
                        activity.setTrackTitle("");
                    }
                    break;
                }
                case Playing:
                {
                    // updateSeekBar reads duration and position from the service and, while it
                    // plays, schedules the next progress update.
                    Audio66582.isSeekBarTracked();
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    activity.stopTimeBlink();
                    break;
                }
                case Paused:
                    // Paused shows the play button and starts blinking the current-time label.
                    activity.updatePlayPauseButtons(false);
                    activity.startTimeBlink();
                    break;
                default:
                    break;
                }

                // Whatever state arrived, the list rows are redrawn and a fresh cache sync pass is
                // started.
                BaseAdapter adapter =
                    (BaseAdapter) activity.getListAdapter();

                if (adapter != null)
                {
                    adapter.notifyDataSetChanged();
                }

                activity.syncCache();
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates need the seek bar, which updateSeekBar and resetSeekBar look
                // up; while it is null the time label is left alone too.
                if (activity.seekBar != null)
                {
                    // The position is in the same unit as the seek bar's max, which updateSeekBar
                    // takes from getDuration; TimeFormatter turns it into the label text.
                    int position =
                        intent
                            .getIntExtra(
                                "com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION",
                                0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTime(TimeFormatter.format(position));
                }
                else
                {
                    Audio66582.isPositionTracked();
                }
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
                .equals(action))
            {
                Audio66582.isNowPlayingTracked();
                String title = intent
                    .getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");

                // Empty text falls back to the no_track string; a stopped service with a real
                // title on screen blanks it instead, matching the Stopped branch above.
                if (title == null || title.length() == 0)
                {
                    title = activity.getString(R.string.no_track);
                }
                else if (activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null &&
                    !activity.statusText
                        .equals(activity.getString(R.string.no_track)))
                {
                    title = "";
                }

                activity.setTrackTitle(title);
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action))
            {

            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action))
            {
                String error = intent
                    .getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");

                // Only a non-null message replaces the title; a missing extra leaves the screen as
                // it is.
                if (error != null)
                {
                    activity.setTrackTitle(error);
                }
            }
        }
    }
}
