package com.BelvaRix.AghaniMisrya2017;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The tracks of one section with the play cursor, the modes and the playback state that the list
 * rows show. Built by PlaylistBuilder or read by PlaylistStorage. Indexes are list positions; the
 * play order (sequential or shuffled) only decides where next and previous go. The service reads
 * it from other threads, hence the synchronized members.
 */
final class Playlist {
	private final String id;
	private final String name;
	private final String description;
	private final String owner;
	private final List<AudioItem> tracks;
	/** Play order for SHUFFLE: a permutation of the list positions. */
	private final int[] order;
	private int currentIndex;
	private PlaylistMode playlistMode;
	private RepeatMode repeatMode;
	private PlaybackState playerState = PlaybackState.Stopped;
	// Carried as given from one playlist to the next; nothing here reads them.
	private final String playlistCipherKey;
	private final String hashEncryptionKey;
	private final String fileEncryptionKey;
	private final String signature;

	Playlist(String id, String name, String description, String owner, List<AudioItem> tracks,
			PlaylistMode playlistMode, RepeatMode repeatMode, String playlistCipherKey,
			String hashEncryptionKey, String fileEncryptionKey, String signature) {
		this.id = id;
		this.name = name;
		this.description = description;
		this.owner = owner;
		this.tracks = new ArrayList<AudioItem>(tracks);
		this.order = new int[this.tracks.size()];
		for (int i = 0; i < order.length; i++) {
			order[i] = i;
		}
		this.currentIndex = this.tracks.isEmpty() ? -1 : 0;
		this.playlistMode = playlistMode == null ? PlaylistMode.SEQUENTIAL : playlistMode;
		this.repeatMode = repeatMode == null ? RepeatMode.OFF : repeatMode;
		this.playlistCipherKey = playlistCipherKey;
		this.hashEncryptionKey = hashEncryptionKey;
		this.fileEncryptionKey = fileEncryptionKey;
		this.signature = signature;
	}

