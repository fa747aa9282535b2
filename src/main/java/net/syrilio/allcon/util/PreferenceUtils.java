/*
 * Keeps app state in the default SharedPreferences: feedback and policy flags, sync and resend
 * times, the signed-in number and token, purchase hashes, premium and hidden flags, and the last
 * update-dialog time. Most setters route through SPCommit to choose apply or commit by SDK level;
 * logIn, goOut and setLastUpdateDialog make the same choice inline. getAccess and onLoadBuys pack
 * stored values into JSONObjects. canAuth reports true only after logIn has stored both number and
 * token, and goOut removes both again.
 */
package net.syrilio.allcon.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class PreferenceUtils {

    /**
     * Public, so other code can read or write the same key directly.
     */
    public static final String FEEDBACK = "FEEDBACK2";
    private static final String RESENDTIME = "RESENDTIME";
    private static final String LAST_SYNC_CALL = "LAST_SYNC_CALL";
    private static final String IS_POLICIES = "IS_POLICIES";
    private static final String IS_BUY_HIDDEN = "IS_BUY_HIDDEN";
    private static final String IS_HIDDEN = "IS_HIDDEN";
    private static final String IS_PREMIUM = "IS_PREMIUM";

    @TargetApi(9)
    public static void onFeedback(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(FEEDBACK, value));
    }

    public static boolean onFeedback(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to true, so this reports true until a false value is stored.
        return prefs.getBoolean(FEEDBACK, true);
    }

    @TargetApi(9)
    public static void setPolicies(Context activity, boolean value) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putBoolean(IS_POLICIES, value));
    }

    public static boolean getPolicies(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        return prefs.getBoolean(IS_POLICIES, false);
    }

    @TargetApi(9)
    public static void setTimeLastSyncCall(Context activity, long time) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SPCommit(prefs.edit().putLong(LAST_SYNC_CALL, time));
    }

    public static long getTimeLastSyncCall(Context activity) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        // Defaults to 1, not 0, when no sync time has been stored.
        return prefs.getLong(LAST_SYNC_CALL, 1);
    }

    // account data
    private static final String ACC_NUMBER = "ACC_NUMBER";
    private static final String ACC_TOKEN = "ACC_TOKEN";

    @TargetApi(9)
    public static void logIn(Context activity, String number, String token) {
        // On SDK 9 and above both keys go into one editor and one apply, so they are written
        // together; the older branch makes two separate blocking commits.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.putString(ACC_NUMBER, number);
            editor.putString(ACC_TOKEN, token);
            editor.apply();
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            prefs.edit().putString(ACC_NUMBER, number).commit();
            prefs.edit().putString(ACC_TOKEN, token).commit();
        }
    }

    @TargetApi(9)
    public static void goOut(Context activity) {
        // Mirrors logIn: one editor removes both keys on newer SDKs, two separate commits on older
        // ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
            editor.remove(ACC_NUMBER);
            editor.remove(ACC_TOKEN);
            editor.apply();
        } else {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
            prefs.edit().remove(ACC_NUMBER).commit();
            prefs.edit().remove(ACC_TOKEN).commit();
        }
    }

    public static String getNumber(Context activity) {
        // Returns null when nobody has signed in or after goOut.
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(ACC_NUMBER, null);
    }

    public static String getToken(Context activity) {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString(ACC_TOKEN, null);
    }

    public static boolean canAuth(Context activity) {
        // Reads preferences twice and is true only when both number and token are non-null.
        return getNumber(activity) != null && getToken(activity) != null;
    }

    public static JSONObject getAccess(Context activity) {
        try {
            // With org.json, put with a null value removes the key instead of storing null, so
            // when signed out the object holds only "app".
            return new JSONObject().put("number", getNumber(activity))
                    .put("token", getToken(activity))
                    .put("app", "YOUR_APP_KEY");
        } catch (JSONException e) {
            // Callers receive null if building the object fails.
            e.printStackTrace();
            return null;
        }
    }

    // buy storage
    public final static String BUY_HASH = "buy_hash";
    public final static String BUY_PRODUCT_ID = "buy_product_id";

    @TargetApi(9)
    public static void onSaveBuys(Context context, String hash, String productId) {
        // Each key is written through its own editor and its own SPCommit call.
        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BUY_HASH, hash));
        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BUY_PRODUCT_ID, productId));
    }

    public static JSONObject onLoadBuys(Context context) {
        JSONObject lolzmod = new JSONObject();
        try {
            // Missing values come back as the string "none", so the returned object carries both
            // keys.
            lolzmod.put(BUY_HASH, PreferenceManager.getDefaultSharedPreferences(context).getString(BUY_HASH, "none"));
            lolzmod.put(BUY_PRODUCT_ID, PreferenceManager.getDefaultSharedPreferences(context).getString(BUY_PRODUCT_ID, "none"));
        } catch (JSONException e) {
        }
        return lolzmod;
    }

    // buy hidden storage
    final static String BUY_HIDDEN_HASH = "buy_hidden_hash";

    @TargetApi(9)
    public static void onSaveBuyHidden(Context context, String hash) {
        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BUY_HIDDEN_HASH, hash));
    }

    public static JSONObject onLoadBuyHidden(Context context) {
        JSONObject lolzmod = new JSONObject();
        try {
            // The hidden hash is returned under the BUY_HASH key ("buy_hash"), so readers of this
            // object look it up by that name.
            lolzmod.put(BUY_HASH, PreferenceManager.getDefaultSharedPreferences(context).getString(BUY_HIDDEN_HASH, "none"));
        } catch (JSONException e) {
        }
        return lolzmod;
    }

    @TargetApi(9)
    public static void setResendTime(Context context, long value) {
        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putLong(RESENDTIME, value));
    }

    public static long getResendTime(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getLong(RESENDTIME, 0);
    }

    @TargetApi(9)
    public static void onPremium(Context context, boolean qwerty) {
        // A null context or null preferences makes this write a no-op.
        if (context == null)
            return;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return;

        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_PREMIUM, qwerty));
    }

    public static boolean onPremium(Context context) {
        // Returns false for a null context or null preferences, matching the setter's guard.
        if (context == null)
            return false;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return false;

        // Defaults to false when no premium value has been stored.
        boolean is_premium = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_PREMIUM, false);
        return is_premium;
    }

    @TargetApi(9)
    public static void onHidden(Context context, boolean qwerty) {
        // Same guards as onPremium: a null context or preferences skips the write.
        if (context == null)
            return;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return;

        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_HIDDEN, qwerty));
    }

    public static boolean onHidden(Context context) {
        // A null context or preferences yields false, as does a missing value.
        if (context == null)
            return false;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return false;

        boolean is_hidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_HIDDEN, false);
        return is_hidden;
    }

    @TargetApi(9)
    public static void onBuyHidden(Context context, boolean qwerty) {
        // Same guards as onPremium, writing the IS_BUY_HIDDEN key instead.
        if (context == null)
            return;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return;

        SPCommit(PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(IS_BUY_HIDDEN, qwerty));
    }

    public static boolean onBuyHidden(Context context) {
        if (context == null)
            return false;
        if (PreferenceManager.getDefaultSharedPreferences(context) == null)
            return false;

        // Reads IS_BUY_HIDDEN, a key separate from IS_HIDDEN, defaulting to false.
        boolean is_hidden = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(IS_BUY_HIDDEN, false);
        return is_hidden;
    }

    @TargetApi(9)
    public static void setLastUpdateDialog(Context context, long time) {
        // The literal key "LastUpdateDialog2" appears here and in getLastUpdateDialog; both must
        // stay identical.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
            editor.putLong("LastUpdateDialog2", time);
            editor.apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putLong("LastUpdateDialog2", time).commit();
        }
    }

    public static long getLastUpdateDialog(Context context) {
        // Returns 0 when never set.
        return PreferenceManager.getDefaultSharedPreferences(context).getLong("LastUpdateDialog2", 0);
    }

    // data storage optimisation
    @TargetApi(9)
    private static void SPCommit(SharedPreferences.Editor editor) {
        // apply returns at once and writes to disk in the background; commit writes synchronously
        // and its result is dropped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
            editor.apply();
        else
            editor.commit();
    }
}
