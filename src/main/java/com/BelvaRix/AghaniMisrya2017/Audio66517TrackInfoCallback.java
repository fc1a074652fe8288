/*
 * Handles a track-info lookup result for Audio66641. It removes dialog 3 and clears the current
 * task and pending item. It copies title and genre from the item, and artist, album and year from
 * the result, then shows dialog 2 scrolled to the top.
 */
package com.BelvaRix.AghaniMisrya2017;

final class Audio66517TrackInfoCallback implements TrackInfoCallback6 {
  final Audio66641 audio;
  final AudioItem item;

  Audio66517TrackInfoCallback(Audio66641 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  @Override
  public void onTrackInfo(TrackInfo2 result) {
    audio.removeDialog(3);
    audio.currentTask = null;
    audio.trackInfoTitle = item.getTitle();
    
    // A null result gives empty strings, not nulls, for artist, album and year.
    if (result != null) {
      audio.trackInfoArtist = result.getArtist();
      audio.trackInfoAlbum = result.getAlbum();
      audio.trackInfoYear = result.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    
    audio.trackInfoShoutcast = "";
    audio.trackInfoDescription = item.getGenre();
    audio.trackInfoScrollY = 0;
    audio.showingTrackInfo = true;
    audio.pendingItem = null;
    audio.showDialog(2);
  }
}
