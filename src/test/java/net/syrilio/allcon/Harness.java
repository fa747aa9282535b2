package net.syrilio.allcon;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import io.socket.client.IO;
import io.socket.client.Socket;
import io.socket.thread.EventThread;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import net.syrilio.allcon.network.JsonListener;
import net.syrilio.allcon.server.StubServer;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

/** Shared steps of the tests: the stub server, waiting on the app's socket, a signed-in account. */
public final class Harness {
    public static final int PORT = 8094;

    private Harness() {
    }

    /** Starts the stub server once per JVM (each Robolectric sandbox loads this class anew). */
    public static synchronized void server() {
        if (System.getProperty("allcon.stub") == null) {
            StubServer.start(PORT);
            System.setProperty("allcon.stub", "on");
        }
    }

    /** Points the app's shared socket at a port where no server listens. */
    public static void serverDown() throws Exception {
        Field socket = AppEngine.class.getDeclaredField("socket");
        socket.setAccessible(true);
        IO.Options opts = new IO.Options();
        opts.reconnection = false;
        opts.forceNew = true;
        socket.set(AppEngine.getInstance(), IO.socket("http://127.0.0.1:9", opts));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Holds the socket's event thread (its sends and replies) until the latch is released. */
    public static CountDownLatch holdSocket() {
        CountDownLatch hold = new CountDownLatch(1);
        EventThread.exec(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    /** Grants what the start checks ask for, as a user would on the permission screen. */
    public static void grantAll() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MainUtil.PERMISSIONS);
        ShadowSettings.setCanDrawOverlays(true);
    }

    /** Signs the account in through the server's "Single" exchange and stores the login. */
    public static void signIn(String digits) {
        server();
        final JSONObject[] reply = new JSONObject[1];
        Socket socket = AppEngine.getInstance().getSocket();
        socket.off("Single");
        socket.on("Single", new JsonListener() {
            @Override
            public void onCall(JSONObject json) {
                reply[0] = json;
            }
        });
        socket.connect();
        socket.emit("Single", "{\"authorization_code\":\"code:" + digits + "\"}");
        waitFor(() -> reply[0] != null);
        socket.off("Single");
        JSONObject phone = reply[0].optJSONObject("phone");
        PreferenceUtils.logIn(AppEngine.getInstance(), phone.optString("number"), phone.optString("access_token"));
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static void click(View root, int id) {
        assertTrue(root.findViewById(id).performClick());
    }
}
