package com.BelvaRix.AghaniMisrya2017;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class PlayerServiceConnection implements ServiceConnection {
    final Audio65552 owner;

    PlayerServiceConnection(Audio65552 audio65552) {
        this.owner = audio65552;
    }

    @Override // android.content.ServiceConnection
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The cast holds only when the service returns a ServiceBinder, as a local in-process
        // binding does.
        this.owner.audioService = (AudioService) ((ServiceBinder) iBinder).getService();
        this.owner.serviceBound = true;
        this.owner.updateSeekBar();
        Audio65552.access$4000();
        if (this.owner.audioService.getState() == PlaybackState.Paused) {
            Audio65552.access$6800(this.owner);
        }
        if (this.owner.playlist != null && this.owner.audioService != null) {
            Playlist servicePlaylist = this.owner.audioService.getPlaylist();
            // An empty service gets this activity's playlist. A matching service playlist replaces
            // the activity's own, so both share one object. Otherwise the service keeps its
            // playlist.
            if (servicePlaylist == null || servicePlaylist.size() == 0) {
                this.owner.audioService.setPlaylist(this.owner.playlist);
                this.owner.audioService.preparePlaylist();
                this.owner.audioService.applyOptions(Audio65552.access$4800());
            } else if (this.owner.playlist.matches(servicePlaylist)) {
                this.owner.playlist = servicePlaylist;
                this.owner.audioService.preparePlaylist();
                this.owner.audioService.applyOptions(Audio65552.access$4800());
                Audio65552.access$4800();
                PlaylistAdapter playlistAdapter = (PlaylistAdapter) this.owner.getListAdapter();
                if (playlistAdapter != null) {
                    playlistAdapter.setPlaylist(servicePlaylist);
                }
            }
            Audio65552.access$4800();
            if (this.owner.needsPlaylistRefresh) {
                Audio65552.access$7600(this.owner);
                Audio65552.access$7700(this.owner);
            }
        }
        Audio65552.access$7100(this.owner);
    }

    @Override // android.content.ServiceConnection
    public final void onServiceDisconnected(ComponentName componentName) {
        // Only serviceBound is cleared; audioService keeps its last value.
        this.owner.serviceBound = false;
    }
}
