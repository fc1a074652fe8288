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
    Audio66518.resetProgressState();
    
    // The paused display is restored on every connect.
    if (audio.audioService.getState() == PlaybackState.Paused) {
      Audio66518.showPausedState(audio);
    }
    
    if (audio.playlist != null && audio.audioService != null) {
      Playlist servicePlaylist = audio.audioService.getPlaylist();
      
      // A missing or empty service playlist receives this screen's playlist, is reloaded and gets
      // a synced id.
      if (servicePlaylist == null || servicePlaylist.size() == 0) {
        audio.audioService.setPlaylist(audio.playlist);
        audio.audioService.syncPlaylist();
        audio.audioService.setAutoPlay(Audio66518.syncPlaylistId());
      } else if (audio.playlist.isSameAs(servicePlaylist)) {
        audio.playlist = servicePlaylist;
        audio.audioService.syncPlaylist();
        audio.audioService.setAutoPlay(Audio66518.syncPlaylistId());
        Audio66518.syncPlaylistId();
        PlaylistAdapter adapter = (PlaylistAdapter) audio.getListAdapter();
        if (adapter != null) {
          adapter.setPlaylist(servicePlaylist);
        }
      }
      
      Audio66518.syncPlaylistId();
      
      // Selection and scroll are restored only after the playlist sync above, so they apply to the
      // final list.
      if (audio.pendingSelection) {
        Audio66518.restoreSelection(audio);
        Audio66518.restoreScrollPosition(audio);
      }
    }
    
    Audio66518.onServiceReady(audio);
  }

  @Override
  public void onServiceDisconnected(ComponentName name) {
    // Only bound is cleared; audioService stays referenced after a disconnect.
    audio.bound = false;
  }
}
