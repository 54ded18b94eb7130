package com.soldelia.baseradio;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.soldelia.baseradio.activities.SplashScreenActivity;
import com.soldelia.baseradio.activities.StationsActivity;
import com.soldelia.baseradio.playback.AudioPlayerService;
import com.soldelia.radiotailandia.MainActivity;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Runs the app as its host does: Robolectric launching MainActivity against the stub web server. */
@RunWith(RobolectricTestRunner.class)
public abstract class RadioTestBase {
    protected Application app;
    protected AudioPlayerService service;

    @BeforeClass
    public static void waitForStubServer() throws Exception {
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

    /** Runs the main looper until the condition holds, waiting for the network threads. */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("condition not reached");
    }

    protected void advance(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The host's part: binds the real AudioPlayerService when an activity asks for it. */
    protected void bindRealService() {
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.setupService(AudioPlayerService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioPlayerService.class), service.onBind(null));
    }

    protected <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from, intent);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** MainActivity -> SplashScreenActivity (sync with the server) -> StationsActivity. */
    protected StationsActivity startApp() throws InterruptedException {
        bindRealService();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SplashScreenActivity splash = next(main, SplashScreenActivity.class).get();
        advance(1000);
        waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
        return next(splash, StationsActivity.class).get();
    }
}
