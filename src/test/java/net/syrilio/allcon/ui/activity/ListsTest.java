/*
 * Robolectric UI tests of the list screens: the contacts tab of MainActivity, SpamActivity and
 * NumberActivity. Data is seeded straight through DatabaseHandler, each screen is built with a
 * Robolectric controller, and rows are read back from the RecyclerView's attached children. Remove
 * dialogs are confirmed only after the activity is recreated, so the tests also check that each
 * dialog survives a configuration change. The helpers idle the main looper before looking up
 * fragments because showing them is posted to that looper.
 */
package net.syrilio.allcon.ui.activity;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.text;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.util.StoresTest;
import net.syrilio.allcon.util.item.ItemContact;
import net.syrilio.allcon.util.item.ItemNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private final AppEngine app = AppEngine.getInstance();
    private final DatabaseHandler db = new DatabaseHandler(app);

    private static void idle() {
        // Runs the tasks posted to the main looper, so pending fragment transactions and list
        // updates are applied before anything is asserted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Headers and the names of the rows of the screen's list. */
    private static List<String> rows(Activity activity) {
        // Only attached children are read, so rows outside the laid-out area would not appear in
        // the result.
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Letter headers are bare TextViews, while contact rows hold their name in
            // textSignature.
            TextView name = row instanceof TextView ? (TextView) row : row.findViewById(R.id.textSignature);
            rows.add(name.getText().toString());
        }
        return rows;
    }

    private static View row(Activity activity, int i) {
        return ((RecyclerView) activity.findViewById(R.id.recyclerView)).getChildAt(i);
    }

    /** Confirms the remove dialog the activity shows under the tag. */
    private static void confirm(Activity activity, String tag) {
        idle();
        // This is the platform fragment manager, not the support one, and the tag must match the
        // one the activity shows the dialog under.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        click(dialog.getDialog().getWindow().getDecorView(), R.id.btnRemove);
    }

    /**
     * Only number and signature are set; uid keeps its default.
     */
    private void contact(String number, String name) {
        ItemContact contact = new ItemContact();
        contact.setNumber(number);
        contact.setSingnature(name);
        db.addContact(contact);
    }

    @Test
    public void contactsShowUnderTheirFirstLetterAndTheRemoveDialogDeletesOne() {
        contact("+79123456789", "Иван Петров");
        contact("+79031234567", "Доставка Плюс");
        contact("+74951234567", "Дмитрий");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        click(main.getWindow().getDecorView(), R.id.btnContacts);
        // Three contacts plus the two letter headers Д and И make five rows, with Дмитрий sorted
        // before Доставка Плюс inside Д.
        waitFor(() -> rows(main).size() == 5);
        assertEquals(List.of("Д", "Дмитрий", "Доставка Плюс", "И", "Иван Петров"), rows(main));

        // Row 4 is Иван Петров; its main button is expected to start an activity carrying his
        // number in the "number" extra.
        click(row(main, 4), R.id.btnMain);
        assertEquals("+79123456789", shadowOf(main).getNextStartedActivity().getStringExtra("number"));

        // Row 2 is Доставка Плюс; its remove button opens the dialog tagged RemoveContact.
        click(row(main, 2), R.id.btnRemove);
        // Turning the screen recreates the remove dialog for the same number.
        MainActivity turned = controller.recreate().get();
        confirm(turned, "RemoveContact");
        // Tapping the contacts tab again reloads the list; Д still holds Дмитрий, so both headers
        // remain and four rows are expected.
        click(turned.getWindow().getDecorView(), R.id.btnContacts);
        waitFor(() -> rows(turned).size() == 4);
        assertEquals(List.of("Д", "Дмитрий", "И", "Иван Петров"), rows(turned));
    }

    @Test
    public void spamListShowsBlockedNumbersAndTheRemoveDialogTakesOneOut() {
        db.addSpam("+79031234567", "Доставка Плюс");
        db.addSpam("+79123456789", "Иван Петров");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.btnSpam);
        // The spam button only starts SpamActivity by intent, so the test builds that activity
        // itself from the captured intent.
        Intent open = shadowOf(main).getNextStartedActivity();
        // A call is up (the telecom service records an end); opening the list leaves it up.
        ActivityController<SpamActivity> opening = Robolectric.buildActivity(SpamActivity.class, open);
        StoresTest.Telecom telecom = new StoresTest.Telecom(app);
        // The stub has to be put on the base context before setup(), so the activity gets it from
        // its very first lifecycle calls instead of the default service.
        Shadow.<ShadowContextImpl>extract(opening.get().getBaseContext()).setSystemService(Context.TELECOM_SERVICE, telecom);
        SpamActivity spam = opening.setup().get();
        idle();
        assertEquals(List.of("Доставка Плюс", "Иван Петров"), rows(spam));
        assertFalse(telecom.ended);

        // Row 0 is Доставка Плюс; once confirmed, it is expected to leave both the list and the
        // database.
        click(row(spam, 0), R.id.btnRemove);
        spam = opening.recreate().get();
        confirm(spam, "RemoveSpam");
        idle();
        assertEquals(List.of("Иван Петров"), rows(spam));
        assertFalse(db.isSpam("+79031234567"));
    }

    @Test
    public void numberScreenShowsCachedNameNoteAndOperatorAndOpensTagsAndActions() {
        ItemNumber item = new ItemNumber();
        item.setNumber("79123456789");
        item.setSingnature("Иван Петров");
        item.setOperator("МТС");
        item.setRegion("Москва");
        // The cache holds the number as digits while the screen is opened with a plus sign, so the
        // screen is expected to look both the cache and the note up by digits.
        db.addNumber(item);
        db.setNotes("+79123456789", "коллега");
        Intent intent = new Intent(app, NumberActivity.class).putExtra("number", "+79123456789");
        NumberActivity screen = Robolectric.buildActivity(NumberActivity.class, intent).setup().get();
        assertEquals("Иван Петров", text(screen, R.id.textSignature));
        assertEquals("коллега", text(screen, R.id.textNote));
        // Operator and region are expected to be joined with " - ".
        assertEquals("МТС - Москва", text(screen, R.id.textDesc));

        click(screen.getWindow().getDecorView(), R.id.btnTags);
        Intent tags = shadowOf(screen).getNextStartedActivity();
        assertEquals(TagsActivity.class.getName(), tags.getComponent().getClassName());
        assertEquals("+79123456789", tags.getStringExtra("number"));
        click(screen.getWindow().getDecorView(), R.id.btnMore);
        idle();
        // The more button shows a platform dialog tagged number_utils; idle() runs first because
        // showing it is posted.
        assertNotNull(screen.getFragmentManager().findFragmentByTag("number_utils"));
    }
}
