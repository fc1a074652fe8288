package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;
import android.content.res.Resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a Playlist. Activities build one from their resource arrays; a PlaylistManager builds
 * the expanded copy of the current one on its worker thread, where build() replaces every
 * "playlist" track by the tracks its M3U file lists and may be cancelled from another thread.
 */
final class PlaylistBuilder {
	private volatile TaskState state = TaskState.PENDING;
	private String id;
	private String name;
	private String description;
	private String owner;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private String playlistCipherKey;
	private String hashEncryptionKey;
	private String fileEncryptionKey;
	private String signature;
	private final List<AudioItem> tracks = new ArrayList<AudioItem>();

	PlaylistBuilder(Context context) {
	}

	PlaylistBuilder(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/** The name, which is also the id of a new playlist and the assets folder of its tracks. */
	PlaylistBuilder setName(String name) {
		this.name = name;
		return this;
	}

	PlaylistBuilder setDescription(String description) {
		this.description = description;
		return this;
	}

	PlaylistBuilder setOwner(String owner) {
		this.owner = owner;
		return this;
	}

	/** AUTOMATIC, the only mode the activities set, builds the tracks as given. */
	PlaylistBuilder setLoadMode(PlaylistLoadMode loadMode) {
		return this;
	}

	PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
		return this;
	}

	PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
		return this;
	}

	PlaylistBuilder setPlaylistCipherKey(String playlistCipherKey) {
		this.playlistCipherKey = playlistCipherKey;
		return this;
	}

	PlaylistBuilder setHashEncryptionKey(String hashEncryptionKey) {
		this.hashEncryptionKey = hashEncryptionKey;
		return this;
	}

	PlaylistBuilder setFileEncryptionKey(String fileEncryptionKey) {
		this.fileEncryptionKey = fileEncryptionKey;
		return this;
	}

	PlaylistBuilder setSignature(String signature) {
		this.signature = signature;
		return this;
	}

	/** Replaces the tracks by the given ones. */
	PlaylistBuilder setTracks(List<AudioItem> items) {
		tracks.clear();
		tracks.addAll(items);
		return this;
	}

	/** Appends one track per entry of the four parallel arrays. */
	PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] trackTypes) {
		for (int i = 0; i < files.length; i++) {
			tracks.add(new AudioItem(files[i], i < titles.length ? titles[i] : "",
					i < descriptions.length ? descriptions[i] : "", "", "", "", "",
					PlaylistDataSource.fromWord(i < trackTypes.length ? trackTypes[i] : null)));
		}
		return this;
	}

	/** Appends the tracks of the four parallel string arrays AudioNNNNN_track_{files,titles,descriptions,types}. */
	PlaylistBuilder setResources(Context context, int filesResId, int titlesResId, int descriptionsResId, int typesResId) {
		Resources res = context.getResources();
		return addTracks(res.getStringArray(filesResId), res.getStringArray(titlesResId),
				res.getStringArray(descriptionsResId), res.getStringArray(typesResId));
	}

	/**
	 * Builds the playlist, first expanding its "playlist" tracks.
	 * @return the playlist, or null when cancelled or when a playlist file could not be read
	 */
	Playlist build() {
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.RUNNING;
		List<AudioItem> built = new ArrayList<AudioItem>();
		for (AudioItem item : tracks) {
			if (state == TaskState.CANCELLED) {
				return null;
			}
			if (item.getSource() != PlaylistDataSource.PLAYLIST) {
				built.add(item);
			} else {
				try {
					readPlaylistFile(item.getUri(), built);
				} catch (IOException e) {
					e.printStackTrace();
					state = TaskState.FAILED;
					return null;
				}
			}
		}
		if (state == TaskState.CANCELLED) {
			return null;
		}
		state = TaskState.FINISHED;
		return new Playlist(id != null ? id : name, name, description, owner, built, playlistMode, repeatMode,
				playlistCipherKey, hashEncryptionKey, fileEncryptionKey, signature);
	}

	/**
	 * Adds the tracks of an M3U file: each line not starting with "#" is a URL, titled by the
	 * "#EXTINF:seconds,title" line before it; a length of -1 marks a live stream.
	 */
	private void readPlaylistFile(String url, List<AudioItem> out) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));
			String title = "";
			boolean live = false;
			String line;
			while ((line = reader.readLine()) != null && state != TaskState.CANCELLED) {
				line = line.trim();
				if (line.startsWith("#EXTINF:")) {
					int comma = line.indexOf(',');
					live = line.substring(8, comma < 0 ? line.length() : comma).trim().startsWith("-1");
					title = comma < 0 ? "" : line.substring(comma + 1).trim();
				} else if (line.length() > 0 && !line.startsWith("#")) {
					out.add(new AudioItem(line, title, "", "", "", "", "",
							live ? PlaylistDataSource.STREAM : PlaylistDataSource.REMOTE));
					title = "";
					live = false;
				}
			}
			reader.close();
		} finally {
			connection.disconnect();
		}
	}

	void cancel() {
		state = TaskState.CANCELLED;
	}

	boolean isCancelled() {
		return state == TaskState.CANCELLED;
	}

	boolean isPending() {
		return state == TaskState.PENDING;
	}

	boolean isRunning() {
		return state == TaskState.RUNNING;
	}
}
