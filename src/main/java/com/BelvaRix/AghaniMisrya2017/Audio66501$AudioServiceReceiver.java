/*
 * Mirrors playback broadcasts from the audio service into the activity's controls, but only while
 * the service holds the same playlist as the activity. STATE_CHANGED sets the play and pause
 * buttons, the seek bar, the time label and the pause blinking, then redraws the list and starts a
 * new cache sync pass. POSITION_CHANGED moves the seek bar and time label, and
 * NOW_PLAYING_TEXT_CHANGED and ERROR set the title line. Every action reads and writes the
 * activity's package-private fields directly, so it runs against whatever views the activity has
 * cached at that moment.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.SeekBar;

public class Audio66501$AudioServiceReceiver extends BroadcastReceiver {
	
	final Audio66501 activity;
	
	public Audio66501$AudioServiceReceiver(Audio66501 audioListView) {
		activity = audioListView;
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		final Audio66501 activity = this.activity;

		String action = intent.getAction();
		
		// Broadcasts about any other playlist are dropped entirely, so a second list activity does
		// not show another list's progress.
		if (activity.isPlayingThisPlaylist()) {
			
			if ("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED".equals(action)) {
				String stateStr = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE");
				int playerType = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", 0);
				// Enum.valueOf throws when the STATE extra is missing or is not a PlaybackState
				// name, so senders must always include it.
				PlaybackState state = PlaybackState.valueOf(stateStr);
				switch (state) {
					
					// The title comes from the service, the pause button is shown, and the bar and
					// time are reset to 0:00 before playback starts.
					case Preparing:
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						break;
						
					case Playing:
						activity.updateSeekBar();
						activity.updatePlayPauseButtons(true);
						
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						break;

					case Paused:
						activity.updatePlayPauseButtons(false);
						if (activity.progressTimer != null) {
							activity.progressTimer.startBlinking();
						}
						
						break;
						
					case Stopped:
						// The cached bar is null after the activity's onStop, so it is looked up
						// again before it is reset.
						if (activity.seekBar == null) {
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						activity.setTimeCurrent("0:00");
						activity.updatePlayPauseButtons(false);
						
						if (activity.progressTimer != null && activity.currentTimeView != null) {
							activity.progressTimer.stopBlinking();
							activity.currentTimeView.setVisibility(View.VISIBLE);
						}
						
						// The title is cleared only when it does not already show the no_track
						// text.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							activity.setTrackTitle(""); // force reset
						}
						break;
						
					default:
				}

				// Update selection and position in the list
				ListAdapter adapter = activity.getListAdapter();
				if (adapter != null) {
					((BaseAdapter)adapter).notifyDataSetChanged();
				}
				// Runs after every state change, so the list highlight and the cache sync both
				// follow the current track.
				activity.syncCache();
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					int position = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(position);
					activity.setTimeCurrent(TimeFormatter.format(position));
				}
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT");
				// An empty text falls back to no_track; a non-empty text is blanked while the
				// service is stopped, unless the title already shows no_track.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null && activity.audioService.getState() == PlaybackState.Stopped 
							&& activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						text = "";
					}
				}
				activity.setTrackTitle(text);
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED".equals(action)) {
				// nothing
			} else if ("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR".equals(action)) {
				String errorMessage = intent.getStringExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE");
				if (errorMessage != null) {
					activity.setTrackTitle(errorMessage);
				}
			}
		}
		
	}
	
}
