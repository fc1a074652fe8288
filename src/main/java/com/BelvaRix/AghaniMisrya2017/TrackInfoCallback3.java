/*
 * Fills the Audio66583 track-info fields from a fetch result and shows dialog 2 after removing
 * dialog 3. Title and description (the genre) come from the item; artist, album and year come from
 * the result.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoCallback3 implements TrackInfoCallback6 {
  final Audio66583 audio;
  
  final AudioItem item;
  
  TrackInfoCallback3(Audio66583 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void onTrackInfo(TrackInfo2 trackInfo) {
    this.audio.removeDialog(3);
    this.audio.pendingTrackInfoItem = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    // A null result empties artist, album and year; trackInfoShoutcast is empty in both branches.
    if (trackInfo != null) {
      this.audio.trackInfoArtist = trackInfo.getArtist();
      this.audio.trackInfoAlbum = trackInfo.getAlbum();
      this.audio.trackInfoYear = trackInfo.getYear();
      this.audio.trackInfoShoutcast = "";
    } else {
      this.audio.trackInfoArtist = "";
      this.audio.trackInfoAlbum = "";
      this.audio.trackInfoYear = "";
      this.audio.trackInfoShoutcast = "";
    } 
    this.audio.trackInfoDescription = this.item.getGenre();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    // infoTask is cleared before the dialog is requested, so CancelLoadListener afterwards finds
    // no task to cancel.
    this.audio.infoTask = null;
    this.audio.showDialog(2);
  }
}
