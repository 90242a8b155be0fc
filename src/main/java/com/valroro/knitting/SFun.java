package com.valroro.knitting;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stored game values, such as the saved scarf and the finished count of each garment, kept as
 * strings in the app's preferences.
 */
public class SFun {
    private SharedPreferences prefs;

    public SFun(Context context) {
        // Every key in the game shares this one private file named knitting.
        prefs = context.getSharedPreferences("knitting", Context.MODE_PRIVATE);
    }

    // Returns "" when nothing is stored under the key.
    public String getVar(String key) {
        return prefs.getString(key, "");
    }

    public void setVar(String key, String value) {
        // apply() writes to disk in the background; a later getVar sees the value at once.
        prefs.edit().putString(key, value).apply();
    }
}
