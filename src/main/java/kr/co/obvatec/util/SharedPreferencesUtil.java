/*
 * Every call opens the named file in private mode and writes with apply. Writes return at once and
 * reach disk later, while reads in the same process already see them. Strings, booleans and
 * integer lists share one file only when the same name is passed.
 */
package kr.co.Obvatec.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Reads and writes one value in a named SharedPreferences file. Integer lists are kept as a JSON
 * array string.
 */
public class SharedPreferencesUtil {

    private static SharedPreferences get(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void putSharedPreference(Context context, String name, String key, boolean value) {
        get(context, name).edit().putBoolean(key, value).apply();
    }

    /** A null value removes the key. */
    public static void putSharedPreference(Context context, String name, String key, String value) {
        if (value == null) {
            get(context, name).edit().remove(key).apply();
        } else {
            get(context, name).edit().putString(key, value).apply();
        }
    }

    public static boolean getBooleanSharedPreference(Context context, String name, String key, boolean defValue) {
        return get(context, name).getBoolean(key, defValue);
    }

    public static String getStringSharedPreference(Context context, String name, String key) {
        // An absent key gives null.
        return get(context, name).getString(key, null);
    }

    public static void putArrayListSharedPreference(Context context, String name, String key, ArrayList<Integer> list) {
        // A list of 1, 2 and 3 is saved as the text "[1,2,3]" under the key.
        putSharedPreference(context, name, key, new JSONArray(list).toString());
    }

    public static ArrayList<Integer> getArrayListSharedPreference(Context context, String name, String key) {
        // An absent key or unreadable text gives an empty list. An entry that is not a number
        // stops the reading, and the numbers read before it are kept.
        ArrayList<Integer> list = new ArrayList<>();
        String json = getStringSharedPreference(context, name, key);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getInt(i));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    public static boolean isContainData(Context context, String name, String key, int value) {
        // Loads the whole list and looks for the value; the int is boxed, so the match is by
        // value.
        return getArrayListSharedPreference(context, name, key).contains(value);
    }
}
