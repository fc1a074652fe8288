package com.BelvaRix.AghaniMisrya2017;

/**
 * Shows dialog 2 for item with only its title and genre. Artist, album, year and shoutcast are
 * blank because no lookup result is used.
 */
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
    Audio66622.access$5000(this.audio);
    Audio66622.access$5300(this.audio);
    this.audio.trackInfoTitle = this.item.getTitle();
    this.audio.trackInfoArtist = "";
    this.audio.trackInfoAlbum = "";
    this.audio.trackInfoYear = "";
    this.audio.trackInfoShoutcast = "";
    this.audio.trackInfoGenre = this.item.getGenre();
    Audio66622.access$4600(this.audio);
    this.audio.showingTrackInfo = true;
    this.audio.showDialog(2);
  }
}
