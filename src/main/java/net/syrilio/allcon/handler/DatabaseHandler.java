/*
 * Keeps a local SQLite store of call history, spam numbers, contacts, cached number details and
 * per-number notes, all in one database that the SQLiteOpenHelper base creates and versions. Each
 * public method opens the database itself, runs its query or write and then closes it, so callers
 * only need to construct the handler with a Context. The spam and note methods and getNumber key
 * on the number after MainUtil.clearNumber, while addNumber and the contact methods use the number
 * exactly as given. getCalls ties the tables together: for each call row it resolves a display
 * name, then attaches that number's note and cached details. addCall, removeCall and addNumber
 * each end by sending a local broadcast on the "allcon_call_log_receiver" action so listeners can
 * reload.
 */
package net.syrilio.allcon.handler;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import net.syrilio.allcon.AppEngine;
import net.syrilio.allcon.util.DateUtil;
import net.syrilio.allcon.util.MainUtil;
import net.syrilio.allcon.util.PreferenceUtils;
import net.syrilio.allcon.util.item.ItemCall;
import net.syrilio.allcon.util.item.ItemContact;
import net.syrilio.allcon.util.item.ItemNumber;
import net.syrilio.allcon.util.item.ItemSpam;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Codes meant for the type column of the call table; addCall stores whatever ItemCall.type
     * holds without checking it against these values.
     */
    public static final int INCOMING_TYPE = 1;
    public static final int OUTGOING_TYPE = 2;
    public static final int MISSED_TYPE = 3;
    public static final int BLOCKED_TYPE = 4;

    private static final String DATABASE_NAME = "allcon_app";
    /**
     * Raising this number makes onUpgrade run on the next open, and that drops every table and all
     * stored rows.
     */
    private static final int DATABASE_VERSION = 7;

    /**
     * onCreate and onUpgrade must both cover every table named here, or an upgrade would leave a
     * table out of date or missing.
     */
    public static final String TABLE_CALLS = "CallHistory";
    public static final String TABLE_CONTACTS = "Contacts";
    public static final String TABLE_SPAMS = "Spams";
    public static final String TABLE_NOTES = "Notes";
    public static final String TABLE_CHACHE_NUMBER = "ChacheNumber";

    /**
     * The read methods fetch columns by position, not by name, so the column order in onCreate is
     * a contract: for calls it is id 0, type 1, number 2, signature 3, countryiso 4, date 5,
     * duration 6. Reordering a CREATE statement shifts every getString index.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_NUMBER = "number";
    public static final String KEY_COUNTRY_ISO = "countryiso";
    public static final String KEY_DATE = "date";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SIGNATURE = "signature";

    public static final String KEY_SPAM_ID = "id";
    public static final String KEY_SPAM_NUMBER = "number";
    public static final String KEY_SPAM_SIGNATURE = "signature";

    public static final String KEY_NOTES_ID = "id";
    public static final String KEY_NOTES_NUMBER = "number";
    public static final String KEY_NOTES_TEXT = "text";

    public static final String KEY_CONTACT_ID = "id";
    public static final String KEY_CONTACT_UID = "uid";
    public static final String KEY_CONTACT_NUMBER = "number";
    public static final String KEY_CONTACT_SIGNATURE = "signature";

    public static final String KEY_CHACHE_ID = "id";
    public static final String KEY_CHACHE_NUMBER = "number";
    public static final String KEY_CHACHE_SIGNATURE = "signature";
    public static final String KEY_CHACHE_OPERATOR = "operator";
    public static final String KEY_CHACHE_REGION = "region";
    public static final String KEY_CHACHE_RATE = "rate";


    /**
     * Used by getCalls for the last sync time and number formatting, and as the broadcast target
     * in removeCall and addNumber.
     */
    private Context context;


    /**
     * The base class creates or upgrades the file lazily, on the first getWritableDatabase or
     * getReadableDatabase call, not here.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }


    /**
     * Runs only when the database file does not exist yet. Each id is an INTEGER PRIMARY KEY, so
     * SQLite assigns it as the row id and no insert here ever supplies it.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        String CREATE_CALLS_TABLE = "CREATE TABLE " + TABLE_CALLS
                + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
                + KEY_TYPE + " INTEGER,"
                + KEY_NUMBER + " TEXT,"
                + KEY_SIGNATURE + " TEXT,"
                + KEY_COUNTRY_ISO + " TEXT,"
                + KEY_DATE + " INTEGER,"
                + KEY_DURATION + " INTEGER" + ")";
        db.execSQL(CREATE_CALLS_TABLE);

        String CREATE_SPAM_TABLE = "CREATE TABLE " + TABLE_SPAMS
                + "(" + KEY_SPAM_ID + " INTEGER PRIMARY KEY,"
                + KEY_SPAM_NUMBER + " TEXT,"
                + KEY_SPAM_SIGNATURE + " TEXT" + ")";
        db.execSQL(CREATE_SPAM_TABLE);

        String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS
                + "(" + KEY_CONTACT_ID + " INTEGER PRIMARY KEY,"
                + KEY_CONTACT_UID + " INTEGER,"
                + KEY_CONTACT_NUMBER + " TEXT,"
                + KEY_CONTACT_SIGNATURE + " TEXT" + ")";
        db.execSQL(CREATE_CONTACTS_TABLE);

        String CREATE_CHACHE_TABLE = "CREATE TABLE " + TABLE_CHACHE_NUMBER
                + "(" + KEY_CHACHE_ID + " INTEGER PRIMARY KEY,"
                + KEY_CHACHE_NUMBER + " TEXT,"
                + KEY_CHACHE_SIGNATURE + " TEXT,"
                + KEY_CHACHE_OPERATOR + " TEXT,"
                + KEY_CHACHE_REGION + " TEXT,"
                + KEY_CHACHE_RATE + " INTEGER" + ")";
        db.execSQL(CREATE_CHACHE_TABLE);

        String CREATE_NOTES_TABLE = "CREATE TABLE " + TABLE_NOTES
                + "(" + KEY_NOTES_ID + " INTEGER PRIMARY KEY,"
                + KEY_NOTES_NUMBER + " TEXT,"
                + KEY_NOTES_TEXT + " TEXT" + ")";
        db.execSQL(CREATE_NOTES_TABLE);
    }


    /**
     * Any version change discards every row in all five tables and rebuilds the schema through
     * onCreate; no existing data is carried over.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALLS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPAMS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHACHE_NUMBER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOTES);

        onCreate(db);
    }


    /**
     * Inserts one call row with the number as given, not cleared, and lets SQLite assign the id.
     * The broadcast uses the AppEngine instance rather than the stored context.
     */
    public void addCall(ItemCall itemCall) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_TYPE, itemCall.type);
        values.put(KEY_NUMBER, itemCall.number);
        values.put(KEY_SIGNATURE, itemCall.signature);
        values.put(KEY_COUNTRY_ISO, itemCall.countryiso);
        values.put(KEY_DATE, itemCall.date);
        values.put(KEY_DURATION, itemCall.duration);

        db.insert(TABLE_CALLS, null, values);
        db.close();

        // Sent after the insert and close, so a listener that reloads on this signal already sees
        // the new row.
        Intent intent = new Intent("allcon_call_log_receiver");
        intent.putExtra("receiver_arg_call_log_change", true);
        LocalBroadcastManager.getInstance(AppEngine.getInstance()).sendBroadcast(intent);
    }

    /**
     * Builds the call list shown to the user. With autoSync false it returns at most 600 calls
     * dated after the last sync time, in ascending id order. With autoSync true it ignores the
     * sync time and returns the 400 newest calls by date. For example, with a last sync time of
     * 1000 and rows dated 900 and 1200, only the 1200 row is read when autoSync is false.
     */
    public ArrayList<ItemCall> getCalls(boolean autoSync) {
        ArrayList<ItemCall> itemCalls = new ArrayList<>();

        ArrayList<ItemCall> cacheArray = new ArrayList<>();
        ItemCall cacheCall;

        String selectQuery;
        if (!autoSync) {
            // The sync time is concatenated straight into the SQL; it is a value read from
            // preferences, not a bound argument.
            selectQuery = "SELECT * FROM " + TABLE_CALLS + " WHERE " + KEY_DATE + " > " + PreferenceUtils.getTimeLastSyncCall(context) + " ORDER BY " + KEY_ID + " ASC LIMIT 0,600";
        } else {
            selectQuery = "SELECT * FROM " + TABLE_CALLS + " ORDER BY " + KEY_DATE + " DESC LIMIT 0,400";
        }
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                // Rows with a null or empty number are skipped, so the returned list can be
                // shorter than the number of rows read.
                if (cursor.getString(2) != null && !cursor.getString(2).isEmpty()) {
                    String number = MainUtil.onNumberConverter(context, cursor.getString(2));

                    // Name resolution order: a contact name from MainUtil.getContact, then the
                    // signature of the cached number row, and finally the formatted number itself.
                    String contact = MainUtil.getContact(context, number);
                    ItemNumber chacheNumbers = getNumber(number);
                    if (contact == null) {
                        if (chacheNumbers != null) {
                            if (chacheNumbers.getSingnature() != null) {
                                contact = chacheNumbers.getSingnature();
                            } else {
                                contact = number;
                            }
                        } else {
                            contact = number;
                        }
                    }


                    // Indexes follow the column order in onCreate. The date column is read twice,
                    // once as the raw value and once formatted by DateUtil with the pattern "yyD".
                    // A non-numeric id, type, date or duration string throws NumberFormatException
                    // and ends the whole read.
                    cacheCall = new ItemCall(
                            Integer.parseInt(cursor.getString(0)),
                            Integer.parseInt(cursor.getString(1)),
                            number,
                            contact,
                            cursor.getString(4),
                            Long.parseLong(cursor.getString(5)),
                            Long.parseLong(cursor.getString(6)),
                            DateUtil.convertFromUnix(Long.parseLong(cursor.getString(5)), "yyD")
                    );

                    // Each kept row triggers two more lookups, getNotes and a second getNumber,
                    // and each one opens the database separately.
                    cacheCall.setNote(getNotes(number));
                    cacheCall.setItemNumber(getNumber(number));
                    itemCalls.add(cacheCall);

                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        Log.e("Logs888", " | " + itemCalls.size());
        return itemCalls;
    }

    /**
     * Deletes by row id and broadcasts the change even when no row matched.
     */
    public void removeCall(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_CALLS, KEY_ID + " = " + id, null);
        } finally {
            db.close();
        }

        Intent intent = new Intent("allcon_call_log_receiver");
        intent.putExtra("receiver_arg_call_log_change", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the highest call id, or 0 for an empty table. In that case max() still yields one
     * row holding NULL, and the null check keeps the default; for example, ids 3, 7 and 5 give 7.
     */
    public int getLastCallId() {
        int CallId = 0;

        String selectQuery = "SELECT max(`id`) AS `maxid` FROM " + TABLE_CALLS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null) {
                    CallId = Integer.parseInt(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return CallId;
    }

    /**
     * Upsert keyed on the cleared number. If no row matches it inserts a new one; otherwise it
     * rewrites the signature of every matching row. Adding the same number twice with signatures A
     * and then B leaves one row signed B.
     */
    public void addSpam(String number, String signature) {
        SQLiteDatabase db = this.getWritableDatabase();

        // The same clearNumber call appears in removeSpam and isSpam, so all three methods look up
        // the same stored form.
        String cacheNumber = MainUtil.clearNumber(number, false);
        Log.e("addSpam", " | " + cacheNumber);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SPAMS + " WHERE " + KEY_SPAM_NUMBER + " = ?", new String[]{cacheNumber});
        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(KEY_SPAM_NUMBER, cacheNumber);
                values.put(KEY_SPAM_SIGNATURE, signature);

                db.insert(TABLE_SPAMS, null, values);
                db.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_SPAM_NUMBER, cacheNumber);
                values.put(KEY_SPAM_SIGNATURE, signature);

                db.update(TABLE_SPAMS, values, KEY_SPAM_NUMBER + " = ?", new String[]{cacheNumber});
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }


    }

    /**
     * Clears the number the same way as addSpam, so any form that addSpam accepted removes the
     * stored row.
     */
    public void removeSpam(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        String cacheNumber = MainUtil.clearNumber(number, false);
        Log.e("RemoveSpam", " | " + cacheNumber);
        db.delete(TABLE_SPAMS, KEY_SPAM_NUMBER + " = ?", new String[]{cacheNumber});

        db.close();
    }

    /**
     * True when at least one row holds the cleared number; the row's signature is never read.
     */
    public boolean isSpam(String number) {
        SQLiteDatabase db = this.getWritableDatabase();

        String cacheNumber = MainUtil.clearNumber(number, false);

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SPAMS + " WHERE " + KEY_SPAM_NUMBER + " = ? ", new String[]{cacheNumber});
        boolean getData = false;
        try {
            getData = cursor.moveToFirst();
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
        Log.e("isSpam", " | " + getData);
        return getData;
    }

    /**
     * Reads every spam row in id order into ItemSpam objects with id, number and signature. An
     * empty table gives an empty list, never null.
     */
    public List<ItemSpam> getSpams() {
        List<ItemSpam> spamList = new ArrayList<>();
        ItemSpam spams;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_SPAMS + " ORDER BY " + KEY_ID, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    spams = new ItemSpam();
                    spams.setId(Integer.parseInt(cursor.getString(0)));
                    spams.setNumber(cursor.getString(1));
                    spams.setSingnature(cursor.getString(2));

                    spamList.add(spams);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
        return spamList;
    }


    /**
     * Upsert keyed on the number exactly as given. A new row stores uid, number and signature. An
     * existing match has only its signature replaced and keeps its original uid.
     */
    public void addContact(ItemContact contact) {
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_CONTACT_NUMBER + " = ?", new String[]{String.valueOf(contact.getNumber())});
        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_UID, contact.getUid());
                values.put(KEY_CONTACT_NUMBER, contact.getNumber());
                values.put(KEY_CONTACT_SIGNATURE, contact.getSingnature());

                db.insert(TABLE_CONTACTS, null, values);
                db.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_CONTACT_SIGNATURE, contact.getSingnature());

                db.update(TABLE_CONTACTS, values, KEY_CONTACT_NUMBER + " = ?", new String[]{String.valueOf(contact.getNumber())});
            }


        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
    }

    /**
     * Same max-id query as getLastCallId, applied to contacts: 0 when the table is empty.
     */
    public int getLastContactsId() {
        int contactsId = 0;

        String selectQuery = "SELECT max(`id`) AS `maxid` FROM " + TABLE_CONTACTS;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        if (cursor.moveToFirst()) {
            do {
                if (cursor.getString(0) != null) {
                    contactsId = Integer.parseInt(cursor.getString(0));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return contactsId;
    }

    /**
     * Sorted by signature in SQLite's ascending order, where NULL signatures come first. A row
     * with no signature uses its number as the display name. The uid column must hold a number,
     * because Integer.parseInt on a NULL uid throws.
     */
    public List<ItemContact> getContacts() {
        List<ItemContact> contactList = new ArrayList<>();
        ItemContact contact;
        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CONTACTS + " ORDER BY " + KEY_CONTACT_SIGNATURE, null);

        try {
            if (cursor.moveToFirst()) {
                do {
                    contact = new ItemContact();
                    contact.setId(Integer.parseInt(cursor.getString(0)));
                    contact.setUid(Integer.parseInt(cursor.getString(1)));
                    contact.setSingnature(cursor.getString(3) != null
                            ? cursor.getString(3)
                            : cursor.getString(2));
                    contact.setNumber(cursor.getString(2));
                    contactList.add(contact);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
        return contactList;
    }

    /**
     * Deletes every row whose number matches exactly, with no clearing, which matches how
     * addContact stores numbers.
     */
    public void removeContact(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_CONTACTS, KEY_CONTACT_NUMBER + " = ?", new String[]{String.valueOf(number)});
        } finally {
            db.close();
        }
    }

    /**
     * Deletes a single contact by its row id; an id that matches no row does nothing.
     */
    public void removeContact(int id) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_CONTACTS, KEY_CONTACT_ID + " = " + id, null);
        } finally {
            db.close();
        }
    }

    /**
     * A null where clause deletes all rows. Because the key has no AUTOINCREMENT,
     * getLastContactsId then returns 0 and new rows start again from id 1.
     */
    public void clearAllContacts() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_CONTACTS, null, null);
        } finally {
            db.close();
        }
    }


    /**
     * Upsert into the number cache, keyed on the number exactly as given. An existing row keeps
     * its id and number and has signature, operator, region and rate replaced. getNumber searches
     * with the clearNumber form, so a stored row is found again only if it was written in that
     * form.
     */
    public void addNumber(ItemNumber numbers) {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHACHE_NUMBER + " WHERE " + KEY_CHACHE_NUMBER + " = ?", new String[]{String.valueOf(numbers.getNumber())});
        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(KEY_CHACHE_NUMBER, numbers.getNumber());
                values.put(KEY_CHACHE_SIGNATURE, numbers.getSingnature());
                values.put(KEY_CHACHE_OPERATOR, numbers.getOperator());
                values.put(KEY_CHACHE_REGION, numbers.getRegion());
                values.put(KEY_CHACHE_RATE, numbers.getRate());

                db.insert(TABLE_CHACHE_NUMBER, null, values);
                db.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_CHACHE_SIGNATURE, numbers.getSingnature());
                values.put(KEY_CHACHE_OPERATOR, numbers.getOperator());
                values.put(KEY_CHACHE_REGION, numbers.getRegion());
                values.put(KEY_CHACHE_RATE, numbers.getRate());

                db.update(TABLE_CHACHE_NUMBER, values, KEY_CHACHE_NUMBER + " = ?", new String[]{String.valueOf(numbers.getNumber())});
            }

        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }

        // Broadcasts after every cache write because getCalls uses the cached signature as a
        // fallback display name.
        Intent intent = new Intent("allcon_call_log_receiver");
        intent.putExtra("receiver_arg_call_log_change", true);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * Returns the first cached row for the cleared number, or null when there is none; getCalls
     * treats null as having no cached name.
     */
    public ItemNumber getNumber(String number) {
        ItemNumber itemNumber = null;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CHACHE_NUMBER + " WHERE " + KEY_CHACHE_NUMBER + " = ?", new String[]{MainUtil.clearNumber(number, false)});

        try {
            if (cursor.moveToFirst()) {
                itemNumber = new ItemNumber();
                itemNumber.setId(Integer.parseInt(cursor.getString(0)));
                itemNumber.setNumber(cursor.getString(1));
                itemNumber.setSingnature(cursor.getString(2));
                itemNumber.setOperator(cursor.getString(3));
                itemNumber.setRegion(cursor.getString(4));
                itemNumber.setRate(cursor.getInt(5));
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
        return itemNumber;
    }

    /**
     * Empties the number cache, after which getCalls falls back to contact names or plain numbers.
     */
    public void clearAllNumbers() {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_CHACHE_NUMBER, null, null);
        } finally {
            db.close();
        }
    }


    /**
     * Upsert on the cleared number: it inserts the number and text, or replaces only the text of
     * the existing row.
     */
    public void setNotes(String number, String text) {
        SQLiteDatabase db = this.getWritableDatabase();
        String cacheNumber = MainUtil.clearNumber(number, false);
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NOTES + " WHERE " + KEY_NOTES_NUMBER + " = ?", new String[]{cacheNumber});
        try {
            if (!cursor.moveToFirst()) {
                ContentValues values = new ContentValues();
                values.put(KEY_NOTES_NUMBER, cacheNumber);
                values.put(KEY_NOTES_TEXT, text);

                db.insert(TABLE_NOTES, null, values);
                db.close();
            } else {
                ContentValues values = new ContentValues();
                values.put(KEY_NOTES_TEXT, text);
                db.update(TABLE_NOTES, values, KEY_NOTES_NUMBER + " = ?", new String[]{cacheNumber});
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }
    }

    /**
     * Returns null both when no row exists and when the stored text is empty, so an empty note
     * reads the same as no note. The finally block still closes the cursor and the database when
     * the early return is taken.
     */
    public String getNotes(String phone) {
        SQLiteDatabase db = this.getReadableDatabase();
        String cacheNumber = MainUtil.clearNumber(phone, false);

        Cursor cursor = db.query(TABLE_NOTES, new String[]{KEY_NOTES_TEXT}, KEY_NOTES_NUMBER + " = ?", new String[]{cacheNumber}, null, null, null);
        String result = null;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            } else {
                if (!cursor.getString(0).equals("")) {
                    result = cursor.getString(0);
                }
            }
        } finally {
            if (cursor != null && !cursor.isClosed()) cursor.close();
            db.close();
        }

        return result;
    }


    /**
     * Clears the number the same way as setNotes, so a note is removed whatever formatting of its
     * number is passed in.
     */
    public void removeNote(String number) {
        SQLiteDatabase db = this.getWritableDatabase();
        String cacheNumber = MainUtil.clearNumber(number, false);
        try {
            db.delete(TABLE_NOTES, KEY_NOTES_NUMBER + " = ?", new String[]{cacheNumber});
        } finally {
            db.close();
        }
    }


}
