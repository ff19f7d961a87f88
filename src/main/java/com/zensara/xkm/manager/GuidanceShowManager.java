/*
 * Records in the private "guidance_show" preferences file which guide screens have been seen, plus
 * a first-launch flag. A lazily created shared instance reads and writes boolean flags. The KEY_
 * constants name the per-screen flags.
 */
package com.zensara.xkm.manager;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App 的运行是否是第一次, 非第一次不显示引导界面
 */
public class GuidanceShowManager {
    private SharedPreferences sp;
    private static GuidanceShowManager instance;

    /**
     * Each KEY_ constant is a flag name passed to saveBoolen and getBoolean; the meaning of true
     * or false is left to the caller.
     */
    public static final String KEY_NOTIFY = "notification";
    public static final String KEY_GROUP = "group";
    public static final String KEY_COLLEAGUE = "colleague";
    public static final String KEY_MY_FUNCTION = "my_function";
    public static final String KEY_DEPT_FUNCTION = "dept_function";
    public static final String KEY_MY_PATIENT = "my_patient";
    public static final String KEY_PATIENT = "patient";
    public static final String KEY_WARD_DYNAMIC = "ward_dynamic";
    public static final String KEY_WORK = "work";
    public static final String KEY_JOB_PLAN = "plan";
    public static final String KEY_RECORD = "record";
    public static final String KEY_SUB_PATIENT = "sub_patient";
    public static final String KEY_MEDICAL_NOTE = "note";
    public static final String KEY_EXPECT = "expect";

    private GuidanceShowManager(Context context) {
        sp = context.getSharedPreferences("guidance_show", Context.MODE_PRIVATE);
    }

    /**
     * Created on first call; contexts passed later are ignored.
     */
    public static GuidanceShowManager getInstance(Context context) {
        if (instance == null) {
            instance = new GuidanceShowManager(context);
        }
        return instance;
    }

    public boolean saveBoolen(String key, boolean value) {
        // Writes synchronously and returns whether the commit succeeded.
        return sp.edit().putBoolean(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return sp.getBoolean(key, defaultValue);
    }

    public boolean isFirstIn() {
        // With no stored value, this reports true until setFirstInOut has run once.
        return sp.getBoolean("first_in", true);
    }

    /**
     * The first_in flag lives in the same file as the screen flags, so no KEY_ constant should use
     * that name.
     */
    public boolean setFirstInOut() {
        return sp.edit().putBoolean("first_in", false).commit();
    }
}
