/*
 * Turns the playback service's broadcasts into screen updates on the activity it was built with,
 * reading and writing that activity's package-level fields directly. A broadcast is dropped unless
 * activity.isPlayingPlaylist() holds, so a service busy with another playlist leaves this screen
 * alone. State changes drive the play/pause buttons, seek bar, time text and blinking, then redraw
 * the list rows and start a new cache refresh pass. Position, now-playing text and error
 * broadcasts update only the seek bar, time or title.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66515$AudioServiceReceiver extends BroadcastReceiver
{

    /**
     * The activity must be non-null, because onReceive dereferences it before it looks at the
     * action.
     */
    public Audio66515$AudioServiceReceiver(Audio66515 audio66515)
    {
        activity = audio66515;
    }

    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        boolean playingPlaylist = activity.isPlayingPlaylist();
        if(playingPlaylist)
        {
            if("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws NullPointerException when the STATE extra is
                // missing and IllegalArgumentException for a name that is not one of its
                // constants, so a state broadcast has to carry a valid constant name.
                switch(PlaybackState.valueOf(state))
                {
                // Preparing shows the pause button and a steady 0:00 while the new track loads;
                // the title is taken from the service when one is held.
                case Preparing:
                    if(activity.audioService != null)
                        activity.setTrackTitleText(activity.audioService.getNowPlayingText());
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressController != null && activity.timeCurrentView != null)
                    {
                        activity.progressController.stopBlinking();
                        // 0 is View.VISIBLE, so the current time stays on screen once blinking
                        // stops.
                        activity.timeCurrentView.setVisibility(0);
                    }
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    break;

                case Stopped:
                    // onStop clears the seekBar field, so Stopped looks the view up again before
                    // resetting it.
                    if(activity.seekBar == null)
                        activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
                    if(activity.seekBar != null)
                        activity.seekBar.setProgress(0);
                    activity.setCurrentTimeText("0:00");
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressController != null && activity.timeCurrentView != null)
                    {
                        activity.progressController.stopBlinking();
                        activity.timeCurrentView.setVisibility(0);
                    }
                    // The title is blanked only when it shows something other than the no-track
                    // text, so a no-track message stays on screen after stopping.
                    if(activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        activity.setTrackTitleText("");
                    break;

                case Playing:
                    // updateSeekBar reloads duration, position and total time from the service and
                    // schedules the periodic updater while the service plays.
                    activity.updateSeekBar();
                    activity.updatePlayPauseButtons(true);
                    if(activity.progressController != null && activity.timeCurrentView != null)
                    {
                        activity.progressController.stopBlinking();
                        activity.timeCurrentView.setVisibility(0);
                    }
                    break;

                // Paused leaves the current time as it is but makes it blink.
                case Paused:
                    activity.updatePlayPauseButtons(false);
                    if(activity.progressController != null)
                        activity.progressController.startBlinking();
                    break;

                default:
                    break;
                }
                // Whatever the new state, the rows are redrawn so they reflect it, and syncCache
                // cancels any running cache pass and starts a fresh one.
                BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
                if(adapter != null)
                    adapter.notifyDataSetChanged();
                activity.syncCache();
            } else
            if("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped until the seek bar has been found, for example
                // between onStop and the next updateSeekBar.
                if(activity.seekBar != null)
                {
                    int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(position);
                    activity.setCurrentTimeText(TimeFormatter.format(position));
                }
            } else
            if("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlayingText = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                String titleText;
                // Empty or missing text shows the no-track string. Otherwise the new text is used
                // unless the service is stopped and the title shows something other than no-track,
                // which blanks it: a stopped service with title "Song A" gives "", a playing
                // service gives the new text.
                if(nowPlayingText == null || nowPlayingText.length() == 0)
                    titleText = activity.getString(R.string.no_track);
                else
                if(activity.audioService == null || activity.audioService.getState() != PlaybackState.Stopped || activity.statusText == null || activity.statusText.equals(activity.getString(R.string.no_track)))
                    titleText = nowPlayingText;
                else
                    titleText = "";
                activity.setTrackTitleText(titleText);
            } else
            if(!"com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action) && "com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action))
            {
                String errorMessage = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                if(errorMessage != null)
                    activity.setTrackTitleText(errorMessage);
            }
        }
    }

    final Audio66515 activity;
}
