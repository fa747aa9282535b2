/*
 * Robolectric tests of the Call tab of MainActivity. Its database work runs as AsyncTasks
 * redirected into a PausedExecutorService, so a test decides when loaded data arrives: load runs
 * every queued task, then idles the main looper so results are delivered. rows flattens the
 * RecyclerView's attached children into strings, with day headers as plain text and calls as
 * "signature | description" plus the note when visible, so a whole screen is compared with one
 * assertEquals. Tests then act on rows by clicks, the more and note dialogs and a synthetic swipe,
 * checking both the screen and the database.
 */
package net.syrilio.allcon.ui.fragment.main;

import static java.util.Calendar.JULY;
import static java.util.Calendar.JUNE;
import static net.syrilio.allcon.Harness.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.R;
import net.syrilio.allcon.handler.DatabaseHandler;
import net.syrilio.allcon.ui.activity.MainActivity;
import net.syrilio.allcon.ui.activity.NumberActivity;
import net.syrilio.allcon.util.FilesUtils;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemCall;
import net.syrilio.allcon.util.item.ItemNumber;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CallFragmentTest {
    /**
     * Tasks handed to this executor wait until runAll is called.
     */
    private final PausedExecutorService tasks = new PausedExecutorService();
    private MainActivity main;
    private RecyclerView list;

    private static long at(int month, int day, int hour) {
        // Months are Calendar's zero-based constants, so at(JULY, 21, 12) is 21 July 2024 at 12:00
        // in the default time zone.
        return new GregorianCalendar(2024, month, day, hour, 0).getTimeInMillis();
    }

    private static void idle() {
        // Runs everything posted to the main thread, such as committed fragment transactions and
        // task results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the call log's database task and shows its result. */
    private void load() {
        tasks.runAll();
        idle();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Day headers are bare TextViews; every other child is a call row with signature,
            // description and note views.
            if (row instanceof TextView) {
                rows.add(((TextView) row).getText().toString());
                continue;
            }
            View note = row.findViewById(R.id.textNote);
            rows.add(text(row, R.id.textSignature) + " | " + text(row, R.id.textDesc)
                    + (note.getVisibility() == View.VISIBLE ? " | " + text(row, R.id.textNote) : ""));
        }
        return rows;
    }

    private Dialog dialog(String tag) {
        // Idling first commits the pending show of the dialog fragment; before that
        // findFragmentByTag would return null.
        idle();
        return ((DialogFragment) main.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    private static void swipe(View row) {
        long t = android.os.SystemClock.uptimeMillis();
        // Each pair is a motion action and an x position while y stays 10, so the pointer goes
        // down at x 10 and is dragged 290 pixels right before lifting at 300.
        int[][] moves = {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 100}, {MotionEvent.ACTION_MOVE, 300},
                {MotionEvent.ACTION_UP, 300}};
        for (int[] m : moves) row.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], m[1], 10, 0));
    }

    @Test
    public void callLogShowsFileCacheThenStoredCallsNewestFirstByDayAndActsOnRows() {
        // The executor is replaced before the activity is built so the tab's tasks queue in tasks.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        AppEngine app = AppEngine.getInstance();
        ArrayList<ItemCall> file = new ArrayList<>();
        // This call lives only in the file cache, which the tab shows before any database task
        // runs.
        file.add(new ItemCall(9, 1, "+70000000000", "Из файла", "ru", at(JULY, 1, 8), 0, "x"));
        FilesUtils.saveCallLogsToFile(file);
        DatabaseHandler db = new DatabaseHandler(app);
        db.addCall(new ItemCall(0, 1, "+79123456789", null, "ru", at(JULY, 21, 12), 60, null));
        db.addCall(new ItemCall(0, 2, "+79031234567", null, "ru", at(JULY, 21, 9), 30, null));
        // 28 days earlier: with int casts of the dates this call sorted first.
        db.addCall(new ItemCall(0, 3, "+74951234567", null, "ru", at(JUNE, 23, 12), 0, null));
        ItemNumber cached = new ItemNumber();
        cached.setNumber("79123456789");
        cached.setSingnature("Иван Петров");
        cached.setOperator("МТС");
        db.addNumber(cached);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.btnCalls);
        idle();
        list = main.findViewById(R.id.recyclerView);
        // Before load only the file row shows, under its day header 01.07.2024.
        assertEquals(List.of("01.07.2024", "Из файла | +70000000000 - 08:00"), rows());
        load();
        // After load the stored calls replace the file row, newest first and grouped by day; the
        // stored number 79123456789 without the plus still supplies the name and operator for
        // +79123456789.
        assertEquals(List.of("21.07.2024", "Иван Петров | +79123456789 - МТС - 12:00",
                "+79031234567 | +79031234567 - 09:00", "23.06.2024", "+74951234567 | +74951234567 - 12:00"), rows());

        // Child 0 is the 21.07 header, so child 1 is the 12:00 call.
        click(list.getChildAt(1), R.id.btnMain);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("+79123456789", open.getStringExtra("number"));

        // Premium is switched on before the note is opened from the more dialog of the 09:00 row.
        PreferenceUtils.onPremium(app, true);
        click(list.getChildAt(2), R.id.btnMore);
        click(dialog("number_utils").getWindow().getDecorView(), R.id.btnNote);
        Dialog note = dialog("dialog_note");
        ((EditText) note.findViewById(R.id.editNote)).setText("курьер");
        click(note.getWindow().getDecorView(), R.id.btnSave);
        idle();
        load();
        // After saving and reloading, the note shows on the 09:00 row at position 2.
        assertEquals("+79031234567 | +79031234567 - 09:00 | курьер", rows().get(2));
    }

    /**
     * Positions: 0 header, 1 the 12:00 call, 2 the 09:00 call with its note, 3 header, 4 the 18:00
     * call, 5 header, 6 the June call.
     */
    private static final List<String> FOUR_CALLS = List.of("21.07.2024", "+79123456789 | +79123456789 - 12:00",
            "+79031234567 | +79031234567 - 09:00 | курьер", "20.07.2024", "+79123456789 | +79123456789 - 18:00",
            "23.06.2024", "+74951234567 | +74951234567 - 12:00");

    /** Four calls of three numbers on three days, one of them with a note, shown by the Call tab. */
    private DatabaseHandler openFourCalls() {
        // Ends by asserting FOUR_CALLS, so every caller starts from that exact screen.
        ShadowPausedAsyncTask.overrideExecutor(tasks);
        DatabaseHandler db = new DatabaseHandler(AppEngine.getInstance());
        db.addCall(new ItemCall(0, 1, "+79123456789", null, "ru", at(JULY, 21, 12), 60, null));
        db.addCall(new ItemCall(0, 2, "+79031234567", null, "ru", at(JULY, 21, 9), 30, null));
        db.addCall(new ItemCall(0, 1, "+79123456789", null, "ru", at(JULY, 20, 18), 10, null));
        db.addCall(new ItemCall(0, 3, "+74951234567", null, "ru", at(JUNE, 23, 12), 0, null));
        db.setNotes("+79031234567", "курьер");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main.getWindow().getDecorView(), R.id.btnCalls);
        idle();
        list = main.findViewById(R.id.recyclerView);
        load();
        assertEquals(FOUR_CALLS, rows());
        return db;
    }

    private static List<String> numbers(List<ItemCall> calls) {
        List<String> numbers = new ArrayList<>();
        // Number and duration together tell apart the two calls of +79123456789.
        for (ItemCall call : calls) numbers.add(call.number + " " + call.duration);
        return numbers;
    }

    @Test
    public void swipeOnARowThatShowedAnotherCallBeforeDeletesOnlyItsCall() {
        DatabaseHandler db = openFourCalls();
        // A newer call on 22.07 adds a header and row on top and shifts every row down by two, so
        // child 4, which showed the 18:00 call, now shows the 09:00 call, as the next assertion
        // checks.
        db.addCall(new ItemCall(0, 2, "+74951234567", null, "ru", at(JULY, 22, 10), 5, null));
        idle();
        load();
        assertEquals("+79031234567 | +79031234567 - 09:00 | курьер", rows().get(4));
        swipe(list.getChildAt(4));
        idle();
        load();
        // Only the 09:00 call is gone; getCalls(true) lists the rest newest first: 22.07 (5 s),
        // 21.07 (60 s), 20.07 (10 s), 23.06 (0 s).
        assertEquals(List.of("+74951234567 5", "+79123456789 60", "+79123456789 10", "+74951234567 0"),
                numbers(db.getCalls(true)));
    }

    @Test
    public void swipedRowLeavesAndNoRowShowsTwice() {
        DatabaseHandler db = openFourCalls();
        // Child 4 is the only call of 20.07, so its header must leave with it.
        swipe(list.getChildAt(4));
        idle();
        List<String> left = List.of("21.07.2024", "+79123456789 | +79123456789 - 12:00",
                "+79031234567 | +79031234567 - 09:00 | курьер", "23.06.2024", "+74951234567 | +74951234567 - 12:00");
        // Checked before load, so the row disappears at once; the same list after load shows that
        // reloading brings no row back twice.
        assertEquals(left, rows());
        load();
        assertEquals(left, rows());
        for (int i = 0; i < list.getChildCount(); i++) {
            View surface = list.getChildAt(i).findViewById(R.id.btnMain);
            // A surface with translation 0 is drawn closed; a row reused from the swiped one could
            // otherwise stay slid open.
            if (surface != null) assertEquals("row " + i + " drawn open", 0, surface.getTranslationX(), 0);
        }
        // Four stored calls minus the swiped one.
        assertEquals(3, db.getCalls(true).size());
    }

    @Test
    public void removedNoteIsHiddenWhenTheRowIsShownAgain() {
        openFourCalls();
        PreferenceUtils.onPremium(AppEngine.getInstance(), true);
        click(list.getChildAt(2), R.id.btnMore);
        click(dialog("number_utils").getWindow().getDecorView(), R.id.btnNote);
        click(dialog("dialog_note").getWindow().getDecorView(), R.id.btnRemove);
        idle();
        load();
        List<String> shown = new ArrayList<>(FOUR_CALLS);
        // Only the note part of row 2 changes; every other row matches FOUR_CALLS.
        shown.set(2, "+79031234567 | +79031234567 - 09:00");
        assertEquals(shown, rows());
    }
}
