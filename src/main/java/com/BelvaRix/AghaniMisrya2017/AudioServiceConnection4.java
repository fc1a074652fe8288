/*
 * Attaches an Audio66623 screen to the playback service when it binds: it stores the service, sets
 * serviceConnected, refreshes the seek bar, and starts the progress blink if the service is
 * paused. It then reconciles the screen's playlist with the service's playlist.
 */
package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class AudioServiceConnection4 implements ServiceConnection {
  final Audio66623 audio;
  
  AudioServiceConnection4(Audio66623 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The binder must be a ServiceBinder whose service is an AudioService; otherwise these casts
    // throw ClassCastException.
    this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.audio.serviceConnected = true;
    this.audio.updateSeekBar();
    Audio66623.isNewTheme();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      this.audio.startProgressBlink(); 
    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist playlist = this.audio.audioService.getPlaylist();
      if (playlist == null || playlist.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.syncPlaylist();
        this.audio.audioService.setAutoPlay(Audio66623.isNewTheme());
      } else if (this.audio.playlist.isSameAs(playlist)) {
        this.audio.playlist = playlist;
        this.audio.audioService.syncPlaylist();
        this.audio.audioService.setAutoPlay(Audio66623.isNewTheme());
        Audio66623.isNewTheme();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(playlist); 
      } 
      Audio66623.isNewTheme();
      // refreshPending is reset after playTrack(0), so a pending start fires on one bind only.
      if (this.audio.refreshPending) {
        this.audio.playTrack(0);
        this.audio.refreshPending = false;
      } 
    } 
    // The mode icons are updated on every bind, even when there is no playlist.
    this.audio.updateModeIcons();
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    this.audio.serviceConnected = false;
  }
}
