/*
 * Tests get their inputs from PlaylistBuilder, PlaylistStorage or the harness, and check status,
 * files, list rows and started intents. Every playlist file here is Audio66375_playlist.json in
 * the files directory, so each test that reads the file writes it first.
 */
package com.BelvaRix.AghaniMisrya2017;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * What only Audio66375 has, on the shared SectionHarness (services played by the test, a server on
 * 127.0.0.1:8080): its playlist entry, refreshed through the playlist file; the share text of the tags
 * of a saved playlist, which it loads at start; and the rules that need no section (playlist order,
 * storage and max age, downloads refused, time). SectionsTest runs its jobs as those of every section.
 */
@RunWith(RobolectricTestRunner.class)
public class Audio66375Test extends SectionHarness<Audio66375> {
    /**
     * Base url on the test server; a file name appended to it forms a remote track uri.
     */
    static final String BASE = "http://127.0.0.1:8080/Audio66375/";
    /**
     * Prefix of the PlaylistManager actions; EXPAND, SAVE and LOAD are appended to it.
     */
    static final String PM = "com.BelvaRix.AghaniMisrya2017.Audio66375.PlaylistManager.action.";

    public Audio66375Test() {
        super(Audio66375.class);
    }

    @Test
    public void refreshExpandsSavesAndReloadsTheList() {
        start();
        Playlist shown = a.playlist;
        assertTrue(menu(R.id.refresh));
        // The refresh item must lead to an EXPAND intent that asks for a save once the tracks are
        // expanded.
        Intent expand = find(run(), PM + "EXPAND");
        assertTrue(expand.getBooleanExtra(EXTRA + "SAVE_AFTER_EXPANDING", false));
        // A new Playlist object replaces the one shown, and the list then has six rows.
        assertNotSame(shown, a.playlist);
        assertEquals(6, a.getListView().getAdapter().getCount());
        assertEquals(PlaylistStatus.SAVED, Audio66375_PlaylistManager.readStatus(a));
        assertTrue(new File(a.getFilesDir(), "Audio66375_playlist.json").exists());
        shown = a.playlist;
        // Stopping must send SAVE. Restarting must send LOAD with a max age of 86400000 ms, which
        // is one day.
        ctl.pause().stop();
        assertNotNull(find(run(), PM + "SAVE"));
        ctl.restart();
        Intent load = find(run(), PM + "LOAD");
        assertEquals(86400000L, load.getLongExtra(EXTRA + "MAX_AGE_MILLISECS", 0));
        assertNotSame(shown, a.playlist);
        assertEquals("Tone D", a.playlist.getItem(4).getTitle());
        // The adapter must hold the playlist's own item objects, not copies; this is checked at
        // row 4.
        assertSame(a.playlist.getItem(4), a.getListAdapter().getItem(4));
    }

    @Test
    public void fileDownloaderRefusesPagesAndFailedRequests() {
        // The downloader accepts both requests, but each ends in ERROR and leaves no file at the
        // item path.
        for (String name : Arrays.asList("page.html", "missing.wav")) {
            assertTrue(cache.downloadFile(BASE + name, false, false));
            run();
            assertEquals(CacheState.ERROR, cache.getItemStatus(BASE + name));
            assertFalse(new File(cache.getItemPath(BASE + name)).exists());
        }
    }

