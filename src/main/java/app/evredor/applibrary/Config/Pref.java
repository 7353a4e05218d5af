/*
 * Reads and writes string values in one private preferences file. Each save is written
 * synchronously with commit before it returns, so a value saved on one screen can be read on the
 * next.
 */
package app.evredor.applibrary.Config;

import android.content.Context;
import android.content.SharedPreferences;

/** Small key/value store kept in the shared preferences file "app_prefs". */
public class Pref {

    private static SharedPreferences prefs(Context mCon) {
        return mCon.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static void saveStringPrefrence(String key, String value, Context mCon) {
        prefs(mCon).edit().putString(key, value).commit();
    }

    /** The stored value, or "" when none. */
    public static String getPrefrenceValue(String key, Context mCon) {
        return prefs(mCon).getString(key, "");
    }
}
