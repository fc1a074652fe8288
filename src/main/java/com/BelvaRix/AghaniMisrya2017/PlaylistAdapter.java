/*
 * Adapts a Playlist to a list view with one row per track, reusing recycled rows. setPlaylist
 * swaps in another playlist and redraws the list. Each row reads the playlist's cursor and player
 * state when it is bound, so the marks change only when the list redraws.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * List rows of a playlist. The row layout (audio_list_row_audioNNNNN) holds @android:id/text1
 * (title, or the uri when untitled), @android:id/text2 (description, hidden when empty) and
 * @android:id/icon (play or pause mark on the current track while playing or paused).
 */
final class PlaylistAdapter extends BaseAdapter {
	private final Activity activity;
	private final int rowLayout;
	private Playlist playlist;

	PlaylistAdapter(Activity activity, Playlist playlist, int rowLayout) {
		this.activity = activity;
		this.playlist = playlist;
		this.rowLayout = rowLayout;
	}

	void setPlaylist(Playlist playlist) {
		this.playlist = playlist;
		notifyDataSetChanged();
	}

	public int getCount() {
		// A null playlist shows an empty list.
		return playlist == null ? 0 : playlist.size();
	}

	public Object getItem(int position) {
		return playlist == null ? null : playlist.getItem(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row keeps its old values, so each field below is set or hidden again.
		View row = convertView != null ? convertView : activity.getLayoutInflater().inflate(rowLayout, parent, false);
		AudioItem item = (AudioItem) getItem(position);
		if (item != null) {
			TextView title = (TextView) row.findViewById(android.R.id.text1);
			if (title != null) {
				title.setText(item.getTitle().length() > 0 ? item.getTitle() : item.getUri());
			}
			TextView description = (TextView) row.findViewById(android.R.id.text2);
			if (description != null) {
				description.setText(item.getDescription());
				description.setVisibility(item.getDescription().length() > 0 ? View.VISIBLE : View.GONE);
			}
			ImageView icon = (ImageView) row.findViewById(android.R.id.icon);
			if (icon != null) {
				PlaybackState state = playlist.getPlayerState();
				// Only the current row shows the mark, and only while Playing or Paused. Other
				// rows, and Preparing or Stopped, get INVISIBLE, which keeps the icon's space so
				// the row text does not shift.
				if (playlist.isCurrentIndex(position) && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
					icon.setImageResource(state == PlaybackState.Playing ? android.R.drawable.ic_media_play : android.R.drawable.ic_media_pause);
					icon.setVisibility(View.VISIBLE);
				} else {
					icon.setVisibility(View.INVISIBLE);
				}
			}
		}
		return row;
	}
}
