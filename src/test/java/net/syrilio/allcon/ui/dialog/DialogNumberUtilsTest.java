/*
 * Robolectric tests of the number actions dialog opened from NumberActivity under tag
 * number_utils, and of the dialogs it leads to: default SIM, save contact, note, block and rate.
 * actions() builds a new NumberActivity for a number and opens the dialog. The controller and
 * screen fields hold the current activity, so recreate() stands for turning the screen and
 * dialog() finds the restored dialog by its tag. Data is seeded through DatabaseHandler, and the
 * rate test reads back from the stub server through the app's socket.
 */
package net.syrilio.allcon.ui.dialog;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import io.socket.client.Socket;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.network.JsonListener;
import net.syrilio.allcon.ui.activity.NumberActivity;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.SettingsUtils;
import net.syrilio.allcon.util.item.ItemNumber;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DialogNumberUtilsTest {
    private final AppEngine app = AppEngine.getInstance();
    private final DatabaseHandler db = new DatabaseHandler(app);
    /**
     * Replaced by each actions() call and after each recreate; every helper reads the current
     * screen.
     */
    private ActivityController<NumberActivity> controller;
    private NumberActivity screen;

    private Dialog dialog(String tag) {
        // Idle first, because showing a dialog is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) screen.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** The number actions, opened from the number screen's more button. */
    private Dialog more() {
        click(screen.getWindow().getDecorView(), R.id.btnMore);
        return dialog("number_utils");
    }

    private Dialog actions(String number) {
        Intent intent = new Intent(app, NumberActivity.class).putExtra("number", number);
        controller = Robolectric.buildActivity(NumberActivity.class, intent).setup();
        screen = controller.get();
        return more();
    }

    private static void tap(Dialog dialog, int id) {
        click(dialog.getWindow().getDecorView(), id);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private Intent started() {
        return shadowOf(screen).getNextStartedActivity();
    }

    /**
     * A cache entry with a rate, which the save and rate dialogs read back.
     */
    private void cache(String digits, String name, int rate) {
        ItemNumber item = new ItemNumber();
        item.setNumber(digits);
        item.setSingnature(name);
        item.setRate(rate);
        db.addNumber(item);
    }

    @Test
    public void callSmsAndCopyUseTheNumberAndLongPressCallsOnTheChosenSim() {
        actions("+79123456789");
        // Each dialog keeps its number when turning the screen recreates it.
        screen = controller.recreate().get();
        Dialog actions = dialog("number_utils");
        tap(actions, R.id.btnCall);
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The number goes into the call URI unchanged.
        assertEquals("+79123456789", call.getData().getSchemeSpecificPart());
        tap(actions, R.id.btnSms);
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:+79123456789", sms.getDataString());
        tap(actions, R.id.btnCopy);
        ClipboardManager clipboard = app.getSystemService(ClipboardManager.class);
        assertEquals("+79123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A long press is consumed and is expected to open dialog_defsim.
        assertTrue(actions.findViewById(R.id.btnCall).performLongClick());
        screen = controller.recreate().get();
        // The second SIM button saves slot 1, zero-based, as the default and calls with simSlot 1.
        tap(dialog("dialog_defsim"), R.id.btnSim2);
        assertEquals(1, SettingsUtils.getDefsim(app));
        call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(1, call.getIntExtra("simSlot", -1));
    }

    @Test
    public void saveAsContactIsFilledWithTheCachedNameElseTheNumber() {
        cache("79031234567", "Доставка Плюс", 2);
        tap(actions("+79031234567"), R.id.btnSave);
        screen = controller.recreate().get();
        Dialog save = dialog("dialog_save_contact");
        assertEquals("Доставка Плюс", text(save, R.id.editName));
        tap(save, R.id.btnSave);
        // This number's cached name prefills the form and is what gets saved.
        assertEquals("Доставка Плюс", db.getContacts().get(0).getSingnature());

        tap(actions("+74951234567"), R.id.btnSave);
        // With no cached name, the number itself prefills the name field.
        assertEquals("+74951234567", text(dialog("dialog_save_contact"), R.id.editName));
    }

    @Test
    public void noteIsPaidOnlyAndIsSavedAndRemovedOnTheNumberScreen() {
        Dialog actions = actions("+79123456789");
        // Without premium, the note button only toasts and opens no dialog.
        tap(actions, R.id.btnNote);
        assertEquals("Доступно только в платной версии", ShadowToast.getTextOfLatestToast());
        assertNull(screen.getFragmentManager().findFragmentByTag("dialog_note"));

        PreferenceUtils.onPremium(app, true);
        tap(actions, R.id.btnNote);
        screen = controller.recreate().get();
        Dialog note = dialog("dialog_note");
        ((EditText) note.findViewById(R.id.editNote)).setText("перезвонить");
        tap(note, R.id.btnSave);
        // The note is stored under the digits, without the plus sign.
        assertEquals("перезвонить", db.getNotes("79123456789"));
        shadowOf(Looper.getMainLooper()).idle();
        // Idle lets the screen refresh its note view.
        assertEquals("перезвонить", Harness.text(screen, R.id.textNote));

        // Reopening shows the stored note, and removing it deletes the note and hides the view.
        tap(more(), R.id.btnNote);
        note = dialog("dialog_note");
        assertEquals("перезвонить", text(note, R.id.editNote));
        tap(note, R.id.btnRemove);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(db.getNotes("79123456789"));
        assertEquals(View.GONE, screen.findViewById(R.id.textNote).getVisibility());
    }

    @Test
    public void blockAddsToTheSpamListAndUnblockRemoves() {
        Dialog actions = actions("+79031234567");
        // The label follows the current state: "Заблокировать" while the number is not in the spam
        // list.
        assertEquals("Заблокировать", text(actions, R.id.textSpam));
        tap(actions, R.id.btnSpam);
        assertTrue(db.isSpam("79031234567"));
        actions = more();
        assertEquals("Разблокировать", text(actions, R.id.textSpam));
        tap(actions, R.id.btnSpam);
        assertFalse(db.isSpam("79031234567"));
    }

    @Test
    public void rateShowsTheStoredRatingAndTheServerUsesANewOne() throws Exception {
        Harness.signIn("79123456789");
        cache("79031234567", "Доставка Плюс", 2);
        tap(actions("+79031234567"), R.id.btnRate);
        // The stored rating 2 shows in the first bar.
        assertEquals(2f, ((RatingBar) dialog("dialog_rate").findViewById(R.id.ratingBar1)).getRating(), 0);
        // Turning the screen recreates the dialog for the same number.
        screen = controller.recreate().get();
        assertEquals("+79031234567", text(dialog("dialog_rate"), R.id.textDesc));
        assertEquals(2f, ((RatingBar) dialog("dialog_rate").findViewById(R.id.ratingBar1)).getRating(), 0);

        // Nothing cached for this number, and no other test rates it on the shared stub server.
        tap(actions("+74997654321"), R.id.btnRate);
        Dialog rate = dialog("dialog_rate");
        assertEquals("+74997654321", text(rate, R.id.textSignature));
        ((RatingBar) rate.findViewById(R.id.ratingBar2)).setRating(5);

        JSONObject[] reply = new JSONObject[1];
        Socket socket = app.getSocket();
        // The listener is registered before the emit so the reply cannot be missed.
        socket.on("SearchNumber", new JsonListener() {
            @Override
            public void onCall(JSONObject json) {
                reply[0] = json;
            }
        });
        JSONObject request = new JSONObject().put("type", 563).put("number", "+74997654321");
        // Asks the stub server directly for the number, to read back the rate it holds.
        socket.emit("SearchNumber", new JSONObject().put("access", PreferenceUtils.getAccess(app))
                .put("request", request).toString());
        waitFor(() -> reply[0] != null);
        // Setting the bar alone is expected to have sent rating 5 to the server.
        assertEquals(5, reply[0].getInt("rate"));
    }
}
