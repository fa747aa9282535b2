/*
 * Robolectric tests of the home tab of MainActivity: searching a number, the result box, and the
 * call, save and more buttons. setUp signs in through Harness, turns feedback off, builds the
 * activity and waits until HomeFragment fills the container. search picks the RU country code,
 * types the digits and clicks search; replies arrive asynchronously, so each check first polls
 * with waitFor on the shown number or a toast. text gives null for any view that is not VISIBLE,
 * so hidden fields are asserted as null.
 */
package net.syrilio.allcon.ui.fragment.main;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import com.hbb20.CountryCodePicker;

import java.util.concurrent.CountDownLatch;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.activity.MainActivity;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemContact;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private final AppEngine app = AppEngine.getInstance();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private View home;

    @Before
    public void setUp() {
        Harness.signIn("79123456789");
        // Set before the activity is built, so the activity starts with feedback already off.
        PreferenceUtils.onFeedback(app, false);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // HomeFragment may be attached after setup returns, so the view is read only once it is
        // there.
        waitFor(() -> activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof HomeFragment);
        home = activity.getSupportFragmentManager().findFragmentById(R.id.container).getView();
    }

    private void search(String digits) {
        ((CountryCodePicker) home.findViewById(R.id.ccp_loadFullNumber)).setCountryForNameCode("RU");
        ((EditText) home.findViewById(R.id.editTextNumber)).setText(digits);
        click(home, R.id.btnSearch);
    }

    private String text(int id) {
        TextView view = home.findViewById(id);
        // Hidden views read as null, so the assertions check visibility and text together.
        return view.getVisibility() == View.VISIBLE ? view.getText().toString() : null;
    }

    private View dialog(String tag, int id) {
        // Dialogs sit in the platform fragment manager, not the support manager that holds
        // HomeFragment.
        waitFor(() -> activity.getFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog().findViewById(id);
    }

    private String toast() {
        // Toasts come after the server reply, so the latest one is awaited before it is read.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownNumberShowsItsInfoAndTheButtonsCallSaveAndShowMore() {
        search("9123456789");
        // Once the number shows, the other fields come from the same reply and are read directly.
        waitFor(() -> "+79123456789".equals(text(R.id.textNumber)));
        assertEquals("Иван Петров", text(R.id.textSignature));
        // A personal name hides the firm title; the next test shows the reverse case.
        assertEquals(null, text(R.id.textSignatureFirm));
        assertEquals("МТС - Москва", text(R.id.textDesc));
        assertEquals(5, ((RatingBar) home.findViewById(R.id.ratingBar1)).getRating(), 0);

        click(home, R.id.btnCall);
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The scheme-specific part of the call URI is the dialled number.
        assertEquals("+79123456789", call.getData().getSchemeSpecificPart());

        click(home, R.id.btnSave);
        assertEquals("Иван Петров", ((EditText) dialog("dialog_save_contact", R.id.editName)).getText().toString());
        assertTrue(dialog("dialog_save_contact", R.id.btnSave).performClick());
        // The first stored contact is the one just saved from the dialog.
        ItemContact contact = new DatabaseHandler(activity).getContacts().get(0);
        assertEquals("+79123456789", contact.getNumber());
        assertEquals("Иван Петров", contact.getSingnature());

        click(home, R.id.btnMore);
        // dialog returns only after the fragment exists, so this line is the check that More
        // opened dialog_other_info.
        dialog("dialog_other_info", R.id.textMain);
    }

    @Test
    public void firmTitleIsShownAndSavingAnEmptyNameIsRefused() {
        search("9031234567");
        waitFor(() -> "+79031234567".equals(text(R.id.textNumber)));
        assertEquals(null, text(R.id.textSignature));
        assertEquals("Доставка Плюс", text(R.id.textSignatureFirm));
        assertEquals("Билайн - Санкт-Петербург", text(R.id.textDesc));
        assertEquals(2, ((RatingBar) home.findViewById(R.id.ratingBar1)).getRating(), 0);

        click(home, R.id.btnSave);
        EditText name = (EditText) dialog("dialog_save_contact", R.id.editName);
        assertEquals("Доставка Плюс", name.getText().toString());
        // A single space is treated as an empty name.
        name.setText(" ");
        assertTrue(dialog("dialog_save_contact", R.id.btnSave).performClick());
        assertEquals("Введите имя", toast());
        // The refused save stores no contact.
        assertTrue(new DatabaseHandler(activity).getContacts().isEmpty());

        // A number nobody rated shows no stars, not those of the number searched before it.
        search("4951234567");
        waitFor(() -> "+74951234567".equals(text(R.id.textNumber)));
        // The rating is reset to 0 and not carried over from +79031234567.
        assertEquals(0, ((RatingBar) home.findViewById(R.id.ratingBar1)).getRating(), 0);
    }

    @Test
    public void unknownNumberShowsTheServerErrorAndMalformedIsRefused() {
        search("9161234567");
        // The server's error is shown as a toast and the result box stays GONE.
        assertEquals("Номер не найден", toast());
        assertEquals(View.GONE, home.findViewById(R.id.boxResult).getVisibility());

        search("12");
        // Read without waiting, so the refusal of the two digits must be shown during the click
        // itself.
        assertEquals("Номер введен не корекно!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReplyThatComesAfterTheScreenIsGoneIsDropped() {
        // The returned latch holds server replies until it is counted down.
        CountDownLatch hold = Harness.holdSocket();
        search("9123456789");
        // The screen is destroyed while the search reply is still held.
        controller.pause().stop().destroy();
        boolean[] replied = {false};
        // A second listener on the same event tells the test when the reply has been delivered.
        app.getSocket().on("SearchNumber", args -> replied[0] = true);
        hold.countDown();
        waitFor(() -> replied[0]);
        // Runs whatever the reply posted to the main thread; the test passes if that finishes on
        // the destroyed screen without throwing.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
