/*
 * Robolectric tests that drive the local stores through DatabaseHandler and SQLiteUtils and check
 * that differently formatted spellings of one phone number land on a single row, with later writes
 * replacing earlier ones. Each test builds its own DatabaseHandler on the shared AppEngine
 * instance. The call test also writes the last-sync time through PreferenceUtils, and its
 * assertions expect getCalls(false) to honour that time.
 */
package net.syrilio.allcon.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemCall;
import net.syrilio.allcon.util.item.ItemContact;
import net.syrilio.allcon.util.item.ItemNumber;
import net.syrilio.allcon.util.item.ItemSpam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoresDbTest {
    private final AppEngine app = AppEngine.getInstance();
    private final DatabaseHandler db = new DatabaseHandler(app);

    /**
     * Builds a cache entry with only number and signature set; the callers pass two spellings that
     * reduce to the same digits.
     */
    private static ItemNumber number(String number, String name) {
        ItemNumber item = new ItemNumber();
        item.setNumber(number);
        item.setSingnature(name);
        return item;
    }

    /**
     * Every contact gets the same number, so two calls to addContact collide and only uid and
     * signature tell them apart.
     */
    private static ItemContact contact(int uid, String name) {
        ItemContact contact = new ItemContact();
        contact.setUid(uid);
        contact.setNumber("+79123456789");
        contact.setSingnature(name);
        return contact;
    }

    @Test
    public void spamsAndNotesAreKeyedByTheClearedNumberOneRowEach() {
        // Both spellings clear to 79123456789, so the second add is expected to replace the first,
        // leaving one row with the newer signature.
        db.addSpam("+7 (912) 345-67-89", "Иван");
        db.addSpam("79123456789", "Иван Петров");
        List<ItemSpam> spams = db.getSpams();
        assertEquals(1, spams.size());
        assertEquals("Иван Петров", spams.get(0).getSingnature());
        assertTrue(db.isSpam("+79123456789"));
        // Removal with yet another format, spaces without brackets, still reaches the same row.
        db.removeSpam("+7 912 345-67-89");
        assertFalse(db.isSpam("79123456789"));

        db.setNotes("+7 (912) 345-67-89", "первая");
        db.setNotes("79123456789", "вторая");
        assertEquals("вторая", db.getNotes("+79123456789"));
        // An empty note is expected to delete the note, so the read gives null rather than an
        // empty string.
        db.setNotes("+79123456789", "");
        assertNull(db.getNotes("79123456789"));
    }

    @Test
    public void numberCacheAndContactsKeepOneRowPerNumber() {
        db.addNumber(number("+7 (912) 345-67-89", "Иван"));
        db.addNumber(number("79123456789", "Иван Петров"));
        assertEquals("Иван Петров", db.getNumber("+79123456789").getSingnature());

        // The second contact carries uid 9, but the assertions expect the kept row to take the new
        // signature while keeping uid 5.
        db.addContact(contact(5, "Иван"));
        db.addContact(contact(9, "Иван Петров"));
        List<ItemContact> contacts = db.getContacts();
        assertEquals(1, contacts.size());
        assertEquals("Иван Петров", contacts.get(0).getSingnature());
        assertEquals(5, contacts.get(0).getUid());
    }

    @Test
    public void callsSinceTheLastSyncAndLastCallId() {
        // An empty table gives 0, and the three inserts below with dates 1000, 2000 and 3000 are
        // expected to end at id 3.
        assertEquals(0, db.getLastCallId());
        for (long date = 1000; date <= 3000; date += 1000) {
            db.addCall(new ItemCall(0, DatabaseHandler.INCOMING_TYPE, "+79123456789", null, "ru", date, 5, null));
        }
        // With the last sync at 2000, only the call dated 3000 is expected; the call dated exactly
        // 2000 is left out, so the comparison is strictly later.
        PreferenceUtils.setTimeLastSyncCall(app, 2000);
        List<ItemCall> calls = db.getCalls(false);
        assertEquals(1, calls.size());
        assertEquals(3000, calls.get(0).date);
        assertEquals(3, db.getLastCallId());
    }

    @Test
    public void sqliteUtilsGateShortInputAndMatchByDigits() {
        SQLiteUtils utils = new SQLiteUtils(app);
        // A two-digit number is expected to be refused on write, which is why the read below finds
        // nothing.
        utils.setNotes("12", "коротко");
        // "012" passes the read gate and, in the INTEGER column, matches a stored 12.
        assertNull(utils.getNotes("012"));
        // "+7 912" clears to 7912, so a read with the bare digits finds the note.
        utils.setNotes("+7 912", "заметка");
        assertEquals("заметка", utils.getNotes("7912"));

        // Three digits are expected to be too short to block, so the check below stays false.
        utils.setBlackList("123");
        assertFalse(utils.getBlackList("123"));
        utils.setBlackList("+7 (912) 345-67-89");
        assertTrue(utils.getBlackList("79123456789"));
        List<ItemSpam> list = utils.getSpamList();
        assertEquals(1, list.size());
        // The spam list gives back the digits only, with no plus sign or punctuation.
        assertEquals("79123456789", list.get(0).getNumber());
        utils.removeBlackList("+79123456789");
        assertFalse(utils.getBlackList("+7 912 345 67 89"));
    }
}