	/**
	 * True when the track types name a "playlist" entry (see PlaylistDataSource) with a file, so
	 * the section loads its saved playlist and the PlaylistManager expands it.
	 */
	static boolean isExpandable(Context context, int typesResId, int filesResId) {
		String[] types = context.getResources().getStringArray(typesResId);
		String[] files = context.getResources().getStringArray(filesResId);
		for (int i = 0; i < types.length && i < files.length; i++) {
			if (PlaylistDataSource.fromWord(types[i]) == PlaylistDataSource.PLAYLIST && files[i].length() > 0) {
				return true;
			}
		}
		return false;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	/** The assets folder of the asset tracks: the playlist name, e.g. "Audio66375/playlist_1". */
	String getFolder() {
		return name;
	}

	String getDescription() {
		return description;
	}

	/** Class name of the activity the playlist belongs to. */
	String getOwner() {
		return owner;
	}

	String getPlaylistCipherKey() {
		return playlistCipherKey;
	}

	String getHashEncryptionKey() {
		return hashEncryptionKey;
	}

	String getFileEncryptionKey() {
		return fileEncryptionKey;
	}

	String getSignature() {
		return signature;
	}

	synchronized List<AudioItem> getTracks() {
		return new ArrayList<AudioItem>(tracks);
	}

	synchronized int size() {
		return tracks.size();
	}

	synchronized boolean isValidIndex(int index) {
		return index >= 0 && index < tracks.size();
	}

	/** The item at index, or null for an invalid index. */
	synchronized AudioItem getItem(int index) {
		return isValidIndex(index) ? tracks.get(index) : null;
	}

	synchronized String getItemUri(int index) {
		return isValidIndex(index) ? tracks.get(index).getUri() : null;
	}

	synchronized int getCurrentIndex() {
		return currentIndex;
	}

	/** Moves the cursor to a valid index, or to -1 (no track). */
	synchronized void setCurrentIndex(int index) {
		currentIndex = isValidIndex(index) ? index : -1;
	}

	synchronized boolean isCurrentIndex(int index) {
		return index != -1 && index == currentIndex;
	}

	synchronized AudioItem getCurrentItem() {
		return getItem(currentIndex);
	}

	/** Position of the first track that is the same as item, or -1. */
	synchronized int indexOf(AudioItem item) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).isSameAs(item)) {
				return i;
			}
		}
		return -1;
	}

	synchronized int indexOfUri(String uri) {
		for (int i = 0; i < tracks.size(); i++) {
			if (tracks.get(i).getUri().equals(uri)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Moves to the next track in play order. A finished track (COMPLETED) is kept under
	 * ONE_TRACK; the end of the list wraps under ALL_TRACKS and otherwise stays put.
	 * @return false when there is no next track
	 */
	synchronized boolean next(AdvanceReason reason) {
		if (tracks.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = playOrder(0);
			return true;
		}
		if (repeatMode == RepeatMode.ONE_TRACK && reason != AdvanceReason.MANUAL) {
			return true;
		}
		int position = playPosition(currentIndex) + 1;
		if (position >= tracks.size()) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = 0;
		}
		currentIndex = playOrder(position);
		return true;
	}

	/**
	 * Moves to the previous track in play order; the start wraps under ALL_TRACKS.
	 * @return false when there is no previous track
	 */
	synchronized boolean previous() {
		if (tracks.isEmpty()) {
			return false;
		}
		if (!isValidIndex(currentIndex)) {
			currentIndex = playOrder(0);
			return true;
		}
		int position = playPosition(currentIndex) - 1;
		if (position < 0) {
			if (repeatMode != RepeatMode.ALL_TRACKS) {
				return false;
			}
			position = tracks.size() - 1;
		}
		currentIndex = playOrder(position);
		return true;
	}

	private int playOrder(int position) {
		return playlistMode == PlaylistMode.SHUFFLE ? order[position] : position;
	}

	private int playPosition(int index) {
		if (playlistMode == PlaylistMode.SHUFFLE) {
			for (int i = 0; i < order.length; i++) {
				if (order[i] == index) {
					return i;
				}
			}
		}
		return index;
	}

	/** Draws a new shuffled play order that starts with the current track. */
	synchronized void shuffle() {
		List<Integer> positions = new ArrayList<Integer>();
		for (int i = 0; i < tracks.size(); i++) {
			if (i != currentIndex) {
				positions.add(Integer.valueOf(i));
			}
		}
		Collections.shuffle(positions);
		if (isValidIndex(currentIndex)) {
			positions.add(0, Integer.valueOf(currentIndex));
		}
		for (int i = 0; i < order.length; i++) {
			order[i] = positions.get(i).intValue();
		}
	}

	synchronized PlaylistMode getPlaylistMode() {
		return playlistMode;
	}

	synchronized void setPlaylistMode(PlaylistMode playlistMode) {
		this.playlistMode = playlistMode;
	}

	synchronized RepeatMode getRepeatMode() {
		return repeatMode;
	}

	synchronized void setRepeatMode(RepeatMode repeatMode) {
		this.repeatMode = repeatMode;
	}

	synchronized PlaybackState getPlayerState() {
		return playerState;
	}

	synchronized void setPlayerState(PlaybackState playerState) {
		this.playerState = playerState;
	}

	/** The very same object. */
	boolean isSameInstance(Playlist other) {
		return this == other;
	}

	/** The same playlist, perhaps another copy or version of it: same id. */
	boolean isSameAs(Playlist other) {
		return other != null && id.equals(other.id);
	}

	/** Same tracks in the same play order, so shuffling one need not shuffle the other. */
	boolean hasSameOrder(Playlist other) {
		if (this == other) {
			return true;
		}
		if (other == null) {
			return false;
		}
		List<AudioItem> mine = inPlayOrder();
		List<AudioItem> theirs = other.inPlayOrder();
		if (mine.size() != theirs.size()) {
			return false;
		}
		for (int i = 0; i < mine.size(); i++) {
			if (!mine.get(i).isSameAs(theirs.get(i))) {
				return false;
			}
		}
		return true;
	}

	private synchronized List<AudioItem> inPlayOrder() {
		List<AudioItem> list = new ArrayList<AudioItem>();
		for (int i = 0; i < tracks.size(); i++) {
			list.add(tracks.get(playOrder(i)));
		}
		return list;
	}
}
