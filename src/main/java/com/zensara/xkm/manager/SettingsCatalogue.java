/*
 * Lists the message and silence settings, each with a string id and a default value, which is
 * false for every entry, and looks up an entry by its id.
 */
package com.zensara.xkm.manager;

public enum SettingsCatalogue {

    SETTINGS_MESSAGE_ALL("message_all", false),
    SETTINGS_MESSAGE_NIGHT_SILIENCE("message_night", false),
    SETTINGS_MESSAGE_DOCTORS("message_doctor", false),
    SETTINGS_MESSAGE_PATIENTS("message_patient", false),
    SETTINGS_MESSAGE_OTHER("message_other", false),

    SETTINGS_MAIN_SILIENCE("main_silience", false);

    private String mId;
    private Object mDefaultValue;

    SettingsCatalogue(String id, Object defaultValue) {
        mId = id;
        mDefaultValue = defaultValue;
    }

    public String getId() {
        return mId;
    }

    public Object getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Scans all entries comparing ids exactly. An unknown or null id returns null, while
     * "message_night" returns SETTINGS_MESSAGE_NIGHT_SILIENCE.
     */
    public static SettingsCatalogue fromId(String id) {
        for (SettingsCatalogue catalogue: SettingsCatalogue.values()) {
            if (catalogue.getId().equals(id)) {
                return catalogue;
            }
        }
        return null;
    }

}
