/*
 * Checks SettingsManager's singleton. savePreference stores a boolean under the getId() key of a
 * SettingsCatalogue entry, in the SharedPreferences the manager exposes. A value of a class the
 * entry does not take throws InvalidClassException and stores nothing.
 */
package com.zensara.xkm.manager;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InvalidClassException;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SettingsManagerTest {

    @Test
    public void savedSwitchesReadBackUnderTheirIds() throws Exception {
        SettingsManager manager = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        manager.savePreference(SettingsCatalogue.SETTINGS_MESSAGE_DOCTORS, true);
        manager.savePreference(SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS, false);

        // Reading through a second getInstance call shows that the values reached the preferences
        // and are not held only by the first manager.
        SharedPreferences prefs = SettingsManager.getInstance(RuntimeEnvironment.getApplication()).getSharedPreferences();
        // Each default is the opposite of the saved value, so a missing key would fail the
        // assertion.
        assertTrue(prefs.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_DOCTORS.getId(), false));
        assertFalse(prefs.getBoolean(SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS.getId(), true));
    }

    @Test
    public void valueOfAnotherClassIsRefused() {
        SettingsManager manager = SettingsManager.getInstance(RuntimeEnvironment.getApplication());
        try {
            manager.savePreference(SettingsCatalogue.SETTINGS_MESSAGE_OTHER, "on");
            // fail() is reached only if savePreference returns normally.
            fail();
        } catch (InvalidClassException expected) {
            // The key is checked as well, so a write made before the throw would show up.
            assertFalse(manager.getSharedPreferences().contains(SettingsCatalogue.SETTINGS_MESSAGE_OTHER.getId()));
        }
    }
}
