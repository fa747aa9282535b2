/*
 * Robolectric tests of DialogOtherInfo shown for +79123456789 on a plain Activity, checking the
 * message it receives and whether its buy button appears. open shows the dialog under the tag
 * dialog_other_info and hands off to shown, which polls through Harness.waitFor until that
 * fragment has a dialog whose textMain reads the expected message, then returns the dialog. Each
 * test first prepares the harness (a signed-in number or only a server), and that state decides
 * which reply the dialog gets.
 */
package net.syrilio.allcon.ui.dialog;

import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.ui.activity.PaymentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DialogOtherInfoTest {
    /**
     * The controller is already set up when the test class is built, so each test starts with a
     * resumed Activity; activity is reassigned after recreate because the old instance is
     * destroyed.
     */
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
    private Activity activity = controller.get();

    private Dialog open(String message) {
        new DialogOtherInfo(activity, "+79123456789").show(activity.getFragmentManager(), "dialog_other_info");
        return shown(message);
    }

    private Dialog shown(String message) {
        // Waiting on the text and not only on the fragment makes sure the reply has arrived; a
        // missing fragment or dialog just keeps the poll going.
        waitFor(() -> {
            DialogOtherInfo info = (DialogOtherInfo) activity.getFragmentManager().findFragmentByTag("dialog_other_info");
            return info != null && info.getDialog() != null
                    && message.equals(((TextView) info.getDialog().findViewById(R.id.textMain)).getText().toString());
        });
        return ((DialogOtherInfo) activity.getFragmentManager().findFragmentByTag("dialog_other_info")).getDialog();
    }

    @Test
    public void withoutLicenceTheMessageAndTheBuyButtonToPaymentShow() {
        Harness.signIn("79123456789");
        open("Полный список имен доступен только в платной версии");
        // Turning the screen recreates the dialog, which asks again for the same number.
        activity = controller.recreate().get();
        // shown now searches the recreated activity's fragment manager, so this checks that the
        // new dialog fetched and showed the message again.
        View buy = shown("Полный список имен доступен только в платной версии").findViewById(R.id.btnBuys);
        assertEquals(View.VISIBLE, buy.getVisibility());
        // performClick returns true only when a click listener is attached to the button.
        assertTrue(buy.performClick());
        assertEquals(PaymentActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withoutLoginTheServerErrorShowsAndNoBuyButton() {
        Harness.server();
        View buy = open("Сессия устарела, войдите снова").findViewById(R.id.btnBuys);
        // Without a signed-in number the session error is shown and the buy button takes no space
        // at all.
        assertEquals(View.GONE, buy.getVisibility());
    }
}
