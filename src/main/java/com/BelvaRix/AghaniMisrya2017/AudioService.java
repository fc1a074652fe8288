package com.BelvaRix.AghaniMisrya2017;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.IBinder;

/**
 * Plays the tracks of the playlist the activities hand over. Bound by the activities for queries,
 * started with the PLAY, PAUSE, STOP, NEXT, PREVIOUS and PLAY_IF_PAUSED actions for commands, and
 * reports through STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and
 * ERROR broadcasts. A notification keeps it in the foreground while it plays.
 */
public class AudioService extends Service implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    public class LocalBinder extends ServiceBinder {
        LocalBinder() {
            super(AudioService.this);
        }

        @Override
        public AudioService getService() {
            return AudioService.this;
        }
    }

    private static final int NOTIFICATION_ID = 1;

    private final IBinder binder = new LocalBinder();
    private MediaPlayer player;
    private RepeatMode repeatMode = RepeatMode.OFF;
    private boolean autoPlay = true;
    // Consulted for a downloaded copy of a remote track.
    private AudioCacheService cacheService;
    private final ServiceConnection cacheConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName name, IBinder service) {
            cacheService = (AudioCacheService) ((ServiceBinder) service).getService();
        }

        public void onServiceDisconnected(ComponentName name) {
            cacheService = null;
        }
    };

    // Also read by the activities' cache tasks off the UI thread.
    private volatile Playlist playlist;
    private volatile AudioItem currentItem;
    private volatile PlaybackState state = PlaybackState.Stopped;
    private volatile boolean streaming;

    @Override
    public void onCreate() {
        super.onCreate();
        bindService(new Intent(this, AudioCacheService.class), cacheConnection, BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (getPlayAction().equals(action)) {
            int index = intent.getIntExtra("com.BelvaRix.AghaniMisrya2017.extra.TRACK_INDEX", -1);
            if (playlist != null && index == -1) {
                index = playlist.getCurrentIndex();
            }
            play(index);
        } else if (getPauseAction().equals(action)) {
            if (state == PlaybackState.Playing) {
                player.pause();
                setState(PlaybackState.Paused);
            }
        } else if (getStopAction().equals(action)) {
            stop();
        } else if (getNextAction().equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.next(AdvanceReason.MANUAL);
                play(playlist.getCurrentIndex());
            }
        } else if (getPreviousAction().equals(action)) {
            if (playlist != null && playlist.size() > 0) {
                playlist.previous();
                play(playlist.getCurrentIndex());
            }
        } else if ("com.BelvaRix.AghaniMisrya2017.audio.action.PLAY_IF_PAUSED".equals(action)) {
            AudioItem item = intent.getParcelableExtra("com.BelvaRix.AghaniMisrya2017.extra.AUDIO_ITEM");
            if (state == PlaybackState.Paused && AudioItem.isSame(item, currentItem)) {
                player.start();
                setState(PlaybackState.Playing);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        release();
        unbindService(cacheConnection);
        super.onDestroy();
    }

    public String getPlayAction() {
        return "com.BelvaRix.AghaniMisrya2017.audio.action.PLAY";
    }

    public String getPauseAction() {
        return "com.BelvaRix.AghaniMisrya2017.audio.action.PAUSE";
    }

    public String getStopAction() {
        return "com.BelvaRix.AghaniMisrya2017.audio.action.STOP";
    }

    public String getNextAction() {
        return "com.BelvaRix.AghaniMisrya2017.audio.action.NEXT";
    }

    public String getPreviousAction() {
        return "com.BelvaRix.AghaniMisrya2017.audio.action.PREVIOUS";
    }

    /** The playlist instance last handed over, not a copy. */
    public Playlist getPlaylist() {
        return playlist;
    }

    public void setPlaylist(Playlist playlist) {
        this.playlist = playlist;
    }

    /** Gives the playlist just handed over the service's playback state, so its rows show it. */
    public void syncPlaylist() {
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
    }

    /**
     * Set from the activity's flag when it connects, and cleared before each user command, after
     * which the service no longer asks for autoplay.
     */
    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    /** True while stopped with autoplay still on: a refresh may then start track 0. */
    public boolean isIdle() {
        return autoPlay && state == PlaybackState.Stopped;
    }

    public boolean isStopped() {
        return state == PlaybackState.Stopped;
    }

    public PlaybackState getState() {
        return state;
    }

    public boolean isPlaying() {
        return state == PlaybackState.Playing;
    }

    public boolean isPaused() {
        return state == PlaybackState.Paused;
    }

    /** True while the current track plays, or is paused, from a remote uri. */
    public boolean isStreaming() {
        return streaming && state != PlaybackState.Stopped;
    }

    /** True once a track is prepared in the player, so duration and position can be read. */
    public boolean hasTrack() {
        return state == PlaybackState.Playing || state == PlaybackState.Paused;
    }

    public AudioItem getCurrentItem() {
        return currentItem;
    }

    /** Milliseconds, or -1 with no track loaded. */
    public int getDuration() {
        return hasTrack() ? player.getDuration() : -1;
    }

    /** Milliseconds, or -1 with no track loaded. */
    public int getPosition() {
        return hasTrack() ? player.getCurrentPosition() : -1;
    }

    public void seekTo(int position) {
        if (hasTrack()) {
            player.seekTo(position);
            Intent intent = newBroadcast("com.BelvaRix.AghaniMisrya2017.broadcast.POSITION_CHANGED");
            intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.SEEK_POSITION", position);
            sendBroadcast(intent);
        }
    }

    public String getNowPlayingText() {
        if (currentItem == null || state == PlaybackState.Stopped) {
            return getString(R.string.no_track);
        }
        return currentItem.getTitle();
    }

    public RepeatMode getRepeatMode() {
        return repeatMode;
    }

    /** Kept here even without a playlist; the playlist's own mode decides where a finished track goes. */
    public void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        if (playlist != null) {
            playlist.setRepeatMode(repeatMode);
        }
    }

    public PlaylistMode getPlaylistMode() {
        return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
    }

    /** Resumes the track at index when it is the one loaded, else loads and plays it. */
    private void play(int index) {
        if (playlist == null || !playlist.isValidIndex(index)) {
            return;
        }
        playlist.setCurrentIndex(index);
        AudioItem item = playlist.getItem(index);
        if (hasTrack() && AudioItem.isSame(item, currentItem)) {
            player.start();
            setState(PlaybackState.Playing);
            return;
        }

        release();
        currentItem = item;
        player = new MediaPlayer();
        player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
        try {
            if (item.isAsset()) {
                streaming = false;
                AssetFileDescriptor afd = getAssets().openFd(playlist.getFolder() + "/" + item.getUri());
                player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                afd.close();
            } else {
                // A remote track the cache holds plays from its file; anything else streams.
                String uri = item.getUri();
                streaming = cacheService == null || !cacheService.isDownloaded(uri);
                player.setDataSource(streaming ? uri : cacheService.getItemPath(uri));
            }
            player.prepareAsync();
        } catch (Exception e) {
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            return;
        }
        sendBroadcast(newBroadcast("com.BelvaRix.AghaniMisrya2017.broadcast.TRACK_CHANGED"));
        Intent text = newBroadcast("com.BelvaRix.AghaniMisrya2017.broadcast.NOW_PLAYING_TEXT_CHANGED");
        text.putExtra("com.BelvaRix.AghaniMisrya2017.extra.NOW_PLAYING_TEXT", item.getTitle());
        sendBroadcast(text);
        setState(PlaybackState.Preparing);
    }

    private void stop() {
        release();
        setState(PlaybackState.Stopped);
        stopSelf();
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.start();
        setState(PlaybackState.Playing);
    }

    /** The playlist picks the next track by its modes: the same one under ONE_TRACK, none at the end under OFF. */
    @Override
    public void onCompletion(MediaPlayer mp) {
        if (playlist != null && playlist.next(AdvanceReason.COMPLETED)) {
            play(playlist.getCurrentIndex());
        } else {
            stop();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String title = currentItem != null ? currentItem.getTitle() : "";
        stop();
        Intent intent = newBroadcast("com.BelvaRix.AghaniMisrya2017.broadcast.ERROR");
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.ERROR_MESSAGE", getString(R.string.error_playing_track, title));
        sendBroadcast(intent);
        return true;
    }

    /** Stores the state on the playlist, broadcasts it, and keeps the notification while playing. */
    private void setState(PlaybackState state) {
        this.state = state;
        if (playlist != null) {
            playlist.setPlayerState(state);
        }
        if (state == PlaybackState.Playing) {
            startForeground(NOTIFICATION_ID, buildNotification());
        } else if (state != PlaybackState.Preparing) {
            stopForeground(state == PlaybackState.Stopped);
        }
        Intent intent = newBroadcast("com.BelvaRix.AghaniMisrya2017.broadcast.STATE_CHANGED");
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.STATE", state.name());
        intent.putExtra("com.BelvaRix.AghaniMisrya2017.extra.PLAYER_TYPE", PlayerType.STREAM.ordinal());
        sendBroadcast(intent);
    }

    private Intent newBroadcast(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        return intent;
    }

    private Notification buildNotification() {
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, AghaniMisrya2017.class),
                PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel("playback", getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(this, "playback");
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setSmallIcon(R.drawable.ic_launcher_icon)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getNowPlayingText())
                .setContentIntent(open)
                .setOngoing(true)
                .build();
    }
}
