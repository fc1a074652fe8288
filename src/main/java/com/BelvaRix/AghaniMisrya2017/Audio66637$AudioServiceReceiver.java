/*
 * Updates the audio activity passed to the constructor from the audio service's broadcasts, but
 * only while that service is playing the activity's own playlist. A state change sets the play and
 * pause buttons, the time blink, the seek bar and the status text to match the new state. It then
 * redraws the list rows and restarts the cache sync pass. Position, now playing text and error
 * broadcasts each update one part of the display.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

/**
 * Handles audio notification service messages.
 */
public class Audio66637$AudioServiceReceiver extends BroadcastReceiver {
    final Audio66637 audio;

    public Audio66637$AudioServiceReceiver(Audio66637 audio) {
        this.audio = audio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        // Every broadcast is ignored while the service holds a different playlist or none, so
        // playback of another playlist leaves this screen unchanged.
        if (audio.isPlayingOurPlaylist()) {
            if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
                String stateStr = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
                intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);

                // A missing state extra makes valueOf throw NullPointerException, and an unknown
                // state name makes it throw IllegalArgumentException.
                PlaybackState state = PlaybackState.valueOf(stateStr);
                switch (state) {
                    // Preparing shows the pause button, stops the blink and resets the seek bar
                    // and time label to zero, with the service's now playing text as status.
                    case Preparing:
                        if (audio.audioService != null) {
                            audio.setStatusText(audio.audioService.getNowPlayingText());
                        }
                        audio.showPlayButtons(true);
                        audio.stopTimeBlink();
                        if (audio.seekBar != null) {
                            audio.seekBar.setProgress(0);
                        }
                        audio.setCurrentTime("0:00");
                        break;

                    // Stopped clears the status text unless it already shows the no-track string,
                    // which is kept as it is.
                    case Stopped:
                        audio.resetProgress();
                        audio.showPlayButtons(false);
                        audio.stopTimeBlink();

                        if (audio.statusText != null) {
                            String noTrackStr = audio.getString(R.string.no_track);
                            if (!audio.statusText.equals(noTrackStr)) {
                                audio.setStatusText("");
                            }
                        }
                        break;

                    // Playing rereads duration and position through updatePlaybackUi, which also
                    // schedules the one second position polling.
                    case Playing:
                        audio.updatePlaybackUi();
                        audio.showPlayButtons(true);
                        audio.stopTimeBlink();
                        break;

                    // Paused shows the play button and makes the current time label blink.
                    case Paused:
                        audio.showPlayButtons(false);
                        audio.startTimeBlink();
                        break;

                    default:
                        break;
                }

                // After any state, unlisted ones included, the rows are redrawn so the current
                // row's look follows the service, and a new cache sync pass starts.
                BaseAdapter adapter = (BaseAdapter) audio.getListAdapter();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                audio.syncCache();
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
                if (audio.seekBar != null) {
                    // The seek bar and time label move only while the seek bar field is set;
                    // onStop clears it and updatePlaybackUi sets it again.
                    int seekPosition = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
                    audio.seekBar.setProgress(seekPosition);
                    audio.setCurrentTime(TimeFormatter.format(seekPosition));
                }
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
                // Always show something.
                String newText = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
                // Empty text becomes the no-track string. Otherwise, with the service stopped and
                // the status showing anything but no-track, the status is cleared instead; for
                // example, a stop after a title was shown leaves an empty line rather than the new
                // text.
                if (newText == null || newText.length() == 0) {
                    newText = audio.getString(R.string.no_track);
                } else if (audio.audioService != null) {
                    PlaybackState state = audio.audioService.getState();
                    if (state == PlaybackState.Stopped) {
                        String noTrackStr = audio.getString(R.string.no_track);
                        if (audio.statusText != null && !audio.statusText.equals(noTrackStr)) {
                            newText = "";
                        }
                    }
                }
                audio.setStatusText(newText);
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
            } else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
                // A null message leaves the current status text in place.
                String errorMessage = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");

                // Replace the now playing text with the error message.
                if (errorMessage != null) {
                    audio.setStatusText(errorMessage);
                }
            }
        }
    }
}
