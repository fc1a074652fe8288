/*
 * Plays the system's part for the section tests: setUp starts a local HTTP server with a playlist
 * file, a WAV body and an HTML page, and builds the cache and audio services so that any bind from
 * an activity reaches these two instances. run() then hands each intent the activity starts to the
 * matching service, and idles the main looper before and after, so broadcasts and posted work land
 * in order. The remaining helpers read views, press buttons and pick menu items on the activity
 * that start() leaves in `a`.
 */
package com.BelvaRix.AghaniMisrya2017;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.internal.view.menu.ActionMenuItem;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * What the section tests share: they play the part of the system for started services (Robolectric
 * runs none), and a server on 127.0.0.1:8080 serves the section's playlist file and remote tracks.
 */
abstract class SectionHarness<A extends SherlockListActivity> {
    /**
     * Key prefix shared by the extras of every section's playlist manager, whose action names
     * carry a per-section prefix of their own.
     */
    static final String EXTRA = "com.BelvaRix.AghaniMisrya2017.PlaylistManager.extra.";
    final Application app = RuntimeEnvironment.getApplication();
    final Class<A> type;
    final String name;
    final String base;
    HttpServer server;
    AudioService svc;
    AudioCacheService cache;
    ActivityController<A> ctl;
    A a;

    SectionHarness(Class<A> type) {
        this.type = type;
        this.name = type.getSimpleName();
        this.base = "http://127.0.0.1:8080/" + name + "/";
    }

