/*
 * Stores IM account name to password pairs as strings in the private "im_account" preferences
 * file. Saving an existing name overwrites its password.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IMAccountManager {
    private SharedPreferences sharedPreferences;

    public IMAccountManager(Context context) {
        sharedPreferences = context.getSharedPreferences("im_account", Context.MODE_PRIVATE);
    }

    public boolean putValues(String userName, String password) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(userName, password);
        // commit writes synchronously and returns whether the write succeeded.
        return editor.commit();
    }

    public String getValueByKey(String key) {
        // Returns null for a name that was never saved.
        return sharedPreferences.getString(key, null);
    }

    /**
     * Returns null, not an empty list, when the file has no entries; each value is cast to String.
     */
    public List<String> getValues() {
        List<String> result = null;
        Map<String, ?> map = sharedPreferences.getAll();
        if (map != null && !map.isEmpty()) {
            result = new ArrayList<>();
            for (Object obj : map.values()) {
                result.add((String)obj);
            }
        }
        return result;
    }

    /**
     * Returns null when empty; otherwise returns a new list holding every stored account name.
     */
    public List<String> getKeys() {
        List<String> result = null;
        Map<String, ?> map = sharedPreferences.getAll();
        if (map != null && !map.isEmpty()) {
            result = new ArrayList<>(map.keySet());
        }
        return result;
    }
}
