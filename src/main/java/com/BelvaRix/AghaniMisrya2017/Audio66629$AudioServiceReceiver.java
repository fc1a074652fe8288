/*
 * Turns playback broadcasts from the audio service into updates of the player activity's seek bar,
 * play and pause buttons, blinking time display, track title and list rows. Every broadcast is
 * ignored unless the activity's playlist is the one the service is playing. The activity is passed
 * in at construction, and the activity registers this receiver in onStart and removes it in
 * onStop.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.BaseAdapter;

public class Audio66629$AudioServiceReceiver extends BroadcastReceiver {

	final Audio66629 activity;

	public Audio66629$AudioServiceReceiver(Audio66629 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		// isPlayingPlaylist is true only with a bound service whose playlist matches the
		// activity's, so the audioService uses below have a service to call and another list's
		// playback never moves this screen's controls.
		if (activity.isPlayingPlaylist()) {
			if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {

				String stateText = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
				int playerType = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
				// A missing state extra makes valueOf throw NullPointerException, and a name
				// outside PlaybackState makes it throw IllegalArgumentException, so the sender
				// must put a valid constant name in the extra.
				PlaybackState state = PlaybackState.valueOf(stateText);

				switch (state) {
				case Playing:
					activity.updateSeekBar();
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();
					break;

				case Paused:
					activity.updatePlayPauseButtons(false);
					// Paused is the only state that starts the blinking time display; Playing,
					// Preparing and Stopped all stop it.
					activity.startBlinking();
					break;

				case Preparing:
					if (activity.audioService != null) {
		    			activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					activity.stopBlinking();

					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
	    			activity.setCurrentTime("0:00");
					break;

				case Stopped:
					activity.resetSeekBar();
					activity.updatePlayPauseButtons(false);
					activity.stopBlinking();

					// After a stop the title is blanked, unless it already shows the no-track
					// text, which is left in place.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}

					break;
				}

				// Whatever the new state, the list redraws so its rows show it, and a fresh cache
				// sync pass is started.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) adapter.notifyDataSetChanged();
				activity.syncCache();

			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {

				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
	    			// The same position drives both the bar and the current-time text; with no
	    			// extra both fall back to 0.
	    			activity.setCurrentTime(TimeFormatter.format(position));
				}

			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {

				String title = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");

				// An absent or empty text shows the no-track string. A real text is blanked while
				// the service is stopped and the title is not the no-track string, which matches
				// the Stopped handling above.
				if (title == null || title.length() == 0) {
					title = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null
							&& activity.audioService.getState() == PlaybackState.Stopped
							&& activity.statusText != null
							&& !activity.statusText.equals(activity.getString(R.string.no_track))) {
						title = "";
					}
				}

				activity.setTrackTitle(title);

			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {

			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {

				String error = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");

				// An error replaces the title only when a message came with it.
				if (error != null)
					activity.setTrackTitle(error);
			}

		}
	}    
}
