package com.BelvaRix.AghaniMisrya2017;

/**
 * Where a track comes from: one value per word of the AudioNNNNN_track_types arrays.
 * <ul>
 * <li>"asset": an audio file in the app's assets, under the playlist folder (folder + "/" + file);
 * <li>"remote": an audio file at a URL, played from the cache once AudioCacheService has it;
 * <li>"stream": a live stream at a URL, never cached, with stream metadata for the track info;
 * <li>"playlist": a playlist file (M3U lines) at a URL that makes the playlist
 *     expandable; the PlaylistManager EXPAND job replaces it with the tracks it lists.
 * </ul>
 */
enum PlaylistDataSource {
	ASSET("asset"), REMOTE("remote"), STREAM("stream"), PLAYLIST("playlist");

	private final String word;

	PlaylistDataSource(String word) {
		this.word = word;
	}

	/** The word used in the track types arrays and in the playlist file. */
	String getWord() {
		return word;
	}

	/** The source named by word; an unknown or missing word reads as an asset. */
	static PlaylistDataSource fromWord(String word) {
		for (PlaylistDataSource source : values()) {
			if (source.word.equalsIgnoreCase(word == null ? "" : word.trim())) {
				return source;
			}
		}
		return ASSET;
	}

	boolean isLiveStream() {
		return this == STREAM;
	}

	/** True for tracks played from the app itself, which need no network and no cache. */
	boolean isLocal() {
		return this == ASSET;
	}
}
