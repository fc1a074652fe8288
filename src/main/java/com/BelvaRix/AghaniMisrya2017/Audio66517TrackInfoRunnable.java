/*
 * Shows dialog 2 with only the item's title and genre, leaving artist, album, year and shoutcast
 * as empty strings, after it removes dialog 3 and clears the current task and pending item.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66517TrackInfoRunnable implements Runnable {
  final Audio66641 audio;
  final AudioItem item;

  Audio66517TrackInfoRunnable(Audio66641 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    audio.currentTask = null;
    audio.pendingItem = null;
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getGenre();
    // Resetting the scroll position makes the dialog open at the top.
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