    /** Serves path, content type, body triples on 127.0.0.1:port, waiting a while for a busy port. */
    static HttpServer serve(int port, String... files) throws Exception {
        HttpServer s = null;
        // Makes at most 101 attempts with 100 sleeps of 100 ms between them (about 10 s), so a
        // port still held by the previous test's server can be freed; the 101st failure rethrows
        // the BindException.
        for (int i = 0; s == null; i++) {
            try {
                s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            } catch (BindException e) {
                if (i == 100) throw e;
                Thread.sleep(100);
            }
        }
        // files must come in whole triples of path, content type and body; an odd remainder would
        // index past the array.
        for (int i = 0; i < files.length; i += 3) {
            final String type = files[i + 1];
            // ISO-8859-1 turns each character into one byte, so the Content-Length sent below
            // equals the string's length.
            final byte[] body = files[i + 2].getBytes("ISO-8859-1");
            s.createContext(files[i], ex -> {
                ex.getResponseHeaders().set("Content-Type", type);
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
        }
        s.start();
        return s;
    }

    @Before
    public void setUp() throws Exception {
        String dir = "/" + name + "/";
        // The M3U lists two entries, "Tone D" on this server and "Night Radio" on port 8000 with
        // length -1; listed() in SectionsTest expects these two titles where a playlist entry
        // stands.
        server = serve(8080, dir + "playlist.m3u", "audio/x-mpegurl",
                "#EXTM3U\n#EXTINF:3,Tone D\n" + base + "tone_d.wav\n#EXTINF:-1,Night Radio\nhttp://127.0.0.1:8000/night\n",
                dir + "tone_c.wav", "audio/wav", "RIFF....WAVEfmt tone c",
                dir + "page.html", "text/html", "<html>not audio</html>");
        // Every source given to a MediaPlayer reports 180000 ms, which is the 3:00 the seek bar
        // test expects.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The cache service is built and its binder registered before any activity exists, so the
        // activity's bindService gets this instance and the tests can query it directly.
        cache = Robolectric.buildService(AudioCacheService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, AudioCacheService.class),
                new ComponentName(app, AudioCacheService.class), cache.onBind(null));
        svc = Robolectric.buildService(AudioService.class).create().get();
        // Binding only matches an intent with the START action as well as the class, so the
        // registration uses exactly that intent.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.BelvaRix.AghaniMisrya2017.audio.action.START",
                null, app, AudioService.class), new ComponentName(app, AudioService.class), svc.onBind(null));
    }

    @After
    public void tearDown() {
        // stop(0) releases the port at once, so the next test's serve on 8080 rarely has to wait.
        server.stop(0);
    }

    /** A new instance of the named IntentService (a playlist manager, FileDownloader, SetRingtoneService). */
    static IntentService intentService(String className) throws Exception {
        return Robolectric.buildIntentService(Class.forName(className).asSubclass(IntentService.class)).create().get();
    }

    /** Hands the intent to the IntentService, as its worker thread would. */
    static void handle(IntentService service, Intent in) throws Exception {
        // onHandleIntent is protected, so reflection calls it; it runs synchronously on the test
        // thread instead of a worker.
        Method m = IntentService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        m.setAccessible(true);
        m.invoke(service, in);
    }

    /** Hands each started intent to its service, as the system would, until none is left. */
    List<Intent> run() {
        List<Intent> seen = new ArrayList<>();
        Map<String, IntentService> managers = new HashMap<>();
        try {
            // The cap of 50 intents ends a chain of services that keep starting each other; each
            // pass first idles the main looper so that posted work can start its services.
            for (int i = 0; i < 50; i++) {
                ShadowLooper.idleMainLooper();
                Intent in = shadowOf(app).getNextStartedService();
                if (in == null) break;
                seen.add(in);
                String c = in.getComponent().getClassName();
                if (c.endsWith("_PlaylistManager")) {
                    // Managers are kept by class name for the whole call, so state one intent
                    // leaves behind is seen by the next intent to the same manager.
                    if (!managers.containsKey(c)) managers.put(c, intentService(c));
                    handle(managers.get(c), in);
                } else if (c.equals(AudioService.class.getName()) && !in.getAction().endsWith(".START")) svc.onStartCommand(in, 0, 0);
                else if (c.equals(FileDownloader.class.getName()) || c.equals(SetRingtoneService.class.getName())) handle(intentService(c), in);
            }
        } catch (Exception e) {
            // Wraps checked reflection failures so that callers need not declare them.
            throw new AssertionError(e);
        }
        ShadowLooper.idleMainLooper();
        return seen;
    }

    static Intent find(List<Intent> intents, String action) {
        for (Intent in : intents) if (action.equals(in.getAction())) return in;
        return null;
    }

    A start() {
        // setup() takes the activity through create, start, postCreate and resume; run() then
        // serves the intents it started on the way.
        ctl = Robolectric.buildActivity(type).setup();
        a = ctl.get();
        run();
        return a;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls for about 5 s of real time (200 × 25 ms), idling the looper each time so that
        // results posted from background threads are delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    View row(int position) {
        ListView list = a.getListView();
        // Asks the adapter for a fresh row with no convertView, so the row reflects the adapter's
        // current state rather than whatever is on screen.
        return list.getAdapter().getView(position, null, list);
    }

    void click(int id) {
        // Follows the click with run() so that the services it starts have acted before the caller
        // checks anything.
        a.findViewById(id).performClick();
        run();
    }

    boolean menu(int id) {
        return a.onOptionsItemSelected(new ActionMenuItem(a, 0, id, 0, 0, null));
    }

    void context(int group, int position) {
        // The item id carries the row position and the group id picks the action, as the
        // context-menu tests use them.
        RoboMenuItem item = new RoboMenuItem(position);
        item.setGroupId(group);
        a.onContextItemSelected(item);
    }

    /** The intent the share item's action provider hands out, once the options menu is made. */
    Intent shared() throws Exception {
        MenuBuilder menu = new MenuBuilder(a);
        a.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(R.id.share).getActionProvider());
        // ActivityChooserModel.get is private and keyed by history file name; asking with
        // "share_history.xml" returns the model the share provider filled in, and its getIntent is
        // the intent it will send.
        Method get = Class.forName("com.actionbarsherlock.widget.ActivityChooserModel").getDeclaredMethod("get", Context.class, String.class);
        get.setAccessible(true);
        Object model = get.invoke(null, a, "share_history.xml");
        Method getIntent = model.getClass().getDeclaredMethod("getIntent");
        getIntent.setAccessible(true);
        return (Intent) getIntent.invoke(model);
    }

    static int resId(ImageView view) {
        // The drawable resource id the view's image was created from, used to tell indicator icons
        // and backgrounds apart.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }
}
