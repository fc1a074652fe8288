/*
 * Turns the audio service's broadcasts into updates of the audio list activity's controls. The
 * activity creates it in onStart with itself as the target and registers it for five actions.
 * onReceive ignores every broadcast unless the service is playing the activity's own playlist.
 * State changes drive the play/pause buttons, seek bar, time blink and title, then redraw the list
 * rows and start a cache sync pass. Position, now-playing text and error broadcasts each update a
 * single view.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66376$AudioServiceReceiver extends BroadcastReceiver {

	final Audio66376 activity;

	public Audio66376$AudioServiceReceiver(Audio66376 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// isPlayingPlaylist needs a bound service whose playlist isSameAs the activity's, so
		// broadcasts about some other playlist never touch this screen.
		if (activity.isPlayingPlaylist()) {
			if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
				String state = intent
						.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
				@SuppressWarnings("unused")
				int playerType = intent.getIntExtra(
						"com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
				// valueOf throws IllegalArgumentException for an unknown state name and
				// NullPointerException when the STATE extra is missing.
				PlaybackState playbackState = PlaybackState
						.valueOf(state);
				switch (playbackState) {
				case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService
								.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeCurrent("0:00");
				break;
				// On stop the bar and time go back to zero and the play button shows again.
				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopTimeBlink();
					// The title is cleared only when it is not the no-track text, so that
					// placeholder stays visible after a stop.
					if (activity.statusText != null
							&& !activity.statusText.equals(activity
									.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
				break;
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopTimeBlink();
				break;
				case Paused:
					activity.updatePlayPauseButtons(false);
					activity.startTimeBlink();
				break;
				default:
				break;
				}
				// Rows are redrawn after every state change, whichever state arrived.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
				// Each state change starts a new cache sync pass; syncCache cancels a pass that is
				// still running.
				activity.syncCache();
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
				// Position updates are dropped while the seek bar field is null, which it is after
				// onStop until updateSeekBar or resetSeekBar looks it up again.
				if (activity.seekBar != null) {
					int seekPosition = intent.getIntExtra(
							"com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeCurrent(TimeFormatter
							.format(seekPosition));
				}
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED"
					.equals(action)) {
				// Use the given text
				String nowPlaying = intent
						.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
				if (nowPlaying == null || nowPlaying.length() == 0) {
					// Empty text: show that no track is selected
					nowPlaying = activity.getString(R.string.no_track);
				} else {
					// A non-empty text becomes an empty title while the service is stopped, unless
					// the current title is the no-track text.
					if (activity.audioService != null) {
						PlaybackState playbackState = activity.audioService
								.getState();
						if (playbackState == PlaybackState.Stopped) {
							if (activity.statusText != null
									&& !activity.statusText
											.equals(activity
													.getString(R.string.no_track))) {
								// Clear the title while stopped
								nowPlaying = "";
							}
						}
					}
				}
				activity.setTrackTitle(nowPlaying);
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED"
					.equals(action)) {
				// Nothing to do for this
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
				String errorMessage = intent
						.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
				// An error broadcast without a message leaves the title unchanged.
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
	}
}
