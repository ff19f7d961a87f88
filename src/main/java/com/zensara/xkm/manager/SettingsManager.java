package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.InvalidClassException;

/**
 * Keeps the user's settings (SettingsCatalogue) in their own preferences file, each under its id.
 */
public class SettingsManager {

    private static final String PREFS_NAME = "xkm_settings";
    private static SettingsManager instance;

    private final SharedPreferences preferences;

    private SettingsManager(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context);
        }
        return instance;
    }

    public SharedPreferences getSharedPreferences() {
        return preferences;
    }

    /**
     * Saves value under the setting's id. The value must have the class of the setting's default,
     * else nothing is saved and InvalidClassException is thrown.
     */
    public void savePreference(SettingsCatalogue catalogue, Object value) throws InvalidClassException {
        Object defaultValue = catalogue.getDefaultValue();
        if (value == null || !defaultValue.getClass().equals(value.getClass())) {
            throw new InvalidClassException(catalogue.getId() + " takes a "
                    + defaultValue.getClass().getSimpleName());
        }
        // Every setting of the catalogue is a switch.
        preferences.edit().putBoolean(catalogue.getId(), (Boolean) value).commit();
    }
}
