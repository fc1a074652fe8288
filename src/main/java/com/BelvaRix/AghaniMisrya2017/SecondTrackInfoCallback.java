/*
 * Receives fetched track info for an Audio66622 screen and opens the info dialog: it closes dialog
 * 3 and clears the task, takes title and genre from the item, resets scrollY, and requests dialog
 * 2.
 */
package com.BelvaRix.AghaniMisrya2017;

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
    this.audio.trackInfoTask = null;
    this.audio.trackTitle = this.item.getTitle();
    // A null result leaves artist, album and year empty; otherwise they come from the result, and
    // shoutcast is empty either way.
    if (trackInfo != null) {
      this.audio.trackArtist = trackInfo.getArtist();
      this.audio.trackAlbum = trackInfo.getAlbum();
      this.audio.trackYear = trackInfo.getYear();
    } else {
      this.audio.trackArtist = "";
      this.audio.trackAlbum = "";
      this.audio.trackYear = "";
    } 
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getGenre();
    this.audio.scrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.trackInfoItem = null;
    this.audio.showDialog(2);
  }
}
