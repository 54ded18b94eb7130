package com.soldelia.baseradio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.soldelia.baseradio.activities.SplashScreenActivity;
import com.soldelia.baseradio.activities.StationActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.models.Station;
import com.soldelia.baseradio.playback.AudioPlayerService;
import com.soldelia.baseradio.utils.data.DatabaseManager;
import com.soldelia.radiotailandia.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Runs the app as its host does: Robolectric launching MainActivity against the stub web server. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    /** The stub server's log: one line per request, REPORT lines for reports. */
    private static final Path LOG = Paths.get(System.getProperty("stub.log"));
    protected Application app;
    protected AudioPlayerService service;
    private final List<Activity> activities = new ArrayList<>();
    private int logStart;

    @BeforeClass
    public static void waitForStubServer() throws Exception {
        // 300 rounds of at most 200 ms to connect plus 100 ms of sleep: about 90 s at most for the
        // server on port 443.
        for (int i = 0; i < 300; i++) {
            try (Socket s = new Socket()) {
                s.connect(new InetSocketAddress("127.0.0.1", 443), 200);
                return;
            } catch (Exception e) {
                Thread.sleep(100);
            }
        }
        fail("stub web server is not up");
    }

    /**
     * One JVM runs every test, so nothing of an earlier test may reach this one: a new LocalBroadcastManager,
     * database and remote config (their instances are static), and AsyncTasks side by side, as the serial
     * executor would queue this test's tasks behind those of the earlier tests' screens.
     */
    @Before
    public void isolate() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reset(LocalBroadcastManager.class, "mInstance");
        reset(DatabaseManager.class, "instance");
        reset(FirebaseRemoteConfig.class, "instance");
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // count reads the whole shared log, so the lines written before this test are skipped from
        // here on.
        logStart = (int) count("");
    }

    /** Clears a static singleton field, so that the next getInstance makes a new one for this test's app. */
    static void reset(Class<?> type, String name) throws Exception {
        Field instance = type.getDeclaredField(name);
        instance.setAccessible(true);
        // A static field, so the object argument is null.
        instance.set(null, null);
    }

    /** Stops the player and destroys the screens; never advances the clock (exit()'s task must not run). */
    @After
    public void close() {
        if (service != null) service.stopAudio(true);
        // Newest first, the reverse of the order the screens were built.
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity a = activities.get(i);
            if (a instanceof StationsActivity) ((StationsActivity) a).stop_thread(); // the song name thread
            if (!a.isDestroyed()) InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(a);
        }
    }

    /** Runs the main looper until the condition holds, waiting for the network threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        // 400 rounds with 50 ms of sleep: about 20 s, plus the looper's time, before it fails.
        for (int i = 0; i < 400; i++) {
            idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    /** Moves the clock in small steps, so ExoPlayer's thread and the network go on too. */
    protected void until(BooleanSupplier condition) throws Exception {
        // Limited to 30 s of wall time; each round moves the looper clock 20 ms and sleeps 10 ms
        // so that other threads run.
        for (long end = System.currentTimeMillis() + 30000; !condition.getAsBoolean() && System.currentTimeMillis() < end; ) {
            advance(20);
            Thread.sleep(10);
        }
        // Checked again so that running out of time fails with a message.
        assertTrue("condition not reached", condition.getAsBoolean());
    }

    /** Runs only what is due now on the main looper: never a later task such as exit()'s. */
    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected int id(String name, String type) {
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }

    protected <V extends View> V view(Activity a, String name) {
        return a.findViewById(id(name, "id"));
    }

    protected <V extends View> V view(View root, String name) {
        return root.findViewById(id(name, "id"));
    }

    protected String text(View v) {
        return ((TextView) v).getText().toString();
    }

    protected DatabaseManager db() {
        return DatabaseManager.getInstance(app);
    }

    /** Lines of the stub server's log, since this test began, that hold the text. */
    protected long count(String text) {
        try {
            List<String> lines = Files.readAllLines(LOG);
            // Only the lines from logStart on; the log is only appended to while the tests run.
            return lines.subList(logStart, lines.size()).stream().filter(l -> l.contains(text)).count();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The dialog a showed last (getLatestDialog() may be one that a late callback of an earlier test showed). */
    protected Dialog dialog(Activity a) {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            Context c = d.getContext();
            while (c != a && c instanceof ContextWrapper) c = ((ContextWrapper) c).getBaseContext();
            if (c == a) last = d;
        }
        return last;
    }

    /** The host's part: binds the real AudioPlayerService when an activity asks for it. */
    protected void bindRealService() {
        service = Robolectric.setupService(AudioPlayerService.class);
        // From here on, bindService for this component gets this service's binder, so the screens
        // talk to the same instance the test holds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
    }

    /** Builds the screen (destroyed after the test). */
    protected <T extends Activity> T build(Class<T> type, Intent intent) {
        // setup() takes the screen through create, start and resume, so it is on screen as after a
        // real launch.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        activities.add(activity);
        return activity;
    }

    protected <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        return build(type, intent);
    }

    /** MainActivity -> SplashScreenActivity (sync with the server) -> StationsActivity. */
    protected StationsActivity startApp() throws InterruptedException {
        bindRealService();
        SplashScreenActivity splash = next(build(MainActivity.class, null), SplashScreenActivity.class);
        // The splash's first second is run; the sync then goes on on network threads until it
        // starts the list.
        advance(1000);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, StationsActivity.class);
    }

    /** The list after its first second, its loading dialog gone (the list then takes taps) and its notice shown. */
    protected StationsActivity ready() throws Exception {
        StationsActivity st = startApp();
        Dialog loading = dialog(st);
        assertTrue(loading instanceof ProgressDialog);
        advance(1000);
        // dialog(st) no longer being the loading dialog means the notice has replaced it.
        waitFor(() -> !loading.isShowing() && dialog(st) != loading);
        return st;
    }

    /** The ListView of the current page's fragment. */
    protected ListView list(StationsActivity a) {
        idle();
        // Page 1 is the favourites tab; any other page shows the full list.
        String type = this.<ViewPager>view(a, "pager").getCurrentItem() == 1 ? "favorite" : "all";
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            // Only a fragment with a view counts, as the pager can keep fragments whose view is
            // gone.
            if (f.getView() != null && type.equals(f.getArguments().getString("filter_type"))) return view(f.getView(), "listview_stations");
        }
        throw new AssertionError("no fragment for " + type);
    }

    /** The names the list of the current tab shows, printed as the README's start shows them. */
    protected List<String> shown(StationsActivity a) {
        ListView list = list(a);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) names.add(((Station) list.getItemAtPosition(i)).getName());
        for (String name : names) System.out.println("STATION " + name);
        return names;
    }

    /** Taps the station on the list; the station screen that opens. */
    protected StationActivity tap(StationsActivity st, int nid) {
        ListView list = list(st);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Item ids are the stations' nids; the click needs no view.
            if (list.getAdapter().getItemId(i) == nid) list.performItemClick(null, i, nid);
        }
        // Fails unless the tap started a station screen.
        return next(st, StationActivity.class);
    }
}
