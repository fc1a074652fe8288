package com.BelvaRix.AghaniMisrya2017;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The uri is the asset file name (under the playlist folder) or the URL;
 * it is also the key of the track in AudioCacheService. Items are immutable.
 */
final class AudioItem implements Parcelable {
	private static final AudioItem EMPTY = new AudioItem("", "", "", "", "", "", "", PlaylistDataSource.ASSET);

	private final String uri;
	private final String title;
	private final String description;
	private final String artist;
	private final String album;
	private final String year;
	private final String genre;
	private final PlaylistDataSource source;

	AudioItem(String uri, String title, String description, String artist, String album, String year,
			String genre, PlaylistDataSource source) {
		this.uri = uri;
		this.title = title;
		this.description = description;
		this.artist = artist;
		this.album = album;
		this.year = year;
		this.genre = genre;
		this.source = source;
	}

	/** The shared item that stands for "no item"; it is the same as no track of a playlist. */
	static AudioItem empty() {
		return EMPTY;
	}

	/** True when both are null or name the same track. */
	static boolean isSame(AudioItem a, AudioItem b) {
		return a == b || (a != null && a.isSameAs(b));
	}

	/** Same uri and same source. */
	boolean isSameAs(AudioItem other) {
		return other != null && uri.equals(other.uri) && source == other.source;
	}

	String getUri() {
		return uri;
	}

	String getTitle() {
		return title;
	}

	String getDescription() {
		return description;
	}

	String getArtist() {
		return artist;
	}

	String getAlbum() {
		return album;
	}

	String getYear() {
		return year;
	}

	String getGenre() {
		return genre;
	}

	PlaylistDataSource getSource() {
		return source;
	}

	/** An audio file in the assets. */
	boolean isAsset() {
		return source.isLocal();
	}

	/** A remote audio file, which AudioCacheService may download. */
	boolean isCacheable() {
		return source == PlaylistDataSource.REMOTE;
	}

	/** A URL, which the share text may show; an asset file name means nothing outside the app. */
	boolean hasShareableUri() {
		return !source.isLocal() && uri.length() > 0;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel out, int flags) {
		out.writeString(uri);
		out.writeString(title);
		out.writeString(description);
		out.writeString(artist);
		out.writeString(album);
		out.writeString(year);
		out.writeString(genre);
		out.writeString(source.name());
	}

	public static final Parcelable.Creator<AudioItem> CREATOR = new Parcelable.Creator<AudioItem>() {
		public AudioItem createFromParcel(Parcel in) {
			return new AudioItem(in.readString(), in.readString(), in.readString(), in.readString(),
					in.readString(), in.readString(), in.readString(), PlaylistDataSource.valueOf(in.readString()));
		}

		public AudioItem[] newArray(int size) {
			return new AudioItem[size];
		}
	};
}
