/*
 * Robolectric tests of MainActivity: the feedback dialog shown on start, the bottom bar swapping
 * fragments in R.id.container, and a search while the server is down. The first test expects the
 * dialog on its first start and switches the flag back on itself for the second run, while the
 * other tests switch the flag off so no dialog covers the screen. Screens are read through the
 * support fragment manager, and dialogs through the platform one.
 */
package net.syrilio.allcon.ui.activity;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;

import com.hbb20.CountryCodePicker;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.fragment.main.CallFragment;
import net.syrilio.allcon.ui.fragment.main.ContactFragment;
import net.syrilio.allcon.ui.fragment.main.HomeFragment;
import net.syrilio.allcon.util.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppEngine app = AppEngine.getInstance();

    private static MainActivity main() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The condition is already true; the tests call waitFor here only to let the work started
        // by setup settle before any lookup.
        waitFor(() -> true);
        return activity;
    }

    private static DialogFragment feedback(MainActivity activity) {
        // Gives null when the dialog is not showing, which the first test uses to prove the flag
        // was cleared.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog_feedback");
    }

    private static Fragment shown(MainActivity activity) {
        waitFor(() -> true);
        // The bar's screens live in the support fragment manager, unlike the dialogs.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Store button with a store app installed, then (flag set again) with none: startActivity throws as on a device. */
    @Test
    public void feedbackOpensTheStoreOrToastsAndClearsTheFlag() {
        // With this on, the second tap below, after the store entry is removed, finds no activity
        // for the market intent and goes down the toast branch.
        shadowOf(app).checkActivities(true);
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName()));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Details";
        // Registers a fake store activity for this package's market details link, so the first tap
        // has somewhere to go.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        MainActivity activity = main();
        click(feedback(activity).getDialog().getWindow().getDecorView(), R.id.btnUrl);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(market.getData(), started.getData());
        // The tap is expected to clear the feedback flag, so a fresh MainActivity shows no dialog.
        assertFalse(PreferenceUtils.onFeedback(app));
        assertNull(feedback(main()));

        PreferenceUtils.onFeedback(app, true);
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(market, "store");
        activity = main();
        click(feedback(activity).getDialog().getWindow().getDecorView(), R.id.btnUrl);
        // The expected text, including its leading space, has to match the toast exactly.
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        // No intent is recorded, because starting the store failed.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(PreferenceUtils.onFeedback(app));
    }

    @Test
    public void barSwitchesScreensAndOpensSpam() {
        PreferenceUtils.onFeedback(app, false);
        MainActivity activity = main();
        View root = activity.getWindow().getDecorView();
        assertTrue(shown(activity) instanceof HomeFragment);
        click(root, R.id.btnCalls);
        assertTrue(shown(activity) instanceof CallFragment);
        click(root, R.id.btnContacts);
        assertTrue(shown(activity) instanceof ContactFragment);
        click(root, R.id.btnHome);
        assertTrue(shown(activity) instanceof HomeFragment);
        click(root, R.id.btnSpam);
        assertEquals(SpamActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchWithServerDownClosesTheLoader() throws Exception {
        Harness.serverDown();
        PreferenceUtils.onFeedback(app, false);
        // Stores a login with the token "any"; the server is down, so it is never checked.
        PreferenceUtils.logIn(app, "+79031234567", "any");
        MainActivity activity = main();
        View home = shown(activity).getView();
        ((CountryCodePicker) home.findViewById(R.id.ccp_loadFullNumber)).setCountryForNameCode("RU");
        ((EditText) home.findViewById(R.id.editTextNumber)).setText("9123456789");
        click(home, R.id.btnSearch);
        // The latest dialog must be the loader that search opened, or the cast fails.
        ProgressDialog loader = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(loader.isShowing());
        // The loader is expected to close on its own once the connection fails.
        waitFor(() -> !loader.isShowing());
    }
}
