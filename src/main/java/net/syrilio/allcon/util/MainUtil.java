/*
 * Static helpers shared by the screens. They cover the permission checks and request codes used by
 * the start flow, network state, phone number cleanup, device contact lookup, and the intents for
 * calling, texting and copying to the clipboard. onCall reads the SIM slot stored through
 * SettingsUtils, which DialogDefSim writes just before it calls onCall.
 */
package net.syrilio.allcon.util;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneNumberUtils;
import android.widget.Toast;

import net.syrilio.allcon.AppEngine;

public class MainUtil {
    /**
     * The two request codes differ, so the activity can tell a permission result from an overlay
     * settings result.
     */
    public static final int PERMISSIONS_REQUEST_CODE = 100;
    public static final int MANAGE_OVERLAY_REQUEST_CODE = 101;

    /**
     * The permissions the app cannot work without; PermissionFragment asks for these. Ending a call
     * (ANSWER_PHONE_CALLS) is asked for only where the SDK has it.
     */
    public static final String[] PERMISSIONS = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ANSWER_PHONE_CALLS} : new String[]{
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};

    /**
     * Returns false at the first permission that is not granted, and true only when every entry of
     * PERMISSIONS is held.
     */
    public static boolean canBasePermissions(Context context) {
        for (String p : PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    public static boolean checkPermissionOverlay(Context context) {
        // Drawing over other apps needs no grant before Android 6.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Reaches the system service through the application instance, so AppEngine.onCreate must
     * already have run. With no active network the result is false.
     */
    public static boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) AppEngine.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Digits only, e.g. "+7 (912) 345-67-89" -> "79123456789"; with keepPlus a leading '+' stays.
     */
    public static String clearNumber(String number, boolean keepPlus) {
        if (number == null) return null;
        String digits = number.replaceAll("[^0-9]", "");
        // The plus is checked on the trimmed input, so " +7 912" gives "+7912". Without keepPlus
        // or a leading plus only digits remain, and input with no digits gives an empty string.
        return keepPlus && number.trim().startsWith("+") ? "+" + digits : digits;
    }

    /** A stored call-log number in the form the lists show and look up. */
    public static String onNumberConverter(Context context, String number) {
        // The context is not used; normalizeNumber drops separators such as spaces and dashes.
        return PhoneNumberUtils.normalizeNumber(number);
    }

    /** Name of the device contact with this number, or null. */
    public static String getContact(Context context, String number) {
        // Uri.encode keeps characters such as '+' and '#' intact in the path, and PhoneLookup
        // matches the number even when the stored contact is formatted differently.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor c = context.getContentResolver().query(uri,
                new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
            // Only the first matching contact's name is returned; try-with-resources closes the
            // cursor.
            if (c != null && c.moveToFirst()) return c.getString(0);
        } catch (SecurityException e) {
            // READ_CONTACTS not granted.
        }
        return null;
    }

    /** Calls the number on the SIM chosen in the settings. */
    public static void onCall(Context context, String number) {
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.fromParts("tel", number, null));
        // Starting an activity from a non-activity context requires a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        int sim = SettingsUtils.getDefsim(context);
        // The same slot goes under two extra keys; a dialer that reads neither key ignores both.
        intent.putExtra("com.android.phone.extra.slot", sim);
        intent.putExtra("simSlot", sim);
        context.startActivity(intent);
    }

    public static void onSendSms(Context context, String number) {
        context.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + number)));
    }

    public static void copyText(Context context, String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        cm.setPrimaryClip(ClipData.newPlainText("text", text));
        Toast.makeText(context, "Скопировано", Toast.LENGTH_SHORT).show();
    }
}
