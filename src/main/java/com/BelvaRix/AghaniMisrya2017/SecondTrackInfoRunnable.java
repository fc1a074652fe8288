/*
 * Opens the track-info dialog for an item without fetched details. It closes dialog 3 and clears
 * the task and pending item, then uses the item's title and genre, with artist, album, year and
 * shoutcast left empty, and resets scrollY before requesting dialog 2.
 */
package com.BelvaRix.AghaniMisrya2017;

final class SecondTrackInfoRunnable implements Runnable {
  final Audio66622 audio;
  
  final AudioItem item;
  
  SecondTrackInfoRunnable(Audio66622 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }
  
  @Override
  public final void run() {
    this.audio.removeDialog(3);
    this.audio.trackInfoTask = null;
    this.audio.trackInfoItem = null;
    this.audio.trackTitle = this.item.getTitle();
    this.audio.trackArtist = "";
    this.audio.trackAlbum = "";
    this.audio.trackYear = "";
    this.audio.trackShoutcast = "";
    this.audio.trackDescription = this.item.getGenre();
    this.audio.scrollY = 0;
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
