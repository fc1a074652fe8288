/*
 * Turns playback broadcasts from the audio service into updates of the activity's controls,
 * reading and calling the activity's package-private fields and methods directly. Every action is
 * ignored unless isPlayingFromList says the service is playing the activity's list. A state change
 * sets the title, play/pause buttons, seek bar and time label for the new PlaybackState, then
 * redraws the list rows and starts a cache refresh. Position, now-playing text and error
 * broadcasts each update a single control.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66622$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio66622 activity;
	
	public Audio66622$AudioServiceReceiver(Audio66622 activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// Broadcasts about some other list must not touch this screen's controls, so the check
		// comes before the action is read.
		if (activity.isPlayingFromList()) {
			if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
				intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for a name that is not a PlaybackState
				// constant, and NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);
				switch (state) {
				// A new track is starting: the title comes from the service, the pause button
				// shows, blinking stops, and the bar and label start at zero.
				case Preparing:
					if (activity.audioService != null) {
						String title = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(title);
					}
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					break;
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.showCurrentTime();
					// The title is blanked only when it is not already showing the no_track text.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
					break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.showCurrentTime();
					break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.pauseCurrentTime();
					break;
				default:
					break;
				}
				// Rows are redrawn after every state change so each row can show the new state,
				// and a cache refresh pass follows.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				activity.syncCache();
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// The position extra drives both the bar and the label; a missing extra gives
					// 0 and "0:00".
					int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					String currentTime = TimeFormatter.format(position);
					activity.setCurrentTime(currentTime);
				}
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				String title = intent
						.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
				// Missing or empty text becomes no_track. Non-empty text is blanked instead when
				// the service is stopped and the title is not already no_track.
				if (title != null && title.length() != 0) {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped &&
							activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				} else {
					title = activity.getString(R.string.no_track);
				}
				activity.setTrackTitle(title);
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
				// An error message replaces the title; an error without a message changes nothing.
				String message = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
	
}
