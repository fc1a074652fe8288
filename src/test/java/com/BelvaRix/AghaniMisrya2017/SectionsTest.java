/*
 * Runs one set of tests against each of the 15 section activities, which share layouts and view
 * ids but differ in their track arrays, found by resource name as "<section>_track_<kind>". Each
 * test starts the section through the harness and checks its list, playback controls, seek bar,
 * modes, track info dialog, ringtone, share, cache and menu actions. Checks that need a stream or
 * remote track use the section's first track of that type, and row 0 where it has none. The last
 * test drives the section's PlaylistManager directly through LOAD, EXPAND, SAVE and CANCEL intents
 * and reads the broadcasts it sends.
 */
package com.BelvaRix.AghaniMisrya2017;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.media.RingtoneManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The jobs of every section, driven the same way through the shared layouts; the stream and remote
 * checks use the section's own tracks of those kinds, and an asset track where it has none.
 * Audio66375Test adds what only Audio66375 has (its playlist entry, refreshed) and the rules.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class SectionsTest extends SectionHarness<SherlockListActivity> {
    /**
     * The "{0}" pattern labels each run with its section name, e.g. "[Audio66375]".
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> sections() {
        List<Object[]> list = new ArrayList<>();
        for (String n : "65552 66375 66376 66501 66510 66515 66518 66522 66582 66583 66622 66623 66629 66637 66641".split(" ")) {
            list.add(new Object[] { "Audio" + n });
        }
        return list;
    }

    @SuppressWarnings("unchecked")
    public SectionsTest(String section) throws ClassNotFoundException {
        // Class.forName throws for a section with no class, which fails the run at construction.
        super((Class<SherlockListActivity>) Class.forName("com.BelvaRix.AghaniMisrya2017." + section));
    }

    int res(String resName, String kind) {
        // getIdentifier returns 0 for a name that does not exist, which makes getStringArray
        // throw.
        return app.getResources().getIdentifier(resName, kind, app.getPackageName());
    }

    String[] tracks(String kind) {
        return app.getResources().getStringArray(res(name + "_track_" + kind, "array"));
    }

    /** The section's tracks as listed: a playlist entry gives way to the tracks of the served playlist file. */
    List<String> listed() {
        List<String> titles = new ArrayList<>();
        // The arrays are parallel, so index i of titles, types, files and descriptions describes
        // the same track. For titles [A, P, B] with types [asset, playlist, asset], the result is
        // [A, Tone D, Night Radio, B].
        for (int i = 0; i < tracks("titles").length; i++) {
            if (tracks("types")[i].equals("playlist")) titles.addAll(Arrays.asList("Tone D", "Night Radio"));
            else titles.add(tracks("titles")[i]);
        }
        return titles;
    }

    /** A field that every section has (the shown playlist is named activePlaylist in Audio66622). */
    Object field(String fieldName) throws Exception {
        // getDeclaredField looks only at the section class itself, not at its superclasses.
        Field f = type.getDeclaredField(fieldName);
        f.setAccessible(true);
        return f.get(a);
    }

    Playlist shown() throws Exception {
        return (Playlist) field(name.equals("Audio66622") ? "activePlaylist" : "playlist");
    }

    /** A track's index in the arrays, which is its row too where no playlist entry comes before it. */
    int indexOf(String trackType) {
        // Returns -1 when the section has no track of that type; callers then fall back to index 0
        // with Math.max.
        return Arrays.asList(tracks("types")).indexOf(trackType);
    }

    String rowTitle(int position) {
        return ((TextView) row(position).findViewById(android.R.id.text1)).getText().toString();
    }

    String dialogText(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null while no dialog is showing or the view is absent, which lets waitFor poll
        // for the dialog's arrival.
        TextView view = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(id);
        return view == null ? null : view.getText().toString();
    }

    Intent lastBroadcast() {
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The most recent broadcast; with none sent this throws.
        return sent.get(sent.size() - 1);
    }

    @Test
    public void listsItsTracksOverTheBackgroundImage() {
        start();
        List<String> titles = listed();
        assertEquals(titles.size(), a.getListView().getAdapter().getCount());
        for (int i = 0; i < titles.size(); i++) assertEquals(titles.get(i), rowTitle(i));
        // The background's resource name is the section name in lower case, e.g.
        // "audio66375_background_image".
        assertEquals(res(name.toLowerCase() + "_background_image", "drawable"), resId((ImageView) a.findViewById(R.id.background_image)));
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
        // The row's icon marks the playing track: VISIBLE while it plays and INVISIBLE once
        // stopped.
        assertEquals(View.VISIBLE, row(0).findViewById(android.R.id.icon).getVisibility());
        click(R.id.pause);
        assertTrue(svc.isPaused());
        assertEquals(View.VISIBLE, a.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertTrue(svc.isPlaying());
        assertEquals(View.GONE, a.findViewById(R.id.play).getVisibility());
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
        // Three seconds of looper time pass; requiring only 2000 ms allows for the update interval
        // between progress posts.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertTrue(bar.getProgress() >= 2000);
        assertEquals(TimeFormatter.format(bar.getProgress()), text(R.id.time_current));
        // fromUser true makes the change count as a drag, so it seeks; 61000 ms formats as "1:01",
        // and the position may differ by 500 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 61000, true);
        run();
        assertEquals(61000, svc.getPosition(), 500);
        assertEquals("1:01", text(R.id.time_current));
    }

    @Test
    public void shuffleAndRepeatChangeTheModesAndAreKept() throws Exception {
        start();
        click(R.id.indicator_shuffle_box);
        click(R.id.indicator_repeat_box);
        assertEquals("Repeating the current song", ShadowToast.getTextOfLatestToast());
        assertEquals(RepeatMode.ONE_TRACK, svc.getRepeatMode());
        // Each pass checks the modes, then destroys the activity and starts a new one, so the
        // second pass proves that the modes survive the restart; a third instance is left for the
        // menu checks below.
        for (int i = 0; i < 2; i++) {
            assertEquals("shuffle " + i, R.drawable.ic_indicator_shuffle_on, resId((ImageView) a.findViewById(R.id.indicator_shuffle)));
            assertEquals("repeat " + i, R.drawable.ic_indicator_repeat_one, resId((ImageView) a.findViewById(R.id.indicator_repeat)));
            assertEquals("shuffle " + i, PlaylistMode.SHUFFLE, shown().getPlaylistMode());
            assertEquals("repeat " + i, RepeatMode.ONE_TRACK, shown().getRepeatMode());
            ctl.pause().stop().destroy();
            run();
            start();
        }
        assertTrue(menu(R.id.repeat_mode_all));
        assertEquals(RepeatMode.ALL_TRACKS, svc.getRepeatMode());
        // The return value is not asserted.
        menu(R.id.shuffle_mode_off); // left unhandled, as in Audio66375
        assertEquals(R.drawable.ic_indicator_repeat_all, resId((ImageView) a.findViewById(R.id.indicator_repeat)));
        assertEquals(R.drawable.ic_indicator_shuffle_off, resId((ImageView) a.findViewById(R.id.indicator_shuffle)));
    }

    @Test
    public void trackInfoShowsTheItemsFieldsAndStreamMetadata() throws Exception {
        int stream = indexOf("stream");
        // A section with no stream shows the info for row 0, which gets no metadata line.
        int item = Math.max(stream, 0);
        String title = tracks("titles")[item];
        // A status page on port 8000, the port the stream URLs use; its comma-separated values
        // supply the listener, peak, max, unique and bitrate numbers asserted below.
        HttpServer radio = serve(8000, "/7.html", "text/html", "<html><body>12,1,40,100,9,128,Evening Song</body></html>");
        try {
            start();
            // Group 6 opens the track info dialog; the lookup is asynchronous, so the test waits
            // for the title view.
            context(6, item);
            waitFor(() -> dialogText(R.id.title_text) != null);
        } finally {
            // Stopping in finally frees port 8000 even when the wait fails.
            radio.stop(0);
        }
        // A stream's title is followed by a blank line and the song title read from the status
        // page.
        assertEquals(stream < 0 ? title : title + "\n\nEvening Song", dialogText(R.id.title_text));
        assertEquals(true, field("showingTrackInfo"));
        if (stream >= 0) { // an asset shows its tags, which these files lack
            assertEquals(tracks("descriptions")[item], dialogText(R.id.description_text));
            assertEquals("Stream is online\nListeners: 12 (9 unique)\nPeak listeners: 40\nMax listeners: 100\nBitrate: 128 kbps",
                    dialogText(R.id.shoutcast_text));
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(false, field("showingTrackInfo"));
        // Removing the managed dialog makes the next showing create and prepare it again, with row
        // 0's data.
        a.removeDialog(2); // Robolectric, unlike Android, prepares a managed dialog only when creating it
        context(6, 0);
        waitFor(() -> dialogText(R.id.title_text) != null);
        assertEquals(tracks("titles")[0], dialogText(R.id.title_text));
        a.showDialog(3); // the progress dialog with no item to look up
        ShadowLooper.idleMainLooper();
        assertEquals(a.getString(R.string.unable_to_get_track_info), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ringtoneNotificationAndAlarmGoThroughSetRingtoneServiceButNotForAStream() {
        start();
        int[] types = { RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM };
        // Groups 1, 2 and 3 map through types[group - 1] to ringtone, notification and alarm;
        // run() hands the intent to SetRingtoneService, which then sets the default URI checked
        // below.
        for (int group = 1; group <= 3; group++) {
            context(group, 1);
            Intent in = run().get(0);
            assertEquals(SetRingtoneService.class.getName(), in.getComponent().getClassName());
            assertEquals(types[group - 1], in.getIntExtra("com.BelvaRix.AghaniMisrya2017.SetRingtoneService.RINGTONE_TYPE", 0));
            assertNotNull(RingtoneManager.getActualDefaultRingtoneUri(a, types[group - 1]));
        }
        int stream = indexOf("stream");
        if (stream >= 0) {
            // Group 2 on a stream is refused with a toast, and no service is started.
            context(2, stream);
            assertEquals("A live stream cannot be set as the notification sound.", ShadowToast.getTextOfLatestToast());
            assertTrue(run().isEmpty());
        }
        // With no phone radio, setting a ringtone is refused with a toast.
        shadowOf((TelephonyManager) a.getSystemService(Context.TELEPHONY_SERVICE)).setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        context(1, 0);
        assertEquals(a.getString(R.string.unable_to_set_ringtone_on_wifi), ShadowToast.getTextOfLatestToast());
        // With storage removed, the alarm request is refused before any service starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        context(3, 0);
        assertEquals("Unable to set the alarm sound: no external storage.", ShadowToast.getTextOfLatestToast());
        assertTrue(run().isEmpty());
    }

    @Test
    public void shareSendsTheTrackThroughTheActionProviderAndTheContextMenu() throws Exception {
        start();
        Intent shared = shared();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // Before anything plays, the action provider shares the first track, "Tone A"; group 4 on
        // row 1 shares "Tone B" through startActivity instead.
        assertEquals("Listening to Tone A", shared.getStringExtra(Intent.EXTRA_TEXT));
        context(4, 1);
        Intent sent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("Listening to Tone B", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aRemoteTrackIsCachedByTheCacheServiceAndAnAssetTrackIsNot() throws Exception {
        start();
        int remote = indexOf("remote");
        int item = Math.max(remote, 0);
        // Group 12 asks for the row to be cached; the downloader appears among the started intents
        // only for a remote track.
        context(12, item);
        boolean downloader = false;
        for (Intent in : run()) downloader |= FileDownloader.class.getName().equals(in.getComponent().getClassName());
        assertEquals(remote >= 0, downloader);
        if (remote >= 0) {
            // The remote track's URI from the files array is the cache's key.
            String uri = tracks("files")[remote];
            assertTrue(cache.isDownloaded(uri));
            assertTrue(new File(cache.getItemPath(uri)).exists());
            a.getListView().performItemClick(null, remote, remote);
            run();
            assertTrue(svc.isPlaying());
            // Once downloaded, the track plays from the cached file rather than as a stream, and
            // the cache marks its status PLAYING.
            assertFalse(svc.isStreaming());
            waitFor(() -> cache.getItemStatus(uri) == CacheState.PLAYING);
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
        // Home goes up to the launcher activity.
        assertEquals(AghaniMisrya2017.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stoppedBeforeTheServiceConnectsItUnbindsAndBindsAgainOnStart() {
        // Connections bound before this test are removed from the comparison, so only the two made
        // by this activity are counted.
        List<ServiceConnection> earlier = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        ctl = Robolectric.buildActivity(type).create().start();
        List<ServiceConnection> bound = new ArrayList<>(shadowOf(app).getBoundServiceConnections());
        bound.removeAll(earlier);
        assertEquals(2, bound.size()); // playback and cache, neither connected yet
        ctl.stop();
        // Stopping before either connection arrives must still unbind both, and start() must bind
        // the same connection objects again.
        assertTrue(shadowOf(app).getUnboundServiceConnections().containsAll(bound));
        ctl.start();
        assertTrue(shadowOf(app).getBoundServiceConnections().containsAll(bound));
    }

    @Test
    public void adManagerFollowsTheLifecycle() throws Exception {
        // currentActivity is static, so it is read with a null receiver; it holds the resumed
        // activity and is cleared on destroy.
        Field current = AdManager.class.getDeclaredField("currentActivity");
        current.setAccessible(true);
        start();
        assertSame(a, current.get(null));
        ctl.pause().stop().destroy();
        assertNull(current.get(null));
    }

    /** Sections whose managers, as first written, build the expanded playlist from the arrays alone. */
    static final List<String> REBUILT = Arrays.asList("Audio66510", "Audio66515", "Audio66522", "Audio66629", "Audio66637");

    /**
     * The section's PlaylistManager, driven by the intents its activity sends: the current playlist
     * holds an M3U entry, which EXPAND replaces by the M3U's tracks before the section's tracks.
     */
    @Test
    public void playlistManagerLoadsExpandsAndSaves() throws Exception {
        // e.g. "com.BelvaRix.AghaniMisrya2017.Audio66375_PlaylistManager".
        String pmName = getClass().getPackage().getName() + "." + name + "_PlaylistManager";
        Class<?> pmClass = Class.forName(pmName);
        // Both accessors are static, so they are invoked with a null receiver and share state
        // across manager instances.
        Method set = pmClass.getDeclaredMethod("setCurrentPlaylist", Playlist.class);
        Method current = pmClass.getDeclaredMethod("getCurrentPlaylist");
        IntentService pm = intentService(pmName);
        String prefix = "com.BelvaRix.AghaniMisrya2017." + name + ".PlaylistManager.";
        String file = name + "_test_playlist.json";
        // A file that does not exist yields PLAYLIST_NOT_LOADED with status NOT_FOUND.
        handle(pm, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", "missing.json"));
        assertEquals(prefix + "broadcast.PLAYLIST_NOT_LOADED", lastBroadcast().getAction());
        assertEquals("NOT_FOUND", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // Text that does not parse as a playlist, in the app's private files, yields ERROR_LOADING
        // instead.
        try (OutputStream out = app.openFileOutput(file, Context.MODE_PRIVATE)) {
            out.write("not a playlist".getBytes("UTF-8"));
        }
        handle(pm, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file));
        assertEquals("ERROR_LOADING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        // The current playlist holds one entry, the served M3U, as a PLAYLIST item.
        set.invoke(null, new Playlist(name + "/t", name + "/t", "", "", Collections.singletonList(new AudioItem(base + "playlist.m3u",
                "More", "", "", "", "", "", PlaylistDataSource.PLAYLIST)), PlaylistMode.SEQUENTIAL, RepeatMode.OFF, null, null, null, null));
        // EXPAND receives the resource ids of the four parallel arrays and rebuilds the playlist
        // from them.
        handle(pm, new Intent(prefix + "action.EXPAND").putExtra(EXTRA + "FILES_RES_ID", res(name + "_track_files", "array"))
                .putExtra(EXTRA + "TITLES_RES_ID", res(name + "_track_titles", "array"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", res(name + "_track_descriptions", "array"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", res(name + "_track_types", "array")));
        assertEquals(prefix + "broadcast.PLAYLIST_EXPANDED", lastBroadcast().getAction());
        Playlist expanded = (Playlist) current.invoke(null);
        // Sections not in REBUILT put the M3U's two tracks first, then the section's own list; for
        // arrays [Tone A, Tone B] this gives [Tone D, Night Radio, Tone A, Tone B]. REBUILT
        // sections give listed() alone.
        List<String> titles = new ArrayList<>(REBUILT.contains(name) ? Collections.emptyList() : Arrays.asList("Tone D", "Night Radio"));
        titles.addAll(listed());
        List<String> got = new ArrayList<>();
        for (AudioItem t : expanded.getTracks()) got.add(t.getTitle());
        assertEquals(titles, got);
        // Since the titles equal the tracks one for one, an index into titles is an index into the
        // expanded playlist; the chosen radio entry must come out as a STREAM.
        assertEquals(PlaylistDataSource.STREAM, expanded.getItem(titles.indexOf(REBUILT.contains(name) ? "Local Radio" : "Night Radio")).getSource());
        handle(pm, new Intent(prefix + "action.SAVE").putExtra(EXTRA + "FILENAME", file));
        assertEquals(prefix + "broadcast.PLAYLIST_SAVED", lastBroadcast().getAction());
        // Clearing the current playlist ensures that the LOAD below is what sets it.
        set.invoke(null, (Playlist) null);
        handle(pm, new Intent(prefix + "action.LOAD").putExtra(EXTRA + "FILENAME", file));
        assertEquals(prefix + "broadcast.PLAYLIST_LOADED", lastBroadcast().getAction());
        Playlist loaded = (Playlist) current.invoke(null);
        assertNotSame(expanded, loaded);
        // The loaded playlist is a new object with the same tracks in the same order.
        assertTrue(loaded.isSameAs(expanded) && loaded.hasSameOrder(expanded));
        // Cancelled with its last expander, and cancelled before it ever made one: one error each.
        for (IntentService cancelled : Arrays.asList(pm, intentService(pmName))) {
            // CANCEL goes through onStartCommand, as the system would deliver it, not through the
            // handler; the EXPAND handled next must then send exactly one broadcast, an ERROR with
            // status CANCELLED_EXPANDING.
            cancelled.onStartCommand(new Intent(prefix + "action.CANCEL"), 0, 1);
            int sent = shadowOf(app).getBroadcastIntents().size();
            handle(cancelled, new Intent(prefix + "action.EXPAND"));
            assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
            assertEquals(prefix + "broadcast.ERROR", lastBroadcast().getAction());
            assertEquals("CANCELLED_EXPANDING", lastBroadcast().getStringExtra(EXTRA + "STATUS"));
        }
        set.invoke(null, (Playlist) null); // the field is static: leave none for the next test
    }
}
