/*
 * Turns playback service broadcasts into updates on the owning Audio66375. State changes set the
 * play/pause buttons, the progress display, the seek bar and the title. Position broadcasts move
 * the seek bar and current time, and text and error broadcasts set the track title. A broadcast is
 * acted on only while isPlayingPlaylist reports that the service plays the activity's playlist;
 * otherwise this screen is left unchanged. After each state change the list is redrawn and a new
 * cache sync pass starts.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66375$AudioServiceReceiver extends BroadcastReceiver {

    /**
     * Set once by the constructor. Each handler reads and writes the activity's package-private
     * fields and static helpers through it.
     */
    final Audio66375 activity;

    public Audio66375$AudioServiceReceiver(Audio66375 activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (this.activity.isPlayingPlaylist()) {
            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
                String stateName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                // The extra must hold the exact name of a PlaybackState constant; valueOf throws
                // for a null or unknown string.
                switch(PlaybackState.valueOf(stateName)) {
                    // Preparing resets the seek bar and time to zero before any position arrives.
                    // It takes the title from the service only when one is bound.
                    case Preparing:
                        if (this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }

                        Audio66375.setPlayPauseState(this.activity, true);
                        Audio66375.showProgress(this.activity);
                        if (this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }

                        this.activity.setTimeCurrent("0:00");
                        break;
                    // Stopped shows the play button and zeroes the seek bar and time through
                    // resetSeekBar, which first looks the bar up again if onStop dropped it.
                    case Stopped:
                        Audio66375.resetSeekBar(this.activity);
                        Audio66375.setPlayPauseState(this.activity, false);
                        Audio66375.showProgress(this.activity);
                        // Clear any status text except the "no track" message.
                        if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    // Playing calls updateSeekBar, which reads duration and position from the
                    // service and posts the next progress update while playback runs.
                    case Playing:
                        this.activity.updateSeekBar();
                        Audio66375.setPlayPauseState(this.activity, true);
                        Audio66375.showProgress(this.activity);
                        break;
                    // Paused starts the progress controller's blinking through hideProgress, and
                    // the play button returns.
                    case Paused:
                        Audio66375.setPlayPauseState(this.activity, false);
                        Audio66375.hideProgress(this.activity);
                        break;
                    default:
                        break;
                }

                // The list is redrawn after any state broadcast, including states the switch
                // ignores.
                BaseAdapter adapter = (BaseAdapter)this.activity.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }

                // syncCache cancels any pass still running, so a burst of state changes leaves
                // only the latest pass working.
                this.activity.syncCache();
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (this.activity.seekBar != null) {
                    // A missing extra reads as 0. The value goes to the seek bar unchanged and
                    // through formatTime for the time label.
                    int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(position);
                    String currentTime = Audio66375.formatTime(position);
                    this.activity.setTimeCurrent(currentTime);
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                String nowPlayingText = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                // Example: an empty or missing extra becomes the no-track message at once, with no
                // stopped check. A non-empty extra is shown as given while the service is not
                // stopped.
                if (nowPlayingText == null || nowPlayingText.length() == 0) {
                    nowPlayingText = this.activity.getString(R.string.no_track);
                }
                // While stopped, only the "no track" message is kept.
                else if (this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped) {
                    if (this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        nowPlayingText = "";
                    }
                }

                this.activity.setTrackTitle(nowPlayingText);
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
                // A null message leaves the title as it was.
                String message = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                if (message != null) {
                    this.activity.setTrackTitle(message);
                }
            }
        }

    }
}
