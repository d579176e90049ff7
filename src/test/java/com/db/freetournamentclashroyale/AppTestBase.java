package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import stubserver.StubServer;

/**
 * Runs the app against the server stand-in, started once for all test classes and emptied
 * before each test. The device's own unique id is "device-1".
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {

    protected static final String ME = "device-1";
    protected static StubServer server;
    protected MainActivity activity;

    @Before
    public void startServer() throws IOException {
        if (server == null) {
            try {
                server = StubServer.start();
            } catch (BindException e) {
                // the README's own stand-in is running: use it as it is
            }
        }
        if (server != null)
            server.reset();
        FirebaseMessaging.getInstance().topics.clear();
        device(ME);
    }

    protected static void device(String uniqueId) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, uniqueId);
    }

    /** Starts the app; with an account unless name is null. */
    protected MainActivity start(String name) {
        if (name != null) {
            call(ME, l -> com.db.freetournamentclashroyale.utils.RequestManager.createAccount(RuntimeEnvironment.getApplication(), name, name + "@mail.com", 2, l));
            Utils.savePreferences(RuntimeEnvironment.getApplication(), "is_account_created", true);
            Utils.savePreferences(RuntimeEnvironment.getApplication(), "chat_username", name);
        }
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** Lets the main looper run for about 100 ms of app time. */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void await(BooleanSupplier done) {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        idle();
    }

    /** Makes one server call as the given device and returns its answer body, or null on refusal. */
    protected static String call(String device, Consumer<OnResponseListener> request) {
        AtomicReference<String[]> answer = new AtomicReference<>();
        device(device);
        request.accept((response, method, success) -> answer.set(new String[]{success ? response : null}));
        device(ME);
        await(() -> answer.get() != null);
        return answer.get()[0];
    }

    protected Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    protected void click(int id) {
        View v = activity.findViewById(id);
        assertTrue("not shown: " + activity.getResources().getResourceEntryName(id), v != null && v.isShown());
        v.performClick();
        idle();
    }

    protected String text(int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }
}
