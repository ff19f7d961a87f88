/*
 * Wraps one SharedPreferences file in static methods: init must run first to choose the file,
 * after which put writes values by their runtime type and the getters read them back with a
 * fallback.
 */
package cynodex.com.tools;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

/**
 * 说明:
 * SharedPrefence工具类
 */
public class SharedPrefenceUtil {
    private static SharedPreferences sharedPreferences;

    public static void init(Context context) {
        init(context, "shared_base");
    }

    public static void init(Context context, String name) {
        // Calling init again replaces the shared instance, so later reads and writes go to the
        // newly named file.
        sharedPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object value){
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Each call commits synchronously on its own editor, and the boolean result of commit is
        // discarded.
        put(key,value,editor);
        editor.commit();
    }

    private static void put(String key, Object value,SharedPreferences.Editor editor) {
        // Dispatches on the boxed type, so put(key, 5) stores an int and put(key, 5L) a long,
        // while null or other types such as Double add nothing.
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (boolean) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (int) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (float) value);
        } else if (value instanceof Set){
            editor.putStringSet(key,(Set<String>)value);
        }
    }

    public static String getString(String key, String defaulValue) {
       return sharedPreferences.getString(key, defaulValue);
    }

    public static boolean getBoolean(String key, boolean defaulValue) {
        return sharedPreferences.getBoolean(key,defaulValue);
    }

    public static int getInt(String key, int defaulValue) {
        return sharedPreferences.getInt(key, defaulValue);
    }

    public static long getLong(String key, long defaulValue) {
        return sharedPreferences.getLong(key, defaulValue);
    }

    /**
     * Picked when the default is a float, and returns the stored float value.
     */
    public static float getString(String key, float defaulValue) {
        return sharedPreferences.getFloat(key, defaulValue);
    }

    public static void put(Map<String, Object> params) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Set<Map.Entry<String,Object>> set = params.entrySet();
        // All entries go through one editor and one commit, so they are written together.
        for (Map.Entry<String,Object> entry :set)
            put(entry.getKey(),entry.getValue(),editor);
        editor.commit();
    }
}
