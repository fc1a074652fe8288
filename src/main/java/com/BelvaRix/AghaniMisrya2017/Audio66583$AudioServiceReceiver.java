/*
 * Receives playback broadcasts from the audio service and copies them into the Audio66583
 * controls. A broadcast is acted on only while the activity's playlist is the one the service is
 * playing. A state change sets the play/pause buttons, whether the elapsed time blinks, the seek
 * bar and the list rows, and then restarts the cache refresh pass. Position, now-playing text and
 * error broadcasts each update one view. The receiver keeps no state of its own beyond the
 * activity it writes into.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66583$AudioServiceReceiver extends BroadcastReceiver {
    final Audio66583 activity;

    public Audio66583$AudioServiceReceiver(Audio66583 audio66583) {
        super();
        this.activity = audio66583;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String string = intent.getAction();
        // This is the only gate. With no bound service, or with a service playing a different
        // playlist, none of the branches below run.
        if(this.activity.isPlayingThisPlaylist()) {
            if("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(string)) {
                String state = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
                // PlaybackState.valueOf throws IllegalArgumentException for an unknown name and
                // NullPointerException when the STATE extra is absent, so a sender must always
                // include a valid state name.
                switch(PlaybackState.valueOf(state)) {
                    case Preparing:
                        if(this.activity.audioService != null) {
                            this.activity.setTrackTitle(this.activity.audioService.getNowPlayingText());
                        }
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressUpdates();
                        if(this.activity.seekBar != null) {
                            this.activity.seekBar.setProgress(0);
                        }
                        this.activity.setCurrentTime("0:00");
                        break;
                    case Stopped:
                        this.activity.resetSeekBar();
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.startProgressUpdates();
                        // The title is blanked on stop only when it shows something other than the
                        // no-track text, so the no-track message stays visible.
                        if(this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                            this.activity.setTrackTitle("");
                        }
                        break;
                    case Playing:
                        this.activity.updateSeekBar();
                        this.activity.updatePlayPauseButtons(true);
                        this.activity.startProgressUpdates();
                        break;
                    case Paused:
                        this.activity.updatePlayPauseButtons(false);
                        this.activity.stopProgressUpdates();
                        break;
                    default:
                        break;
                }
                // The list is redrawn after any state change so that row indicators follow the new
                // state. The cast requires the list adapter to be a BaseAdapter.
                BaseAdapter baseAdapter = (BaseAdapter)this.activity.getListAdapter();
                if(baseAdapter != null) {
                    baseAdapter.notifyDataSetChanged();
                }
                // Each state change also starts a new cache refresh pass, which cancels any pass
                // still running.
                this.activity.syncCache();
            }
            else if("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(string)) {
                if(this.activity.seekBar != null) {
                    // The same value is used as seek bar progress and, once formatted, as the
                    // elapsed-time label. It must therefore be in the units of the service
                    // duration that updateSeekBar sets as the bar's max.
                    int i = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    this.activity.seekBar.setProgress(i);
                    this.activity.setCurrentTime(TimeFormatter.format(i));
                }
            }
            else if("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(string)) {
                string = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                // A null or empty text falls back to the no-track string. A non-empty text is
                // still replaced by an empty title when the service is stopped and the title is
                // not the no-track text, which matches the Stopped branch above.
                if(string != null && string.length() != 0) {
                    if(this.activity.audioService != null && this.activity.audioService.getState() == PlaybackState.Stopped && this.activity.statusText != null && !this.activity.statusText.equals(this.activity.getString(R.string.no_track))) {
                        string = "";
                    }
                }
                else {
                    string = this.activity.getString(R.string.no_track);
                }
                this.activity.setTrackTitle(string);
            }
            else if("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(string)) {
                // nothing to do
            }
            else if("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(string)) {
                string = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
                // A null message leaves the current title as it is.
                if(string != null) {
                    this.activity.setTrackTitle(string);
                }
            }
        }
    }
}
