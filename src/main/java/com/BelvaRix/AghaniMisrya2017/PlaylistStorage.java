package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads and saves a playlist as a JSON file (e.g. "Audio66375_playlist.json") in the app's files
 * directory, with the time it was saved. A PlaylistManager may cancel it from another thread by
 * setting state to CANCELLED.
 */
final class PlaylistStorage {
	volatile TaskState state = TaskState.PENDING;
	/** When the playlist was saved, in milliseconds since the epoch. */
	long timestamp;
	private Playlist playlist;
	private JSONObject loaded;

	/** For loading. */
	PlaylistStorage() {
	}

	/** For saving the given playlist. */
	PlaylistStorage(Playlist playlist) {
		this.playlist = playlist;
	}

	/**
	 * Reads the file and its timestamp. Unreadable content leaves the storage failed.
	 * @throws java.io.FileNotFoundException when there is no such file
	 */
	void load(Context context, String fileName) throws IOException {
		if (state == TaskState.CANCELLED) {
			return;
		}
		state = TaskState.RUNNING;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		InputStream in = null;
		try {
			in = context.openFileInput(fileName);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1 && state != TaskState.CANCELLED) {
				bytes.write(buffer, 0, n);
			}
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} finally {
			if (in != null) {
				in.close();
			}
		}
		if (state == TaskState.CANCELLED) {
			return;
		}
		try {
			loaded = new JSONObject(bytes.toString("UTF-8"));
			timestamp = loaded.getLong("timestamp");
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
		}
	}

	/** The playlist read by load, or null when none was read. */
	Playlist getPlaylist(Context context) {
		if (loaded == null) {
			return null;
		}
		try {
			JSONArray array = loaded.getJSONArray("tracks");
			List<AudioItem> tracks = new ArrayList<AudioItem>();
			for (int i = 0; i < array.length(); i++) {
				JSONObject track = array.getJSONObject(i);
				tracks.add(new AudioItem(track.getString("uri"), track.optString("title"),
						track.optString("description"), track.optString("artist"), track.optString("album"),
						track.optString("year"), track.optString("genre"),
						PlaylistDataSource.fromWord(track.optString("type"))));
			}
			Playlist result = new Playlist(loaded.getString("id"), loaded.getString("name"),
					loaded.optString("description"), loaded.optString("owner"), tracks, null, null,
					loaded.optString("playlistCipherKey", null), loaded.optString("hashEncryptionKey", null),
					loaded.optString("fileEncryptionKey", null), loaded.optString("signature", null));
			result.setCurrentIndex(loaded.optInt("currentIndex", result.getCurrentIndex()));
			return result;
		} catch (JSONException e) {
			e.printStackTrace();
			state = TaskState.FAILED;
			return null;
		}
	}

	/** Writes the playlist with the current time. */
	void save(Context context, String fileName) throws IOException {
		state = TaskState.RUNNING;
		OutputStream out = null;
		try {
			timestamp = System.currentTimeMillis();
			JSONArray array = new JSONArray();
			for (AudioItem item : playlist.getTracks()) {
				array.put(new JSONObject().put("uri", item.getUri()).put("title", item.getTitle())
						.put("description", item.getDescription()).put("artist", item.getArtist())
						.put("album", item.getAlbum()).put("year", item.getYear()).put("genre", item.getGenre())
						.put("type", item.getSource().getWord()));
			}
			JSONObject json = new JSONObject().put("timestamp", timestamp).put("id", playlist.getId())
					.put("name", playlist.getName()).put("description", playlist.getDescription())
					.put("owner", playlist.getOwner()).put("currentIndex", playlist.getCurrentIndex())
					.put("playlistCipherKey", playlist.getPlaylistCipherKey())
					.put("hashEncryptionKey", playlist.getHashEncryptionKey())
					.put("fileEncryptionKey", playlist.getFileEncryptionKey())
					.put("signature", playlist.getSignature()).put("tracks", array);
			out = context.openFileOutput(fileName, Context.MODE_PRIVATE);
			out.write(json.toString().getBytes("UTF-8"));
			state = TaskState.FINISHED;
		} catch (JSONException e) {
			state = TaskState.FAILED;
			throw new IOException(e.toString());
		} catch (IOException e) {
			state = TaskState.FAILED;
			throw e;
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean hasFailed() {
		return state == TaskState.FAILED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
