package itsm.kitob.uz.SupportingFiles;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Lazily created singleton over the preference file "SMSharedPreference", opened with MODE_PRIVATE.
 */
public class SMSharedPreference {

    /**
     * This class get, set and save any type of data to shared preference
     **/
    // Global instance for this class
    private static SMSharedPreference yourPreference;

    // Shared Preference
    private SharedPreferences sharedPreferences;

    // Get Instance
    public static SMSharedPreference getInstance(Context context) {
        // Only the context from the first call is used. Later contexts are ignored.
        if (yourPreference == null) {
            yourPreference = new SMSharedPreference(context);
        }
        return yourPreference;
    }

    // Constructor
    private SMSharedPreference(Context context) {
        sharedPreferences = context.getSharedPreferences("SMSharedPreference", Context.MODE_PRIVATE);
    }

    public void saveData(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit() writes synchronously and blocks the caller until the value is stored.
        editor.commit();
    }

    public String getData(String key) {
        if (sharedPreferences != null) {
            // A missing key yields "", just as getBoolean yields false.
            return sharedPreferences.getString(key, "");
        } else
            return "";
    }

    public void setBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public Boolean getBoolean(String key) {
        return sharedPreferences.getBoolean(key, false);
    }
}