    @Test
    public void playlistNextFollowsRepeatAndShuffleRules() {
        // Three tracks with empty tag arrays; index 2 is the last one.
        Playlist p = new PlaylistBuilder(app).setName("n").addTracks(new String[] { "a", "b", "c" },
                new String[0], new String[0], new String[0]).build();
        p.setCurrentIndex(2);
        // With repeat off, next at the last track returns false and leaves the index at 2.
        assertFalse(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ONE_TRACK);
        // ONE_TRACK keeps index 2, ALL_TRACKS wraps 2 to 0, and previous from 0 wraps back to 2.
        assertTrue(p.next(AdvanceReason.COMPLETED));
        assertEquals(2, p.getCurrentIndex());
        p.setRepeatMode(RepeatMode.ALL_TRACKS);
        assertTrue(p.next(AdvanceReason.COMPLETED));
        assertEquals(0, p.getCurrentIndex());
        assertTrue(p.previous());
        assertEquals(2, p.getCurrentIndex());
        p.setPlaylistMode(PlaylistMode.SHUFFLE);
        // After shuffle the current index is still 2. The two next calls must each reach an index
        // not yet visited, and a third call must fail because all three are visited and repeat is
        // off.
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
        // The timestamp lies between before and now, which shows save stamps the current time and
        // load reads it back.
        assertTrue(loaded.timestamp >= before && loaded.timestamp <= System.currentTimeMillis());
        AudioItem item = loaded.getPlaylist(app).getItem(0);
        assertTrue(item.isSameAs(p.getItem(0)));
        assertEquals("T|d|A|B|2001|g", String.join("|", item.getTitle(), item.getDescription(), item.getArtist(), item.getAlbum(), item.getYear(), item.getGenre()));
        // After the round trip, the folder equals the name the playlist was built with.
        assertEquals("Audio66375/x", loaded.getPlaylist(app).getFolder());
        Audio66375_PlaylistManager pm = Robolectric.buildIntentService(Audio66375_PlaylistManager.class).create().get();
        File file = new File(app.getFilesDir(), "Audio66375_playlist.json");
        // Each case is {offset of the timestamp from now, max age}. Two days old with a one-day
        // max age gives STALE. A minute in the future with the same max age also gives STALE. Two
        // days old with max age 0 gives FRESH.
        long[][] cases = { { -2 * 86400000L, 86400000L }, { 60000L, 86400000L }, { -2 * 86400000L, 0 } };
        PlaylistStatus[] expected = { PlaylistStatus.STALE, PlaylistStatus.STALE, PlaylistStatus.FRESH };
        for (int i = 0; i < cases.length; i++) {
            JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            json.put("timestamp", System.currentTimeMillis() + cases[i][0]);
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(json.toString().getBytes("UTF-8"));
            }
            // The current playlist is cleared first, so each case's result comes only from this
            // LOAD.
            Audio66375_PlaylistManager.setCurrentPlaylist(null);
            pm.onHandleIntent(new Intent(PM + "LOAD").putExtra(EXTRA + "FILENAME", "Audio66375_playlist.json")
                    .putExtra(EXTRA + "MAX_AGE_MILLISECS", cases[i][1]));
            assertEquals(expected[i], Audio66375_PlaylistManager.readStatus(app));
            // Only a FRESH load sets the current playlist.
            assertEquals(expected[i] == PlaylistStatus.FRESH, Audio66375_PlaylistManager.getCurrentPlaylist() != null);
        }
    }

    @Test
    public void shareTextOfTheActionProviderAndContextMenuNamesTitleArtistAlbumYearAndOnlyAUrl() throws Exception {
        // The four tracks cover each form of share text. A remote track gives its title, its
        // non-empty tags in parentheses, then its url. An asset track gives its title and tags but
        // no url. A stream with no title gives only its url, even though it has an artist tag.
        new PlaylistStorage(new PlaylistBuilder(app).setName("Audio66375/playlist_478738_499528_66375").setTracks(Arrays.asList(
                new AudioItem(BASE + "x.wav", "T", "", "A", "B", "2001", "", PlaylistDataSource.REMOTE),
                new AudioItem("tone_a.wav", "U", "", "", "B", "", "", PlaylistDataSource.ASSET),
                new AudioItem("tone_b.wav", "V", "", "", "", "1999", "", PlaylistDataSource.ASSET),
                new AudioItem("http://127.0.0.1:8000/s", "", "", "A", "", "", "", PlaylistDataSource.STREAM))).build())
                .save(app, "Audio66375_playlist.json");
        start();
        String[] expected = { "T (A, B, 2001) " + BASE + "x.wav", "U (B)", "V (1999)", "http://127.0.0.1:8000/s" };
        // The action provider's text is the first track's.
        Intent shared = shared();
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Listening to " + expected[0], shared.getStringExtra(Intent.EXTRA_TEXT));
        for (int i = 0; i < expected.length; i++) {
            // For each row i, context(4, i) must start an activity carrying that row's share text.
            context(4, i);
            assertEquals("Listening to " + expected[i], shadowOf(a).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        }
    }

    @Test
    public void timeFormatterWritesMinutesAndTwoDigitSeconds() {
        // The cases cover a negative time, truncation of 999 ms to 0:00, the 59-second edge, and
        // 3599000 ms as 59:59 with the minutes left unpadded.
        int[] millis = { -1, 0, 999, 59999, 75000, 600000, 3599000 };
        String[] expected = { "0:00", "0:00", "0:00", "0:59", "1:15", "10:00", "59:59" };
        for (int i = 0; i < millis.length; i++) {
            assertEquals(expected[i], TimeFormatter.format(millis[i]));
        }
    }
}
