package com.BelvaRix.AghaniMisrya2017;

/**
 * Fills the track-info fields for item from a lookup result and swaps dialog 3 for dialog 2.
 */
final class SecondTrackInfoCallback implements TrackInfoCallback6 {
  final Audio66622 audio;
  
  final AudioItem item;
  
  SecondTrackInfoCallback(Audio66622 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo) {
    this.audio.removeDialog(3);
    Audio66622.access$5000(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result blanks artist, album and year. Title and genre always come from item, and
    // shoutcast is always cleared.
    if (trackInfo != null) {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
    } 
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoGenre = this.item.getGenre();
    Audio66622.access$4600(this.audio);
    // The flag is set before dialog 2 opens. The cancel and click listeners clear it again.
    this.audio.showingTrackInfo = true;
    Audio66622.access$5300(this.audio);
    this.audio.showDialog(2);
  }
}
