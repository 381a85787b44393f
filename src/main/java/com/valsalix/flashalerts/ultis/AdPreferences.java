/*
 * Stores and reads integer settings in one shared preferences file, usually through a lazily built
 * shared instance. getInstance uses double-checked locking on a volatile field, so concurrent
 * first calls still build one instance. Only the first caller's Context is used; later Contexts
 * are ignored.
 */
package com.valsalix.flashalerts.ultis;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the "ADPreference" file in private mode. The constructor is public, so instances other
 * than the singleton can exist.
 */
public class AdPreferences {

    private SharedPreferences preferences;

    private SharedPreferences.Editor editor;
    private static volatile AdPreferences instance;


    public AdPreferences (Context context) {
        this.preferences = context.getSharedPreferences("ADPreference", Context.MODE_PRIVATE);
        this.editor = preferences.edit();
    }



    public static AdPreferences getInstance (Context context) {
        if (instance == null) {
            synchronized (AdPreferences.class) {
                if (AdPreferences.instance == null) {
                    AdPreferences.instance = new AdPreferences(context);
                }
            }
        }
        return instance;
    }

    public int getInt(String key, int defValue){
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value){
        // commit writes synchronously, so this blocks the calling thread until the value is saved.
        editor.putInt(key, value);
        editor.commit();
    }
}
