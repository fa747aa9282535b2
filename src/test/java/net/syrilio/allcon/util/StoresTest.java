/*
 * Robolectric tests of stored app state and small utilities reached through
 * AppEngine.getInstance(): login data and purchases in PreferenceUtils, default settings, the
 * CallerUtils package flag, the call log file of FilesUtils, the AsyncExecutorUtil executor's
 * concurrency limit and CallerUtils.endCall. Each test writes through the utility, reads it back
 * and compares.
 */
package net.syrilio.allcon.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.telecom.TelecomManager;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.util.item.ItemCall;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {
    private final AppEngine app = AppEngine.getInstance();

    @Test
    public void loginAndAccess() throws Exception {
        assertFalse(PreferenceUtils.canAuth(app));
        JSONObject access = PreferenceUtils.getAccess(app);
        // Logged out, the access object holds only the app key.
        assertEquals(1, access.length());
        assertTrue(access.has("app"));

        PreferenceUtils.logIn(app, "+79123456789", "t");
        assertTrue(PreferenceUtils.canAuth(app));
        access = PreferenceUtils.getAccess(app);
        // logIn adds number and token; goOut brings the object back to the single key.
        assertEquals("+79123456789", access.getString("number"));
        assertEquals("t", access.getString("token"));

        PreferenceUtils.goOut(app);
        assertFalse(PreferenceUtils.canAuth(app));
        assertEquals(1, PreferenceUtils.getAccess(app).length());
    }

    @Test
    public void purchasesStored() throws Exception {
        JSONObject buys = PreferenceUtils.onLoadBuys(app);
        // Before anything is saved both fields read "none".
        assertEquals("none", buys.getString(PreferenceUtils.BUY_HASH));
        assertEquals("none", buys.getString(PreferenceUtils.BUY_PRODUCT_ID));
        PreferenceUtils.onSaveBuys(app, "h1", "premium_year");
        buys = PreferenceUtils.onLoadBuys(app);
        assertEquals("h1", buys.getString(PreferenceUtils.BUY_HASH));
        assertEquals("premium_year", buys.getString(PreferenceUtils.BUY_PRODUCT_ID));

        PreferenceUtils.onSaveBuyHidden(app, "h2");
        assertEquals("h2", PreferenceUtils.onLoadBuyHidden(app).getString(PreferenceUtils.BUY_HASH));
        // The hidden purchase is stored apart: saving h2 leaves the regular hash h1 untouched.
        assertEquals("h1", PreferenceUtils.onLoadBuys(app).getString(PreferenceUtils.BUY_HASH));
    }

    @Test
    public void defaultsThatDiffer() {
        // These defaults are not the type's zero or false values, e.g. the last call sync time
        // starts at 1.
        assertEquals(1, PreferenceUtils.getTimeLastSyncCall(app));
        assertTrue(PreferenceUtils.onFeedback(app));
        assertTrue(SettingsUtils.getSOU(app));
        assertFalse(SettingsUtils.getMU(app));
        assertEquals(10, SettingsUtils.CalleridPosY(app));
        assertEquals(0, SettingsUtils.getDefsim(app));
    }

    @Test
    public void hasJingPinFollowsInstalledPackages() {
        // The flag is forced true first, so a false after the update shows it was recomputed from
        // installed packages.
        CallerUtils.hasJingPin(app, true);
        CallerUtils.updateHasJingPin(app);
        assertFalse(CallerUtils.hasJingPin(app));
        PackageInfo info = new PackageInfo();
        info.packageName = "com.truecaller";
        // Installing the named package through the shadow package manager makes the next update
        // report true.
        shadowOf(app.getPackageManager()).installPackage(info);
        CallerUtils.updateHasJingPin(app);
        assertTrue(CallerUtils.hasJingPin(app));
    }

    @Test
    public void callLogFileRoundTrip() {
        // With nothing saved the loaded list is empty.
        assertTrue(FilesUtils.loadCallLogsFromFile().isEmpty());
        ArrayList<ItemCall> calls = new ArrayList<>();
        calls.add(new ItemCall(1, 1, "+79123456789", "Иван", "RU", 1700000000000L, 42, "2023-11-14").setNote("n"));
        FilesUtils.saveCallLogsToFile(calls);
        ItemCall read = FilesUtils.loadCallLogsFromFile().get(0);
        assertEquals("+79123456789", read.number);
        // The epoch time 1700000000000 must come back as the same long.
        assertEquals(1700000000000L, read.date);
        assertEquals("n", read.getNote());
    }

    @Test
    public void executorRunsAtMostThreeAtOnce() throws Exception {
        Executor executor = AsyncExecutorUtil.getInstance().getExecutor();
        // Three tasks block on release; the fourth counts down only once it gets a thread.
        CountDownLatch started = new CountDownLatch(3), fourth = new CountDownLatch(1), release = new CountDownLatch(1);
        for (int i = 0; i < 3; i++) {
            executor.execute(() -> {
                started.countDown();
                try {
                    release.await();
                } catch (InterruptedException ignored) {
                }
            });
        }
        executor.execute(fourth::countDown);
        assertTrue(started.await(5, TimeUnit.SECONDS));
        // After 300 ms the fourth task still has not run while the first three hold their threads.
        assertFalse(fourth.await(300, TimeUnit.MILLISECONDS));
        release.countDown();
        // Releasing the three frees a thread, and the fourth then runs.
        assertTrue(fourth.await(5, TimeUnit.SECONDS));
    }

    /** The telecom service, recording that the call was ended (Robolectric's records nothing). */
    public static class Telecom extends TelecomManager {
        /**
         * Public so the test can read whether endCall reached this service.
         */
        public boolean ended;

        public Telecom(Context context) {
            super(context);
        }

        @Override
        public boolean endCall() {
            ended = true;
            return true;
        }
    }

    @Test
    public void endCallEndsTheCallThroughTheTelecomService() {
        AppEngine app = AppEngine.getInstance();
        Telecom telecom = new Telecom(app);
        // The wrapper hands Telecom to endCall for TELECOM_SERVICE and passes every other name to
        // the app context.
        CallerUtils.endCall(new ContextWrapper(app) {
            @Override
            public Object getSystemService(String name) {
                return Context.TELECOM_SERVICE.equals(name) ? telecom : super.getSystemService(name);
            }
        });
        // ended is true only if endCall called the telecom service's endCall.
        assertTrue(telecom.ended);
    }
}
