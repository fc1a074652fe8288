package com.BelvaRix.AghaniMisrya2017;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Audio66375 end to end, on the shared SectionHarness (services played by the test, a server on
 * 127.0.0.1:8080).
 */
@RunWith(RobolectricTestRunner.class)
public class Audio66375Test extends SectionHarness<Audio66375> {
    static final String BASE = "http://127.0.0.1:8080/Audio66375/";
    static final String PM = "com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.";

    public Audio66375Test() {
        super(Audio66375.class);
    }

    @Test
    public void listsTheExpandedTracksOverTheBackgroundImage() {
        start();
        assertEquals(6, a.getListView().getAdapter().getCount());
        assertEquals("Tone A", ((TextView) row(0).findViewById(android.R.id.text1)).getText().toString());
        assertEquals("Night Radio", ((TextView) row(5).findViewById(android.R.id.text1)).getText().toString());
        assertEquals(R.drawable.audio66375_background_image, resId((ImageView) a.findViewById(R.id.background_image)));
    }

    @Test
    public void tappedRowPlaysAndTheControlsDriveTheServiceAndFollowIt() {
        start();
        a.getListView().performItemClick(null, 0, 0);
        run();
        assertTrue(svc.isPlaying());
        assertEquals("Tone A", text(R.id.track_title));
        assertEquals(View.VISIBLE, a.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(android.R.id.icon).getVisibility());
        click(R.id.pause);
        assertTrue(svc.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        click(R.id.next);
        assertTrue(svc.isPlaying());
        assertEquals("Tone B", text(R.id.track_title));
        click(R.id.prev);
        assertEquals(0, svc.getPlaylist().getCurrentIndex());
        click(R.id.stop);
        assertTrue(svc.isStopped());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        assertEquals(View.INVISIBLE, row(0).findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void seekBarFollowsPlaybackAndSeekingMovesIt() {
        start();
        a.getListView().performItemClick(null, 1, 1);
        run();
        SeekBar bar = (SeekBar) a.findViewById(R.id.seekbar);
        assertEquals(180000, bar.getMax());
        assertEquals("3:00", text(R.id.time_total));
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        assertTrue(bar.getProgress() >= 2000);
        assertEquals(TimeFormatter.format(bar.getProgress()), text(R.id.time_current));
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
        run();
        assertEquals(61000, svc.getPosition(), 500);
        assertEquals("1:01", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeTheRulesAndAreKept() {
        start();
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, svc.getRepeatMode());
        assertEquals(R.drawable.ic_indicator_shuffle_on, resId((ImageView) a.findViewById(R.id.indicator_shuffle)));
        assertEquals(R.drawable.ic_indicator_repeat_one, resId((ImageView) a.findViewById(R.id.indicator_repeat)));
        ctl.pause().stop().destroy();
        run();
        start();
        assertEquals(PlaylistMode.SHUFFLE, a.playlist.getPlaylistMode());
        assertEquals(RepeatMode.ONE_TRACK, a.playlist.getRepeatMode());
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, a.getRepeatMode());
    }

    @Test
    public void trackInfoShowsItemFieldsStreamMetadataOrAnErrorToast() throws Exception {
        HttpServer radio = serve(8000, "/7.html", "text/html", "<html><body>12,1,40,100,9,128,Evening Song</body></html>");
        try {
            start();
            context(6, 3);
            waitFor(() -> a.showingTrackInfo);
        } finally {
            radio.stop(0);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Local Radio\n\nEvening Song", ((TextView) dialog.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
                ((TextView) dialog.findViewById(R.id.shoutcast_text)).getText().toString());
        assertEquals("A live stream from this machine", ((TextView) dialog.findViewById(R.id.description_text)).getText().toString());
        ((android.app.AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(a.showingTrackInfo);
        a.removeDialog(2); // Robolectric, unlike Android, prepares a managed dialog only when creating it
        context(6, 0);
        waitFor(() -> a.showingTrackInfo);
        assertEquals("Tone A", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        a.showDialog(3);
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneNotificationAndAlarmGoThroughSetRingtoneService() {
        start();
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        for (int group = 1; group <= 3; group++) {
            context(group, 1);
            Intent in = run().get(0);
            assertEquals(SetRingtoneService.class.getName(), in.getComponent().getClassName());
            assertEquals(types[group - 1], in.getIntExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", 0));
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, types[group - 1]));
        }
    }

    @Test
    public void setAsSoundIsRefusedForStreamsWithoutStorageAndRingtoneWithoutPhone() {
        start();
        context(2, 3);
        assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        context(1, 0);
        assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        context(3, 0);
        assertEquals("Unable to set the alarm sound: no external storage.", ShadowToast.getTextOfLatestToast());
        assertTrue(run().isEmpty());
    }

    @Test
    public void refreshExpandsSavesAndReloadsTheList() {
        start();
        Playlist shown = a.playlist;
        assertTrue(menu(R.id.refresh));
        Intent expand = find(run(), PM + "EXPAND");
        assertTrue(expand.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false));
        assertNotSame(shown, a.playlist);
        assertEquals(6, a.getListView().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio66375_PlaylistManager.readStatus(a));
        assertTrue(new File(a.getFilesDir(), "Audio66375_playlist.json").exists());
        shown = a.playlist;
        ctl.pause().stop();
        assertNotNull(find(run(), PM + "SAVE"));
        ctl.restart();
        Intent load = find(run(), PM + "LOAD");
        assertEquals(86400000L, load.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0));
        assertNotSame(shown, a.playlist);
        assertEquals("Tone D", a.playlist.getItem(4).getTitle());
        assertSame(a.playlist.getItem(4), a.getListAdapter().getItem(4));
    }

    @Test
    public void remoteTrackIsCachedAndThenPlayedFromTheCacheFile() throws Exception {
        start();
        String uri = a.playlist.getItemUri(2);
        context(12, 2);
        run();
        assertTrue(cache.isDownloaded(uri));
        assertTrue(new File(cache.getItemPath(uri)).exists());
        a.getListView().performItemClick(null, 2, 2);
        run();
        assertTrue(svc.isPlaying());
        assertFalse(svc.isStreaming());
        waitFor(() -> cache.getItemStatus(uri) == CacheState.PLAYING);
    }

    @Test
    public void fileDownloaderRefusesPagesAndFailedRequests() {
        for (String name : Arrays.asList("page.html", "missing.wav")) {
            assertTrue(cache.downloadFile(BASE + name, false, false));
            run();
            assertEquals(CacheState.ERROR, cache.getItemStatus(BASE + name));
            assertFalse(new File(cache.getItemPath(BASE + name)).exists());
        }
    }

    @Test
    public void goToCurrentTrackAboutAndUpToTheLauncher() {
        start();
        assertTrue(menu(R.id.goto_current_track));
        assertEquals(a.getString(R.string.no_current_track), ShadowToast.getTextOfLatestToast());
        assertTrue(menu(R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(menu(android.R.id.home));
        assertEquals(AghaniMisrya2017.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void adManagerFollowsTheLifecycle() throws Exception {
        Field current = AdManager.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        start();
        assertSame(a, current.get(null));
        ctl.pause().stop().destroy();
        assertNull(current.get(null));
    }

    @Test
    public void playlistNextFollowsRepeatAndShuffleRules() {
        Playlist p = new PlaylistBuilder(app).setName("n").addTracks(new String[] { "a", "b", "c" },
                new String[0], new String[0], new String[0]).build();
        p.setCurrentIndex(2);
        assertFalse(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        assertTrue(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.next(AdvanceReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        p.shuffle();
        p.setRepeatMode(RepeatMode.OFF);
        boolean[] visited = new boolean[3];
        visited[p.getCurrentIndex()] = true;
        assertEquals(2, p.getCurrentIndex());
        for (int i = 0; i < 2; i++) {
            assertTrue(p.next(AdvanceReason.COMPLETED));
            assertFalse(visited[p.getCurrentIndex()]);
            visited[p.getCurrentIndex()] = true;
        }
        assertFalse(p.next(AdvanceReason.COMPLETED));
    }

    @Test
    public void storageRoundTripKeepsTracksAndTimestampAndManagerHonoursMaxAge() throws Exception {
        Playlist p = new PlaylistBuilder(app).setName("Audio66375/x").setTracks(Arrays.asList(
                new AudioItem(BASE + "x.wav", "T", "d", "A", "B", "2001", "g", PlaylistDataSource.REMOTE))).build();
        long before = System.currentTimeMillis();
        new PlaylistStorage(p).save(app, "Audio66375_playlist.json");
        PlaylistStorage loaded = new PlaylistStorage();
        loaded.load(app, "Audio66375_playlist.json");
        assertTrue(loaded.timestamp >= before && loaded.timestamp <= System.currentTimeMillis());
        AudioItem item = loaded.getPlaylist(app).getItem(0);
        assertTrue(item.isSameAs(p.getItem(0)));
        assertEquals("T|d|A|B|2001|g", String.join("|", item.getTitle(), item.getDescription(), item.getArtist(), item.getAlbum(), item.getYear(), item.getGenre()));
        assertEquals("Audio66375/x", loaded.getPlaylist(app).getFolder());
        Audio66375_PlaylistManager pm = Robolectric.buildIntentService(Audio66375_PlaylistManager.class).create().get();
        File file = new File(app.getFilesDir(), "Audio66375_playlist.json");
        long[][] cases = { { -2 * 86400000L, 86400000L }, { 60000L, 86400000L }, { -2 * 86400000L, 0 } };
        PlaylistStatus[] expected = { PlaylistStatus.STALE, PlaylistStatus.STALE, PlaylistStatus.FRESH };
        for (int i = 0; i < cases.length; i++) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            json.put("timestamp", System.currentTimeMillis() + cases[i][0]);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            Audio66375_PlaylistManager.setCurrentPlaylist(null);
            pm.onHandleIntent(new Intent(PM + "LOAD").putExtra(EXTRA + "FILENAME", "Audio66375_playlist.json")
                    .putExtra(EXTRA + "MAX_AGE_MILLISECS", cases[i][1]));
            assertEquals(expected[i], Audio66375_PlaylistManager.readStatus(app));
            assertEquals(expected[i] == PlaylistStatus.FRESH, Audio66375_PlaylistManager.getCurrentPlaylist() != null);
        }
    }

    @Test
    public void shareTextOfTheActionProviderAndContextMenuNamesTitleArtistAlbumYearAndOnlyAUrl() throws Exception {
        new PlaylistStorage(new PlaylistBuilder(app).setName("Audio66375/playlist_478738_499528_66375").setTracks(Arrays.asList(
                new AudioItem(BASE + "x.wav", "T", "", "A", "B", "2001", "", PlaylistDataSource.REMOTE),
                new AudioItem("tone_a.wav", "U", "", "", "B", "", "", PlaylistDataSource.ASSET),
                new AudioItem("tone_b.wav", "V", "", "", "", "1999", "", PlaylistDataSource.ASSET),
                new AudioItem("http://127.0.0.1:8000/s", "", "", "A", "", "", "", PlaylistDataSource.STREAM))).build())
                .save(app, "Audio66375_playlist.json");
        start();
        String[] expected = { "T (A, B, 2001) " + BASE + "x.wav", "U (B)", "V (1999)", "http://127.0.0.1:8000/s" };
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, a, "share_history.xml");
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        Intent shared = (Intent) getIntent.invoke(model);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to " + expected[0], shared.getStringExtra(Intent.EXTRA_TEXT));
        for (int i = 0; i < expected.length; i++) {
            context(4, i);
            assertEquals("Listening to " + expected[i], shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void timeFormatterWritesMinutesAndTwoDigitSeconds() {
        int[] millis = { -1, 0, 999, 59999, 75000, 600000, 3599000 };
        String[] expected = { "0:00", "0:00", "0:00", "0:59", "1:15", "10:00", "59:59" };
        for (int i = 0; i < millis.length; i++) {
            assertEquals(expected[i], TimeFormatter.format(millis[i]));
        }
    }
}
