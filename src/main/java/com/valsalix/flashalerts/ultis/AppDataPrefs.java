/*
 * Reads and writes the app's alert settings, a saved list of apps and do-not-disturb times in the
 * "data_app" preferences file. Each setter commits at once, so a value is saved before the setter
 * returns. Each getter supplies its own default for keys never written.
 */
package com.valsalix.flashalerts.ultis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import model.NotificationItem;

public class AppDataPrefs {
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;
    private Context context;
    /**
     * Built on the first getInstance call and returned on every later call.
     */
    private static AppDataPrefs instance;

    private AppDataPrefs(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("data_app", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public static AppDataPrefs getInstance(Context context) {
        // No locking here; only the first call's Context is used and kept.
        if (instance == null) instance = new AppDataPrefs(context);
        return instance;
    }

    public void setDisableScreenOn(boolean isDisable){
        editor.putBoolean("DisableScreenOn", isDisable);
        // commit writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    public void setManagerFlash(int value){
        editor.putInt("manager_flash", value);
        editor.commit();
    }

    public void setFirstInstall(boolean value){
        // The key is spelled "FristInstall" here and in isFirstInstall; both must change together
        // or the flag stops being read back.
        editor.putBoolean("FristInstall", value);
        editor.commit();
    }

    public void setGuide(boolean value){
        editor.putBoolean("Guide", value);
        editor.commit();
    }

    public void setNotification(boolean isValue){
        editor.putBoolean("notification", isValue);
        editor.commit();
    }
    public void setSms(boolean value){
        editor.putBoolean("sms", value);
        editor.commit();
    }

    public ArrayList<NotificationItem> getAppsList() {
        ArrayList<NotificationItem> oldList = new ArrayList<>();
        // The anonymous TypeToken subclass keeps the generic element type at runtime, so Gson
        // builds NotificationItem objects rather than generic maps.
        Type type = new TypeToken<ArrayList<NotificationItem>>() {
        }.getType();
        String json = preferences.getString("apps_list2", null);
        // When "apps_list2" was never stored, the new empty list is returned.
        if (json != null) {
            oldList = new Gson().fromJson(json, type);
        }
        return oldList;
    }

    public int getBattery() {
        return preferences.getInt("battery", 0);
    }

    public int getDndStart() {
        // With no saved values, the do-not-disturb start defaults to 1000 and the stop to 600.
        return preferences.getInt("dnd_start", 1000);
    }
    public int getDndStop() {
        return preferences.getInt("dnd_stop", 600);
    }
    public boolean isDisableScreenOn() {
        return preferences.getBoolean("DisableScreenOn", false);
    }
    /**
     * Reads the same "flash_alert" key as isFlashAlertOnByDefault; the two differ only before the
     * key is written, giving false here and true there.
     */
    public boolean isFlashAlert() {
        return preferences.getBoolean("flash_alert", false);
    }

    public boolean isFirstRunApp() {
        // Returns true only once: the first read flips the key to false, so every later call
        // returns false.
        boolean value = preferences.getBoolean("first_run_app", true);
        if (value){
            editor.putBoolean("first_run_app", false);
            editor.commit();
        }
        return value;
    }

    public int getManagerFlash() {
        // Defaults to 2 when setManagerFlash has never been called.
        return preferences.getInt("manager_flash", 2);
    }

    public int getLanguageIndex() {
        return preferences.getInt("languageindex", 0);
    }

    public boolean isNotification() {
        return preferences.getBoolean("notification", false);
    }

    public int getSmsOff() {
        return preferences.getInt("sms_off", 100);
    }

    public int getSmsOn() {
        return preferences.getInt("sms_on", 150);
    }

    public boolean isSms() {
        return preferences.getBoolean("sms", false);
    }

    public int getTimes() {
        return preferences.getInt("times", 10);
    }
    public boolean isCall() {
        return preferences.getBoolean("call", true);
    }
    public boolean isDnd() {
        return preferences.getBoolean("dnd", false);
    }
    public boolean isFlashAlertOnByDefault() {
        return preferences.getBoolean("flash_alert", true);
    }
    public boolean isFirstInstall() {
        return preferences.getBoolean("FristInstall", true);
    }
    public boolean isNormal() {
        // The key is spelled "nomal"; any writer must use the same spelling.
        return preferences.getBoolean("nomal", true);
    }
    public boolean isSilent() {
        return preferences.getBoolean("silent", true);
    }
    public boolean isVibrate() {
        return preferences.getBoolean("vibrate", true);
    }

    public void setLanguageIndex(int index) {
        editor.putInt("languageindex", index);
        editor.commit();
    }


    public void setDnd(boolean dnd){
        editor.putBoolean("dnd", dnd);
        editor.commit();
    }
    public void setDndStart(int start){
        editor.putInt("dnd_start", start);
        editor.commit();
    }
    public void setDndStop(int stop){
        editor.putInt("dnd_stop", stop);
        editor.commit();
    }
}
