package com.welverex.majiabao;

import com.google.gson.JsonObject;
import com.welverex.majiabao.home.activity.MainActivity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.function.BooleanSupplier;

import stub.server.Data;
import stub.server.SignInStandIn;
import stub.server.StandInServer;

/**
 * Each test class gets a server stand-in of its own, and each test the seed file's data; the app
 * is pointed at it through the settings server.address, oss.endpoint and socket.address.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInCase {
    protected static StandInServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new StandInServer(Data.load()).start(0);
        System.setProperty("server.address", server.address());
        System.setProperty("oss.endpoint", server.address().substring(0, server.address().length() - 1));
        System.setProperty("socket.address", server.socket.address());
    }

    /** Each test starts from the seed's data. */
    @Before
    public void freshData() throws IOException {
        JsonObject seed = Data.load().tables;
        server.data.tables.keySet().retainAll(seed.keySet());
        for (String table : seed.keySet()) {
            server.data.tables.add(table, seed.get(table));
        }
        server.log.clear();
    }

    /** Answers still on their way land in the test that asked for them. */
    @After
    public void landAnswers() {
        settle();
    }

    @AfterClass
    public static void stopServer() throws IOException {
        server.stop();
    }

    protected static void signIn(String mobile) throws IOException {
        SignInStandIn.signIn(server.address(), mobile);
    }

    /** Opens the main screen and the tab of that radio button; answers the tab's fragment. */
    protected static <T extends Fragment> T tab(int radioButton, Class<T> type) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(radioButton).performClick();
        ShadowLooper.idleMainLooper();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getSimpleName() + " on the main screen");
    }

    /** Shows the fragment in a plain support activity (for the fragments nothing in the app hosts). */
    protected static <T extends Fragment> T host(T fragment) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    protected static JsonObject row(String table, String id) {
        return server.data.find(table, "users".equals(table) ? "uid" : "id", id);
    }

    /** Waits for a request of the app to that path and returns the last one. */
    protected static StandInServer.Call awaitCall(String path) {
        waitUntil(() -> calls(path) > 0);
        StandInServer.Call last = null;
        for (StandInServer.Call call : server.log) {
            if (call.path.equals(path)) {
                last = call;
            }
        }
        return last;
    }

    protected static int calls(String path) {
        int count = 0;
        for (StandInServer.Call call : server.log) {
            if (call.path.equals(path)) {
                count++;
            }
        }
        return count;
    }

    /** Runs the main looper for a while, for answers that change nothing one could wait for. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    /** Runs the main looper until the condition holds: answers arrive from other threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
