/*
 * Stores caller-ID display and search settings in the default SharedPreferences: the overlay's
 * vertical position, design index and font size, the MU and SOU flags, dual-SIM state, default SIM
 * and full-search flag. Each setting has a setter and getter, either overloads of one name or a
 * set/get pair, sharing one key constant, and every setter writes through SPCommit. Getters return
 * defaults when nothing is stored, so a fresh install reads position 10, SOU true and the rest
 * false or 0. These keys share the default preferences file with other app keys, so new key
 * strings must not reuse existing names.
 */
package net.syrilio.allcon.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

public class SettingsUtils {

    /**
     * Key strings are persisted; renaming one leaves values already stored under the old name
     * unread.
     */
    private static final String MU = "must_unknown";
    private static final String SOU = "search_only_unknown";
    private static final String CALLERID_POS_Y = "callerid_pos_y";
    /**
     * The key's spelling is stored as is; changing it would lose saved design values.
     */
    private static final String CALLERID_DESING = "callerid_desing";
    private static final String CALLERID_FONT_SIZE = "callerid_font_size";
    private static final String IS_DUALSIM = "is_dualsim";
    private static final String DEFSIM = "defsim";
    private static final String IS_FULL_SEARCH = "IS_FULL_SEARCH";

    public static void CalleridPosY(Context activity, int position) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putInt(CALLERID_POS_Y, position));
    }

    public static int CalleridPosY(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to 10 when no position has been stored; the value is kept as given with no
        // range check.
        return prefs.getInt(CALLERID_POS_Y, 10);
    }

    public static void onCalleridDesing(Context activity, int p) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putInt(CALLERID_DESING, p));
    }

    public static int onCalleridDesing(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Returns 0 when unset, so an explicit 0 cannot be told apart from no value.
        return prefs.getInt(CALLERID_DESING, 0);
    }

    public static void onCalleridFontsize(Context activity, int p) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putInt(CALLERID_FONT_SIZE, p));
    }

    public static int onCalleridFontsize(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Also 0 when unset; the stored size is not validated.
        return prefs.getInt(CALLERID_FONT_SIZE, 0);
    }

    public static void setSOU(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(SOU, value));
    }

    public static boolean getSOU(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // SOU defaults to true, unlike every other boolean here, which defaults to false.
        return prefs.getBoolean(SOU, true);
    }

    public static void setMU(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(MU, value));
    }

    public static boolean getMU(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean(MU, false);
    }

    public static void isDual(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(IS_DUALSIM, value));
    }

    public static boolean isDual(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean(IS_DUALSIM, false);
    }

    public static void setDefsim(Context activity, int param) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Stores the int as given with no range check; the getter returns 0 when unset.
        SPCommit(prefs.edit().putInt(DEFSIM, param));
    }

    public static int getDefsim(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getInt(DEFSIM, 0);
    }

    public static void isFullSearch(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(IS_FULL_SEARCH, value));
    }

    public static boolean isFullSearch(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean(IS_FULL_SEARCH, false);
    }

    // data storage optimisation
    @TargetApi(9)
    private static void SPCommit(SharedPreferences.Editor editor) {
        // apply updates memory at once and writes to disk in the background; commit blocks and its
        // success flag is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }

}
