/*
 * Keeps a second SQLite database with five tables of its own, but only the call notes and
 * blacklist tables are read or written here; the other three are just created and dropped with the
 * schema. Every note and blacklist method reduces the number to its digits with replaceAll before
 * querying, so "+1 (23) 456" and "123456" reach the same row. The write and remove methods first
 * reject inputs that are too short: three characters for notes and four for the blacklist, counted
 * before stripping. As in the other handler, any version change drops and recreates every table.
 */
package net.syrilio.allcon.handler;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

import net.syrilio.allcon.util.item.ItemSpam;

public class SQLiteUtils extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "FXALLCON";
	/**
	 * Changing this makes onUpgrade drop every table, which erases all notes and blacklist
	 * entries.
	 */
	private static final int DATABASE_VERSION = 4;

	private static final String TABLE_CALL_NOTES = "fx_call_notes";
	private static final String CALL_NOTES_ID = "id";
	private static final String CALL_NOTES_NUMBER = "number";
	private static final String CALL_NOTES_TEXT = "text";

	private static final String TABLE_BLACK = "fx_black";
	private static final String BLACK_ID = "id";
	private static final String BLACK_NUMBER = "number";


	private static final String TABLE_CONTACTS = "fx_contacts";
	private static final String CONTACT_ID = "id";
	private static final String CONTACT_UID = "uid";
	private static final String CONTACT_NUMBER = "number";
	private static final String CONTACT_SIGN = "sign";


	private static final String TABLE_REALTOR = "fx_realtor";
	private static final String CALL_REALTOR_ID = "id";
	private static final String CALL_REALTOR_NUMBER = "number";
	private static final String CALL_REALTOR_SIGN = "sign";
	private static final String CALL_REALTOR_LEVEL = "level";
	private static final String CALL_REALTOR_RATING = "rating";

	private static final String TABLE_CALL_INFO = "fx_call_info";
	private static final String CALL_INFO_ID = "id";
	private static final String CALL_INFO_NUMBER = "number";
	private static final String CALL_INFO_SIGN = "sign";
	private static final String CALL_INFO_OPERATOR = "operator";
	private static final String CALL_INFO_LOCATION = "location";
	private static final String CALL_INFO_LASTSYNC = "last_sync";

	public SQLiteUtils(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The notes number column has INTEGER affinity, so digit strings are stored as integers.
		// SQLite applies the same affinity to the text argument in comparisons, which is why the
		// string lookups in setNotes and getNotes still match.
		String CREATE_NOTES_TABLE = "CREATE TABLE " + TABLE_CALL_NOTES + " ("
				+ CALL_NOTES_ID + " INTEGER PRIMARY KEY, "
				+ CALL_NOTES_NUMBER + " INTEGER, "
				+ CALL_NOTES_TEXT + " TEXT" + ")";
		db.execSQL(CREATE_NOTES_TABLE);

		String CREATE_BLACKLIST_TABLE = "CREATE TABLE " + TABLE_BLACK + " ("
				+ BLACK_ID + " INTEGER PRIMARY KEY, "
				+ BLACK_NUMBER + " TEXT" + ")";
		db.execSQL(CREATE_BLACKLIST_TABLE);

		String CREATE_CALLINFO_TABLE = "CREATE TABLE " + TABLE_CALL_INFO + " ("
				+ CALL_INFO_ID + " INTEGER PRIMARY KEY, "
				+ CALL_INFO_NUMBER + " TEXT, "
				+ CALL_INFO_SIGN + " TEXT, "
				+ CALL_INFO_OPERATOR + " TEXT, "
				+ CALL_INFO_LOCATION + " TEXT, "
				+ CALL_INFO_LASTSYNC + " INTEGER" + ")";
		db.execSQL(CREATE_CALLINFO_TABLE);

		String CREATE_CONTACTS_TABLE = "CREATE TABLE " + TABLE_CONTACTS + " ("
				+ CONTACT_ID + " INTEGER PRIMARY KEY, "
				+ CONTACT_UID + " INTEGER, "
				+ CONTACT_NUMBER + " TEXT, "
				+ CONTACT_SIGN + " TEXT" + ")";
		db.execSQL(CREATE_CONTACTS_TABLE);

		String CREATE_REALTOR_TABLE = "CREATE TABLE " + TABLE_REALTOR + " ("
				+ CALL_REALTOR_ID + " INTEGER PRIMARY KEY, "
				+ CALL_REALTOR_NUMBER + " TEXT, "
				+ CALL_REALTOR_SIGN + " TEXT, "
				+ CALL_REALTOR_RATING + " TEXT, "
				+ CALL_REALTOR_LEVEL + " TEXT" + ")";
		db.execSQL(CREATE_REALTOR_TABLE);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_NOTES);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLACK);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CALL_INFO);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CONTACTS);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_REALTOR);

		onCreate(db);
	}

	/**
	 * Inputs under three characters are ignored, and the check runs before stripping, so
	 * formatting characters count: "1-2" passes and is stored as "12". Otherwise it inserts a row
	 * or replaces the text of the existing one. notes_text must not be null, because toString is
	 * called on it.
	 */
	public void setNotes(String number, String notes_text) {
		SQLiteDatabase db = this.getWritableDatabase();

		if(number==null || number.length()<3) {
			return;
		}
		number = number.replaceAll("\\D+", "");
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_CALL_NOTES + " WHERE " + CALL_NOTES_NUMBER + " = ?", new String[]{number});
		try {
			
			if (!cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put(CALL_NOTES_NUMBER, number.toString());
				values.put(CALL_NOTES_TEXT, notes_text.toString());

				db.insert(TABLE_CALL_NOTES, null, values);
				db.close();
			} else {
				ContentValues values = new ContentValues();
				values.put(CALL_NOTES_TEXT, notes_text.toString());
				db.update(TABLE_CALL_NOTES, values, CALL_NOTES_NUMBER + " = ?", new String[]{String.valueOf(number)});
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
			db.close();
		}
	}

	/**
	 * Uses the same three-character guard and digit stripping as setNotes, so the lookup finds a
	 * note whatever formatting the number is passed with. Returns null when no note is stored.
	 */
	public String getNotes(String number) {
		SQLiteDatabase db = this.getReadableDatabase();
		if(number==null || number.length()<3) {
			return null;
		}
		number = number.replaceAll("\\D+", "");
		Cursor cursor = db.query(TABLE_CALL_NOTES, new String[]{CALL_NOTES_TEXT}, CALL_NOTES_NUMBER + " = ?", new String[]{number}, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			} 
			return cursor.getString(0);
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
			db.close();
		}
	}

	/**
	 * Needs at least four characters before stripping. Calling it again with the same digits never
	 * adds a second row; the update branch only writes back the value already stored.
	 */
	public void setBlackList(String numbers) {
		SQLiteDatabase db = this.getWritableDatabase();

		if(numbers==null || numbers.length()<4) {
			return;
		}
		numbers = numbers.replaceAll("\\D+", "");
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BLACK + " WHERE " + BLACK_NUMBER + " = ?", new String[]{numbers});
		try {
			if (!cursor.moveToFirst()) {
				ContentValues values = new ContentValues();
				values.put(BLACK_NUMBER, numbers.toString());

				db.insert(TABLE_BLACK, null, values);
				db.close();
			} else {
				ContentValues values = new ContentValues();
				values.put(BLACK_NUMBER, numbers.toString());

				db.update(TABLE_BLACK, values, BLACK_NUMBER + " = ?", new String[]{String.valueOf(numbers)});
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
			db.close();
		}
	}

	/**
	 * Uses the same four-character guard and digit stripping as setBlackList, so any formatting of
	 * a listed number removes it.
	 */
	public void removeBlackList(String numbers) {
		SQLiteDatabase db = this.getWritableDatabase();
		if(numbers==null || numbers.length()<4) {
			return;
		}
		db.delete(TABLE_BLACK, BLACK_NUMBER + " = ?", new String[]{String.valueOf(numbers.replaceAll("\\D+", ""))});
		db.close();
	}

	/**
	 * True when the number's digits match a blacklist row. There is no length guard here: a null
	 * number returns false, and any other input is stripped and looked up as it is.
	 */
	public boolean getBlackList(String number) {
		SQLiteDatabase db = this.getReadableDatabase();
		if(number!=null) {
			number = number.replaceAll("\\D+","");
			Cursor cursor = db.query(TABLE_BLACK, new String[]{BLACK_ID, BLACK_NUMBER}, BLACK_NUMBER + " = ?", new String[]{number}, null, null, null);
			if (cursor.moveToFirst()) {
				cursor.close();
				return true;
			} else {
				if (cursor != null && !cursor.isClosed()) cursor.close();
			}
		}
		return false;
	}
	
	/**
	 * Lists every blacklist row as an ItemSpam with only an id and a number; no signature is set.
	 * It orders by the notes id constant, which names the same "id" column as the blacklist key.
	 */
	public List<ItemSpam> getSpamList() {
		List<ItemSpam> list = new ArrayList<ItemSpam>();
		ItemSpam blacklist = null;
		SQLiteDatabase db = this.getWritableDatabase();
		
		Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_BLACK + " ORDER BY " + CALL_NOTES_ID, null);

		try {
			if (cursor.moveToFirst()) {
				do {
					blacklist = new ItemSpam();
					blacklist.setId(Integer.parseInt(cursor.getString(0)));
					blacklist.setNumber(cursor.getString(1));

					list.add(blacklist);
				} while (cursor.moveToNext());
			}
		} finally {
			if (cursor != null && !cursor.isClosed()) cursor.close();
			db.close();
		}
		return list;
	}
}
