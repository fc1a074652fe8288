package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows dialog 2 with only the item's title and genre; artist, album, year and shoutcast are
 * always empty.
 */
final class Audio66517TrackInfoRunnable implements Runnable {
  final Audio66517 audio;
  final AudioItem item;

  Audio66517TrackInfoRunnable(Audio66517 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public void run() {
    audio.removeDialog(3);
    Audio66517.clearTrackInfo(audio);
    Audio66517.resetTrackInfoState(audio);
    audio.trackInfoTitle = item.getTitle();
    audio.trackInfoArtist = "";
    audio.trackInfoAlbum = "";
    audio.trackInfoYear = "";
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getGenre();
    Audio66517.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    audio.showDialog(2);
  }
}
