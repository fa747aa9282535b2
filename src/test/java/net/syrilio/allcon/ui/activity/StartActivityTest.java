/*
 * Robolectric tests of the StartActivity path: permissions, policies, sign-in through
 * AccountKitActivity, the server check of a stored login, and the offline screen. setUp starts the
 * stub server through Harness, and tests that need a failure call Harness.serverDown() afterwards.
 * top() takes the last fragment in the support manager as the visible step. startedNext() waits
 * until the activity starts its next screen, because the checks finish asynchronously.
 */
package net.syrilio.allcon.ui.activity;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.EditText;

import com.facebook.accountkit.ui.AccountKitActivity;

import io.socket.client.Socket;

import java.util.List;
import java.util.concurrent.CountDownLatch;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.fragment.OfflineFragment;
import net.syrilio.allcon.ui.fragment.PermissionFragment;
import net.syrilio.allcon.ui.fragment.PoliciesFragment;
import net.syrilio.allcon.util.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    private final AppEngine app = AppEngine.getInstance();

    @Before
    public void setUp() {
        Harness.server();
    }

    private static Fragment top(StartActivity activity) {
        List<Fragment> fragments = activity.getSupportFragmentManager().getFragments();
        // The last added fragment is taken as the current step; with no fragments at all, get(-1)
        // throws.
        return fragments.get(fragments.size() - 1);
    }

    private static Intent startedNext(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        // Peek first so the intent stays queued until the wait ends, then take it.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    @Test
    public void firstStartGoesThroughPermissionsPoliciesAndSignInToMain() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> top(activity) instanceof PermissionFragment);

        // Permissions must be granted before the tap, or the permission step does not move on.
        Harness.grantAll();
        click(top(activity).getView(), R.id.btnPermission);
        waitFor(() -> top(activity) instanceof PoliciesFragment);
        click(top(activity).getView(), R.id.btnAccept);
        // Accepting is expected to store the policies flag.
        assertTrue(PreferenceUtils.getPolicies(app));

        Intent signIn = startedNext(activity);
        assertEquals(AccountKitActivity.class.getName(), signIn.getComponent().getClassName());
        AccountKitActivity kit = Robolectric.buildActivity(AccountKitActivity.class, signIn).setup().get();
        // The kit's layout is driven by position: child 0 is filled as the phone field and child 1
        // is clicked to submit.
        ViewGroup layout = (ViewGroup) ((ViewGroup) kit.findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) layout.getChildAt(0)).setText("+7 912 345-67-89");
        layout.getChildAt(1).performClick();
        // Robolectric does not pass results between activities, so the kit's result is handed back
        // by hand.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, shadowOf(kit).getResultIntent());

        Intent main = startedNext(activity);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The typed "+7 912 345-67-89" is expected to be stored as +79123456789.
        assertEquals("+79123456789", PreferenceUtils.getNumber(app));
        // The start screen finishes once it hands over to MainActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedLoginIsCheckedWithTheServerAndOpensMain() {
        Harness.grantAll();
        PreferenceUtils.setPolicies(app, true);
        // Signed in with bare digits, yet the stored number is read back with a plus sign.
        Harness.signIn("79031234567");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedNext(activity).getComponent().getClassName());
        assertEquals("+79031234567", PreferenceUtils.getNumber(app));
    }

    @Test
    public void rejectedLoginIsClearedAndSignInOpensAgain() {
        Harness.grantAll();
        PreferenceUtils.setPolicies(app, true);
        // A token the server rejects; the test expects the login to be cleared, sign-in to reopen
        // and a toast to show.
        PreferenceUtils.logIn(app, "+79031234567", "stale-token");
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = startedNext(activity);
        assertEquals(AccountKitActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(PreferenceUtils.canAuth(app));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Сессия устарела, войдите снова", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void serverDownWithoutLoginShowsOfflineAndRetryRerunsTheChecks() throws Exception {
        Harness.grantAll();
        PreferenceUtils.setPolicies(app, true);
        // No stored login and no server lead to the offline step.
        Harness.serverDown();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        waitFor(() -> top(activity) instanceof OfflineFragment);
        // Clears the queued intents so startedNext sees only what the retry starts.
        shadowOf(activity).clearNextStartedActivities();
        click(top(activity).getView(), R.id.btnRetry);
        // With no login, the retry is expected to go on to sign-in.
        assertEquals(AccountKitActivity.class.getName(), startedNext(activity).getComponent().getClassName());
    }

    @Test
    public void serverDownWhileInTheBackgroundShowsOfflineOnReturn() throws Exception {
        Harness.grantAll();
        PreferenceUtils.setPolicies(app, true);
        Harness.serverDown();
        // The connection error is let through only after the screen is paused, its state saved and
        // stopped, so the failure reaches a stopped screen.
        CountDownLatch hold = Harness.holdSocket();
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        controller.pause().saveInstanceState(new Bundle()).stop();
        boolean[] failed = {false};
        // A separate listener tells the test when the error event has fired.
        app.getSocket().on(Socket.EVENT_CONNECT_ERROR, args -> failed[0] = true);
        hold.countDown();
        waitFor(() -> failed[0]);
        // Runs the main-thread work that the error posted while the screen is still stopped.
        shadowOf(Looper.getMainLooper()).idle();
        // The offline step is expected to appear once the screen is back in front.
        controller.start().resume();
        waitFor(() -> top(controller.get()) instanceof OfflineFragment);
    }

    @Test
    public void serverDownWithStoredLoginGoesOnToMainWithToast() throws Exception {
        Harness.grantAll();
        PreferenceUtils.setPolicies(app, true);
        // With a stored login the server check fails, yet MainActivity still opens, with a toast.
        PreferenceUtils.logIn(app, "+79031234567", "any");
        Harness.serverDown();
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), startedNext(activity).getComponent().getClassName());
        assertEquals("Неудалось подключится к серверу.", ShadowToast.getTextOfLatestToast());
    }
}
