/*
 * Ends the current call and keeps call-handling flags and the last incoming-call time in
 * SharedPreferences. Each value lives in its own preferences file opened with MODE_MULTI_PROCESS,
 * so a setter and getter pair must use the same file name and key. Every setter writes through
 * SPCommit, which applies asynchronously on SDK 9 and above and commits synchronously below it.
 * updateHasJingPin probes three package names with checkPacket and stores whether any of them is
 * installed, which hasJingPin then reads back.
 */
package net.syrilio.allcon.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

public class CallerUtils {

    public static void endCall(Context context) {
        try {
            // From SDK 28 on the telecom service ends the call (it needs ANSWER_PHONE_CALLS). Older
            // SDKs hide getITelephony, so it and its endCall are reached by reflection. Any failure
            // is logged and ignored.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ((TelecomManager) context.getSystemService(Context.TELECOM_SERVICE)).endCall();
                return;
            }
            TelephonyManager telephony = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // getDeclaredMethod finds the method even when it is not public, and setAccessible
            // lets invoke skip the access check that would otherwise reject it.
            Method m = telephony.getClass().getDeclaredMethod("getITelephony");
            m.setAccessible(true);
            Object telephonyService = m.invoke(telephony);
            // getMethod looks only at public methods, including those inherited from superclasses
            // and interfaces of the object's runtime class.
            telephonyService.getClass().getMethod("endCall").invoke(telephonyService);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // data storage
    public static void incomingTime(Context context, long time) {
        // Stores the time as given; the getter returns 0 when nothing was stored, so a stored 0
        // cannot be told apart from no value.
        SharedPreferences prefs = context.getSharedPreferences("incomingtime", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putLong("incoming_time", time));
    }

    public static long incomingTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("incomingtime", Context.MODE_MULTI_PROCESS);
        return prefs.getLong("incoming_time", 0);
    }

    public static void isBlockAndEnd(Context context, boolean value) {
        // Boolean flags in this class all default to false when their file holds no value.
        SharedPreferences prefs = context.getSharedPreferences("isblockandend", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("is_block_and_end", value));
    }

    public static boolean isBlockAndEnd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("isblockandend", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("is_block_and_end", false);
    }

    public static void isAutoBlock(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("isautoblock", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("is_auto_block", value));
    }

    public static boolean isAutoBlock(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("isautoblock", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("is_auto_block", false);
    }

    public static void blockHangup(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("blockhangup", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("block_hangup", value));
    }

    public static boolean blockHangup(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("blockhangup", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("block_hangup", false);
    }

    public static void useNewCallEnd(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("use_new_call_end", value));
    }

    public static boolean useNewCallEnd(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("usenewcallend", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("use_new_call_end", false);
    }

    public static void newCallEndFailed(Context context, boolean value) {
        // This flag uses the file "usenewcallendfailed", not the useNewCallEnd file, so the two
        // flags are stored and read independently.
        SharedPreferences prefs = context.getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("new_call_end_failed", value));
    }

    public static boolean newCallEndFailed(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("usenewcallendfailed", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("new_call_end_failed", false);
    }

    public static void hasJingPin(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("hasjingpin", Context.MODE_MULTI_PROCESS);
        SPCommit(prefs.edit().putBoolean("has_jing_pin", value));
    }

    public static boolean hasJingPin(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("hasjingpin", Context.MODE_MULTI_PROCESS);
        return prefs.getBoolean("has_jing_pin", false);
    }

    // data storage optimisation
    @TargetApi(9)
    private static void SPCommit(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk in the background; commit blocks until
        // written and returns a success flag, which is dropped here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

    public static void updateHasJingPin(Context context) {
        // Starts false and becomes true on any match; all three checks run even after a match, and
        // the result overwrites the stored flag on every call.
        boolean hasPacket = false;

        if (checkPacket(context, "gogolook.callgogolook2"))
            hasPacket = true;
        if (checkPacket(context, "com.truecaller"))
            hasPacket = true;
        if (checkPacket(context, "com.whosthat.callerid"))
            hasPacket = true;

        hasJingPin(context, hasPacket);
    }

    public static boolean checkPacket(Context context, String packageName) {

        // Stays null when getPackageInfo throws, such as NameNotFoundException for a package that
        // is not installed, so any exception counts as not installed.
        PackageInfo pa = null;

        try {
            // Flags 0 asks only for basic package info, which is enough to test presence.
            pa = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
        }

        return pa != null;
    }
}
