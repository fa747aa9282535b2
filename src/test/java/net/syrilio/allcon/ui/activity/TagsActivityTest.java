/*
 * Robolectric test of TagsActivity: the tag list for a number, toggling one tag and sending it,
 * and seeing that choice on the next visit. open() builds the screen with the number extra, waits
 * for the adapter and lays the list out by hand so its rows become children. rows() flattens names
 * and check states into one string, and toggleAndSend() checks the save toast and the return to
 * NumberActivity.
 */
package net.syrilio.allcon.ui.activity;

import static net.syrilio.allcon.Harness.click;
import static net.syrilio.allcon.Harness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import net.syrilio.allcon.Harness;
import net.syrilio.allcon.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TagsActivityTest {
    private static final String NUMBER = "+79990001122";

    private static RecyclerView open() {
        Intent intent = new Intent().putExtra("number", NUMBER);
        TagsActivity activity = Robolectric.buildActivity(TagsActivity.class, intent).setup().get();
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        waitFor(() -> list.getAdapter() != null);
        // Without measure and layout the RecyclerView has no children; a 5000 height leaves room
        // for all five rows.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 5000);
        return list;
    }

    /** Row names with "+" for a selected tag. */
    private static String rows(RecyclerView list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.append(((TextView) list.getChildAt(i).findViewById(R.id.textName)).getText())
                    .append(((CheckBox) list.getChildAt(i).findViewById(R.id.checkBox)).isChecked() ? "+ " : " ");
        }
        return rows.toString();
    }

    private static void toggleAndSend(RecyclerView list, int row) {
        // Clicking the row is expected to toggle its checkbox.
        list.getChildAt(row).performClick();
        TagsActivity activity = (TagsActivity) list.getContext();
        click(activity.getWindow().getDecorView(), R.id.btnSend);
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Метки сохранены", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NumberActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(NUMBER, next.getStringExtra("number"));
        // Reset so the next call waits for a fresh toast rather than finding this one.
        ShadowToast.reset();
    }

    @Test
    public void toggledTagIsStoredAndShownSelectedOnTheNextVisit() {
        Harness.signIn("79123456789");
        RecyclerView list = open();
        assertEquals("Спам Реклама Мошенники Доставка Банк ", rows(list));
        // Index 2 is Мошенники.
        toggleAndSend(list, 2);

        list = open();
        assertEquals("Спам Реклама Мошенники+ Доставка Банк ", rows(list));
        // A second toggle clears the tag, so the third visit shows none selected.
        toggleAndSend(list, 2);
        assertEquals("Спам Реклама Мошенники Доставка Банк ", rows(open()));
    }
}
