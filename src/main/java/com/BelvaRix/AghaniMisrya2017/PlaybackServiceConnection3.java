/*
 * Completes the playback-service binding for Audio66518. On connect it stores the service, marks
 * it bound and updates the seek bar. It starts blinking when the service is paused, reconciles the
 * screen's playlist with the service's, plays a pending first track, and refreshes the shuffle and
 * repeat icons. Disconnecting only clears bound and keeps the service reference.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlaybackServiceConnection3 implements ServiceConnection {
  final Audio66518 audio;

  PlaybackServiceConnection3(Audio66518 audio) {
    this.audio = audio;
  }

  @Override
  public void onServiceConnected(ComponentName name, IBinder binder) {
    ServiceBinder serviceBinder = (ServiceBinder) binder;
    audio.audioService = (AudioService) serviceBinder.getService();
    audio.bound = true;
    audio.updateSeekBar();
    Audio66518.isLogEnabled();
    
    if (audio.audioService.getState() == PlaybackState.Paused) {
      audio.progressIndicator.startBlinking();
    }
    
    // Playlist reconciliation and pending playback need this screen's playlist; without one, only
    // the icons below are updated.
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      
      // A missing or empty service playlist receives this screen's playlist and is synced; a
      // matching one replaces this screen's playlist.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.syncPlaylist();
        audio.audioService.setAutoPlay(Audio66518.isLogEnabled());
      } else if (audio.playlist.isSameAs(servicePlaylist)) {
        // A service that holds a different, non-empty playlist matches neither branch, so both
        // lists stay as they are.
        audio.playlist = servicePlaylist;
        audio.audioService.syncPlaylist();
        audio.audioService.setAutoPlay(Audio66518.isLogEnabled());
        Audio66518.isLogEnabled();
        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      
      Audio66518.isLogEnabled();
      
      // A pending first track is played only after the playlist sync above, so it comes from the
      // final list.
      if (audio.pendingSelection) {
        audio.playTrack(0);
        audio.pendingSelection = false;
      }
    }
    
    // The icons are refreshed on every connect, even when the screen has no playlist.
    audio.updateShuffleIcon(audio.getPlaylistMode());
    audio.updateRepeatIcon(audio.getRepeatMode());
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    audio.bound = false;
  }
}
