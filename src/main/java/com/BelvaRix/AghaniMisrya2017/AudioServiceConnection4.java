package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Takes over the service instance on bind and reconciles the player's playlist with this screen's.
 */
final class AudioServiceConnection4 implements ServiceConnection {
  final Audio66622 audio;
  
  AudioServiceConnection4(Audio66622 audio) {
    this.audio = audio;
  }
  
  @Override
  public final void onServiceConnected(ComponentName name, IBinder binder) {
    // The cast assumes the binder is this app's ServiceBinder.
    this.audio.audioService = (AudioService)((ServiceBinder)binder).getService();
    this.audio.serviceBound = true;
    this.audio.updateSeekBar();
    Audio66622.access$4000();
    if (this.audio.audioService.getState() == PlaybackState.Paused)
      Audio66622.access$6800(this.audio); 
    if (this.audio.playlist != null && this.audio.audioService != null) {
      Playlist playlist = this.audio.audioService.getPlaylist();
      // An empty player receives this playlist. A matching one is adopted so both sides share one
      // instance. Any other playlist is left unchanged on both sides.
      if (playlist == null || playlist.size() == 0) {
        this.audio.audioService.setPlaylist(this.audio.playlist);
        this.audio.audioService.syncPlaylist();
        this.audio.audioService.setAutoPlay(Audio66622.access$4800());
      } else if (this.audio.playlist.isSameAs(playlist)) {
        this.audio.playlist = playlist;
        this.audio.audioService.syncPlaylist();
        this.audio.audioService.setAutoPlay(Audio66622.access$4800());
        Audio66622.access$4800();
        PlaylistAdapter playlistAdapter = (PlaylistAdapter)this.audio.getListAdapter();
        if (playlistAdapter != null)
          playlistAdapter.setPlaylist(playlist); 
      } 
      Audio66622.access$4800();
      // A deferred list sync runs only once a service and a playlist are both present.
      if (this.audio.pendingListSync) {
        Audio66622.access$7600(this.audio);
        Audio66622.access$7700(this.audio);
      } 
    } 
    // access$7100 runs on every bind, even when there is no playlist.
    Audio66622.access$7100(this.audio);
  }
  
  @Override
  public final void onServiceDisconnected(ComponentName name) {
    // Only the bound flag is cleared; audioService keeps its last value.
    this.audio.serviceBound = false;
  }
}
