package com.BelvaRix.AghaniMisrya2017;

final class Audio66517TrackInfoCallback implements TrackInfoCallback6 {
  final Audio66517 audio;
  final AudioItem item;

  Audio66517TrackInfoCallback(Audio66517 audio, AudioItem item) {
    this.audio = audio;
    this.item = item;
  }

  /**
   * Closes dialog 3 and opens dialog 2 with the loaded details; a null result leaves artist, album
   * and year empty.
   */
  @Override
  public void onTrackInfo(TrackInfo2 result) {
    audio.removeDialog(3);
    Audio66517.clearTrackInfo(audio);
    audio.trackInfoTitle = item.getTitle();
    
    if (result != null) {
      audio.trackInfoArtist = result.getArtist();
      audio.trackInfoAlbum = result.getAlbum();
      audio.trackInfoYear = result.getYear();
    } else {
      audio.trackInfoArtist = "";
      audio.trackInfoAlbum = "";
      audio.trackInfoYear = "";
    }
    
    // Title and genre always come from the item, never from the result.
    audio.trackInfoShoutcast = "";
    audio.trackInfoGenre = item.getGenre();
    Audio66517.refreshTrackInfoViews(audio);
    audio.showingTrackInfo = true;
    Audio66517.resetTrackInfoState(audio);
    audio.showDialog(2);
  }
}
