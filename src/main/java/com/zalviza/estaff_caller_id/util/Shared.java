/*
 * Static accessors for the app's single private preference file, which holds the server address,
 * port, credentials, hash-key data and option flags. Every call opens the file through
 * BaseContext.baseContext, so that field must be set first. Keys that were never written fall back
 * to getDefaultValue or getDefaultBoolValue.
 */
package com.zalviza.estaff_caller_id.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

public class Shared {

    /**
     * BootUpReceiver opens this file name directly, so the two must stay in step.
     */
    private static final String PREFERENCES = "Preferences";
    public static final String SERVER_ADDRESS = "serverAddress";
    public static final String PORT = "port";
    public static final String LOGIN = "login";
    public static final String PASSWORD = "password";
    public static final String HASHKEY = "hashkey";
    public static final String HASHKEY_ID = "hashkeyId";
    public static final String ADDRESS_CHECK_BOX = "checkBoxAddress";
    public static final String HTTPS_CHECK_BOX = "checkBoxHTTPS";
    public static final String BACKGROUND_CHECK_BOX = "checkBoxBackground";
    public static final String FIRST_START_APP = "firstStartApp";

    public static String getString(String what){
         SharedPreferences sharedPreferences = BaseContext.baseContext.
                 getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getString(what, getDefaultValue(what));
    }

    public static boolean getBoolean(String what){
        SharedPreferences sharedPreferences = BaseContext.baseContext.
                getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(what, getDefaultBoolValue(what));
    }

    /**
     * apply updates the in-memory copy at once and writes to disk in the background, so a read
     * right after this call sees the new value.
     */
    public static void setString(String what, String state){
        SharedPreferences preferences;
        preferences = BaseContext.baseContext.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(what, state);
        editor.apply();
    }

    public static void setBoolean(String what, boolean status){
        SharedPreferences preferences;
        preferences = BaseContext.baseContext.getSharedPreferences(PREFERENCES,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(what, status);
        editor.apply();
    }

    /**
     * Defaults are an empty address, login and password, port "9000" and key id "1". Any key not
     * listed here returns null.
     */
    private static String getDefaultValue(String what){

        switch (what){
            case SERVER_ADDRESS:
                return "";
            case PORT:
                return "9000";

            case LOGIN:
                return "";

            case PASSWORD:
                return "";

            case HASHKEY_ID:
                return "1";

            case HASHKEY:
                return "HASHKEY_PLACEHOLDER";

        }return null;
    }

    /**
     * Only BACKGROUND_CHECK_BOX defaults to true; every other flag, including HTTPS, defaults to
     * false.
     */
    private static boolean getDefaultBoolValue(String what){

        switch (what){
            case BACKGROUND_CHECK_BOX:
                return true;
        }return false;
    }

    /**
     * Returns the SIM line number from TelephonyManager with all whitespace removed, or "" when
     * the number is null.
     */
    public static String myPhone() {
            TelephonyManager tMgr = (TelephonyManager) BaseContext.baseContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
        if(tMgr.getLine1Number() != null){
            return tMgr.getLine1Number().replaceAll("\\s+", "");
        }else{
            return "";
        }
    }
}
