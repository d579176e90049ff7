package com.db.freetournamentclashroyale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.view.View;

import com.db.freetournamentclashroyale.utils.OnResponseListener;
import com.db.freetournamentclashroyale.utils.RequestManager;
import com.db.freetournamentclashroyale.utils.Utils;
import com.google.firebase.messaging.FirebaseMessaging;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
    private final List<ActivityController<MainActivity>> windows = new ArrayList<>();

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
            call(ME, l -> RequestManager.createAccount(RuntimeEnvironment.getApplication(), name, name + "@mail.com", 2, l));
            Utils.savePreferences(RuntimeEnvironment.getApplication(), "is_account_created", true);
            Utils.savePreferences(RuntimeEnvironment.getApplication(), "chat_username", name);
        }
        return open();
    }

    /** Opens another window of the app, as the same device. */
    protected MainActivity open() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        windows.add(controller);
        activity = controller.get();
        idle();
        return activity;
    }

    /** The window opened last, to turn or background it as a device does. */
    protected ActivityController<MainActivity> window() {
        return windows.get(windows.size() - 1);
    }

    /** Turns the device: the window is built again from its saved state. */
    protected void recreate() {
        activity = window().recreate().get();
        idle();
    }

    /** Closes the windows, so that their sockets leave the relay. */
    @After
    public void closeWindows() throws InterruptedException {
        // answers still on their way land first, while the screens can take them
        Thread.sleep(200);
        idle();
        for (ActivityController<MainActivity> controller : windows)
            controller.pause().stop().destroy();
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
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static void clickInDialog(int id) {
        dialog().findViewById(id).performClick();
        idle();
    }

    protected static AlertDialog alert() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected void menu(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    protected ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /** The list's loaded rows are laid out on screen as its child views. */
    protected void assertRowsShown(int listId) {
        idle();
        ListView listView = list(listId);
        assertEquals("rows laid out", listView.getAdapter().getCount(), listView.getChildCount());
        for (int i = 0; i < listView.getChildCount(); i++)
            assertTrue("row off screen", listView.getChildAt(i).getGlobalVisibleRect(new Rect()));
    }

    protected void tapRow(int listId, int position) {
        ListView listView = list(listId);
        listView.performItemClick(listView.getAdapter().getView(position, null, listView), position, position);
        idle();
    }

    /** SwitchButton answers touches, not performClick. */
    protected static void tap(View view) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** From home, the tournament button's choice dialog: posted or app tournaments. */
    protected void openTournaments(int choiceId) {
        click(R.id.home_tournament_btn);
        clickInDialog(choiceId);
        if (choiceId == R.id.dialog_tournament_free_tournament)
            await(() -> list(R.id.tournament_listview).getAdapter().getCount() > 0);
    }

    /** An app tournament made by admin, with players p2, p3, ... up to the given count (admin not among them). */
    protected static int tournament(String admin, String name, String password, int players) throws JSONException {
        Context context = RuntimeEnvironment.getApplication();
        int id = new JSONObject(call(admin, l -> RequestManager.createTournament(context, name, "About " + name,
                password.isEmpty() ? 0 : 1, password, l))).getInt("tournament_id");
        for (int i = 2; i < players + 2; i++) {
            String player = "p" + i;
            call(player, l -> RequestManager.createAccount(context, player, player + "@mail.com", 4, l));
            call(player, l -> RequestManager.joinPlayer(context, player, id, l));
        }
        return id;
    }
}
