/*
 * Opens the Audio66583 track-info dialog without fetched details. It removes dialog 3 and clears
 * the pending item and task, then takes the item's title and genre, empties artist, album, year
 * and shoutcast, resets the scroll to 0, and requests dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class TrackInfoRunnable implements Runnable {
  final Audio66583 audio;
  
  final AudioItem item;
  
  TrackInfoRunnable(Audio66583 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.pendingTrackInfoItem = null;
    this.audio.infoTask = null;
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoDescription = this.item.getGenre();
    this.audio.trackInfoScrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
