/*
 * Static read and write helpers over the application's SharedPreferences, taken from
 * XKMApplication when the class loads. The application instance must therefore exist before this
 * class is first used. Overloads that take no preferences or editor use one shared static Editor.
 * Every write commits at once and returns commit's result. Reads swallow exceptions and return a
 * fixed fallback value instead of defValue.
 */
package com.zensara.xkm.util;

import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.zensara.xkm.XKMApplication;

import java.util.Map;

public class SharedPrefenceUtil {

    private static SharedPreferences preferences = XKMApplication.getInstance().getAppSharedPreferences();

    /**
     * One editor is kept for all the static writes, so values staged by any put on it are
     * committed together by the next commit.
     */
    private static Editor editor = preferences.edit();

    /**
     * A null or empty key or value writes nothing and returns false.
     */
    public static boolean putString(Editor editor, String key, String value) {
        boolean result = false;
        if (value != null && value.length() != 0 && key != null && key.length() != 0) {
            try {
                editor.putString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;
    }

    public static boolean putString(String key, String value) {
        boolean result = false;
        if (value != null && value.length() != 0 && key != null && key.length() != 0) {
            try {
                editor.putString(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;
    }

    /**
     * Stages every map entry and then commits them all at once. Any exception, such as a null map,
     * gives false.
     */
    public static boolean putString(Map<String, String> map) {
        boolean result;
        try {
            for (String key : map.keySet()) {
                editor.putString(key, map.get(key));
            }
            result = editor.commit();
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty or null key returns null, not defValue, and so does an exception while reading.
     */
    public static String getString(SharedPreferences sp, String key, String defValue) {
        String value = null;
        if (key != null && key.length() != 0) {
            try {
                value = sp.getString(key, defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value == null || !value.equals(defValue)) {
                ;
            } else {
                ;
            }
        }
        return value;
    }

    public static String getString(String key, String defValue) {
        String value = null;
        if (key != null && key.length() != 0) {
            try {
                value = preferences.getString(key, defValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (value == null || !value.equals(defValue)) {
                ;
            } else {
                ;
            }
        }
        return value;
    }

    public static boolean putBoolean(Editor editor, String key, boolean value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putBoolean(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;

    }

    /**
     * Returns six slots: [0] name, [1] icon, [2] the segment of userId after the first '_', so
     * "d_123" gives "123", [3] type as text, [4] creator_id, [5] the full userId. Slot [2] stays
     * null when userId is absent.
     */
    public static String[] getMainshowMessage() {
        String name = preferences.getString("name", null);
        String icon = preferences.getString("icon", null);
        String doctor_id = preferences.getString("userId", null);
        int type = preferences.getInt("type", 0);
        String[] temp = new String[6];
        temp[0] = name;
        temp[1] = icon;
        if (doctor_id != null) {
            temp[2] = doctor_id.split("_")[1];
        }
        temp[3] = "" + type;
        temp[4] = preferences.getString("creator_id", null);
        temp[5] = doctor_id;
        return temp;
    }

    public static boolean putBoolean(String key, boolean value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putBoolean(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;
    }

    /**
     * If reading throws, for example because the key holds a value of another type, the result is
     * false, not defValue.
     */
    public static boolean getBoolean(SharedPreferences sp, String key, boolean defValue) {
        boolean value = false;
        try {
            value = sp.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean getBoolean(String key, boolean defValue) {
        boolean value = false;
        try {
            value = preferences.getBoolean(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Removes the key without checking it and commits at once, ignoring commit's result.
     */
    public static void remove(Editor editor, String key) {
        editor.remove(key);
        editor.commit();
    }

    public static void remove(String key) {
        editor.remove(key);
        editor.commit();
    }

    public static boolean putLong(Editor editor, String key, long value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putLong(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;

    }

    public static boolean putLong(String key, long value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putLong(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;
    }

    /**
     * Returns 0, not defValue, when the read throws.
     */
    public static long getLong(SharedPreferences sp, String key, long defValue) {
        long value = 0;
        try {
            value = sp.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static long getLong(String key, long defValue) {
        long value = 0;
        try {
            value = preferences.getLong(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static boolean putInt(Editor editor, String key, int value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putInt(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;

    }

    public static boolean putInt(String key, int value) {
        boolean result = false;
        if (key != null && key.length() != 0) {
            try {
                editor.putInt(key, value);
            } catch (Exception e) {
                e.printStackTrace();
            }
            result = editor.commit();
        }
        return result;
    }

    /**
     * Returns 0, not defValue, when the read throws.
     */
    public static int getInt(SharedPreferences sp, String key, int defValue) {
        int value = 0;
        try {
            value = sp.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getInt(String key, int defValue) {
        int value = 0;
        try {
            value = preferences.getInt(key, defValue);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static Map<String, ?> getAll(SharedPreferences sp) {
        return sp.getAll();
    }

    /**
     * Returns the map that SharedPreferences gives for every stored key; values keep their stored
     * types.
     */
    public static Map<String, ?> getAll() {
        return preferences.getAll();
    }

}
