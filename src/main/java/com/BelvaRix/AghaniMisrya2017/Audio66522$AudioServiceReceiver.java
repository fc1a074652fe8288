/*
 * Turns playback-service broadcasts into updates on the Audio66522 screen it was built with. Every
 * action is ignored unless the screen's playlist is the one the service is playing. A state change
 * sets the title, the play/pause buttons, the seek bar, the time text and the blinking, then
 * redraws the list and starts a cache sync. Position, now-playing text and error broadcasts each
 * update one piece of the display.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

public class Audio66522$AudioServiceReceiver extends BroadcastReceiver
{
    /**
     * The screen whose fields and views this receiver reads and writes directly; the screen
     * registers it in onStart and unregisters it in onStop.
     */
    final Audio66522 activity;

    public Audio66522$AudioServiceReceiver(Audio66522 activity)
    {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        // Checked once up front, so broadcasts about some other playlist never touch this screen's
        // controls.
        boolean playingPlaylist = activity.isPlayingPlaylist();
        if (playingPlaylist)
        {
            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action))
            {
                String state = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                // valueOf throws if the STATE extra is missing or names no constant, so senders
                // must put a PlaybackState name there.
                PlaybackState playbackState = PlaybackState.valueOf(state);
                switch (playbackState)
                {
                    // A new track is starting: show the service's title and the pause button,
                    // reset the position to zero and stop any paused-state blinking.
                    case Preparing:
                    {
                        if (activity.audioService != null)
                            activity.setTrackTitle(activity.audioService.getNowPlayingText());
                        activity.updatePlayPauseButtons(true);
                        if (activity.playlistLoader != null && activity.currentTimeView != null)
                        {
                            activity.playlistLoader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        break;
                    }
                    case Playing:
                    {
                        Audio66522 myActivity = activity;
                        // updateSeekBar picks up the new duration and, while the service is
                        // playing, schedules the one-second progress tick.
                        myActivity.updateSeekBar();

                        activity.updatePlayPauseButtons(true);
                        if (activity.playlistLoader != null && activity.currentTimeView != null)
                        {
                            activity.playlistLoader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }
                        break;
                    }
                    // Only the buttons and the blinking change here; the seek bar keeps its last
                    // position.
                    case Paused:
                    {
                        activity.updatePlayPauseButtons(false);
                        if (activity.playlistLoader != null)
                            activity.playlistLoader.startBlinking();
                        break;
                    }
                    case Stopped:
                    {
                        // onStop may have cleared the seek bar field, so it is looked up again
                        // before the position is reset.
                        if (activity.seekBar == null)
                            activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                        if (activity.seekBar != null)
                            activity.seekBar.setProgress(0);
                        activity.setCurrentTime("0:00");
                        activity.updatePlayPauseButtons(false);
                        if (activity.playlistLoader != null && activity.currentTimeView != null)
                        {
                            activity.playlistLoader.stopBlinking();
                            activity.currentTimeView.setVisibility(View.VISIBLE);
                        }

                        // After a stop the title is blanked, unless it already reads the no-track
                        // text, which is left in place.
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                            activity.setTrackTitle("");
                        break;
                    }
                    default:
                        break;
                }
                // Redraws the rows so the highlighted track and its state follow the service.
                BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
                if (adapter != null)
                    adapter.notifyDataSetChanged();

                // Each state change restarts the cache sync pass and cancels any pass still
                // running.
                activity.syncCache();
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action))
            {
                // Position updates are dropped while the seek bar field is null, for example
                // between onStop and the next updateSeekBar.
                if (activity.seekBar != null)
                {
                    // The same value drives both the bar and the elapsed-time text; 0 is used when
                    // the extra is missing.
                    int progress = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    activity.seekBar.setProgress(progress);
                    String timeText = TimeFormatter.format(progress);
                    activity.setCurrentTime(timeText);
                }
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
            {
                String nowPlaying = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                // A missing or empty text becomes the no-track text. A real text is replaced by an
                // empty one when the service is stopped and the title is not already the no-track
                // text, which matches the Stopped branch above.
                if (nowPlaying == null || nowPlaying.length() == 0)
                    nowPlaying = activity.getString(R.string.no_track);
                else if (activity.audioService != null &&
                    activity.audioService.getState() == PlaybackState.Stopped &&
                    activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                    nowPlaying = "";
                activity.setTrackTitle(nowPlaying);
            }
            else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action))
            {
                // A missing message leaves the current title unchanged.
                String message = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                if (message != null)
                    activity.setTrackTitle(message);
            }
        }
    }
}
