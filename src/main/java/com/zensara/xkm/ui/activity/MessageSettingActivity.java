/*
 * Shows five message-notification switches. Each is loaded from SettingsManager's
 * SharedPreferences, using the default its SettingsCatalogue entry supplies, and each change is
 * written back through savePreference. sw_all acts as a master switch. Toggling it saves its own
 * state to the all, other, doctors and patients entries, then sets the four sub switches to match.
 * Toggling a sub switch saves that entry, records its state in a flag and recomputes the master
 * from all four flags.
 */
package com.zensara.xkm.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.zensara.xkm.R;
import com.zensara.xkm.manager.SettingsCatalogue;
import com.zensara.xkm.manager.SettingsManager;

import java.io.InvalidClassException;

import cynodex.com.tools.widget.SwitchButton;

public class MessageSettingActivity extends XkmBasicTemplateActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchButton swAll; // 全部消息
    private SwitchButton swNight; // 夜间消息
    private SwitchButton swDoctor; // 同事消息
    private SwitchButton swPatient; // 病人消息
    private SwitchButton swOther; // 其他消息

    /**
     * Last state each sub switch reported to onCheckedChanged. onCreate loads the stored states
     * into the switches, not into these flags.
     */
    private boolean nightChecked;
    private boolean doctorChecked;
    private boolean patientChecked;
    private boolean otherChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_setting);

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        swAll = (SwitchButton) findViewById(R.id.sw_all);
        swNight = (SwitchButton) findViewById(R.id.sw_night);
        swDoctor = (SwitchButton) findViewById(R.id.sw_doctor);
        swPatient = (SwitchButton) findViewById(R.id.sw_patient);
        swOther = (SwitchButton) findViewById(R.id.sw_other);

        swAll.setOnCheckedChangeListener(this);
        swNight.setOnCheckedChangeListener(this);
        swDoctor.setOnCheckedChangeListener(this);
        swPatient.setOnCheckedChangeListener(this);
        swOther.setOnCheckedChangeListener(this);

        SettingsCatalogue catalogue = SettingsCatalogue.SETTINGS_MESSAGE_ALL;
        // getBoolean takes a primitive default, so the catalogue default must be a Boolean; the
        // cast fails with ClassCastException on any other type.
        Boolean aBoolean = SettingsManager.getInstance(this).getSharedPreferences().getBoolean(catalogue.getId(), (Boolean)catalogue.getDefaultValue());
        swAll.setChecked(aBoolean);

        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_NIGHT_SILIENCE;
        swNight.setChecked(SettingsManager.getInstance(this).getSharedPreferences().getBoolean(catalogue.getId(), (Boolean)catalogue.getDefaultValue()));

        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_DOCTORS;
        Boolean doctor = SettingsManager.getInstance(this).getSharedPreferences().getBoolean(catalogue.getId(), (Boolean)catalogue.getDefaultValue());
        swDoctor.setChecked(doctor);

        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS;
        Boolean patient = SettingsManager.getInstance(this).getSharedPreferences().getBoolean(catalogue.getId(), (Boolean)catalogue.getDefaultValue());
        swPatient.setChecked(patient);

        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_OTHER;
        Boolean other = SettingsManager.getInstance(this).getSharedPreferences().getBoolean(catalogue.getId(), (Boolean)catalogue.getDefaultValue());
        swOther.setChecked(other);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // A single listener serves all five switches, so the branch is chosen by view id.
        int id = buttonView.getId();
        SettingsCatalogue catalogue;
        SettingsManager settingsManager = SettingsManager.getInstance(this);

        if (id == R.id.sw_all) {
            // If any savePreference call throws InvalidClassException, the rest of this block is
            // skipped and the exception is only printed. The night silence entry is not among the
            // entries saved here.
            try {
                catalogue = SettingsCatalogue.SETTINGS_MESSAGE_ALL;
                settingsManager.savePreference(catalogue, isChecked);
                catalogue = SettingsCatalogue.SETTINGS_MESSAGE_OTHER;
                settingsManager.savePreference(catalogue, isChecked);
                catalogue = SettingsCatalogue.SETTINGS_MESSAGE_DOCTORS;
                settingsManager.savePreference(catalogue, isChecked);
                catalogue = SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS;
                settingsManager.savePreference(catalogue, isChecked);
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }

            // The four sub switches take the master's new state, so the screen matches the entries
            // just saved.
            if (isChecked) {
                swNight.setChecked(true);
                swDoctor.setChecked(true);
                swPatient.setChecked(true);
                swOther.setChecked(true);
            } else {
                swNight.setChecked(false);
                swDoctor.setChecked(false);
                swPatient.setChecked(false);
                swOther.setChecked(false);
            }
        } else {

            switch (id) {
                case R.id.sw_night:
                    try {
                        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_NIGHT_SILIENCE;
                        settingsManager.savePreference(catalogue, isChecked);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }

                    // The flag mirrors isChecked, so the master can be recomputed without reading
                    // preferences back.
                    if (isChecked) {
                        nightChecked = true;
                    } else {
                        nightChecked = false;
                    }

                    break;

                case R.id.sw_doctor:
                    try {
                        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_DOCTORS;
                        settingsManager.savePreference(catalogue, isChecked);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }

                    if (isChecked) {
                        doctorChecked = true;
                    } else {
                        doctorChecked = false;
                    }

                    break;
                case R.id.sw_patient:
                    try {
                        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_PATIENTS;
                        settingsManager.savePreference(catalogue, isChecked);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }

                    if (isChecked) {
                        patientChecked = true;
                    } else {
                        patientChecked = false;
                    }

                    break;
                case R.id.sw_other:
                    try {
                        catalogue = SettingsCatalogue.SETTINGS_MESSAGE_OTHER;
                        settingsManager.savePreference(catalogue, isChecked);
                    } catch (InvalidClassException e) {
                        e.printStackTrace();
                    }

                    if (isChecked) {
                        otherChecked = true;
                    } else {
                        otherChecked = false;
                    }

                    break;
            }

            // The flags start false and change only in this handler. The all switch turns on only
            // after all four sub switches have been reported on; it is set without its listener,
            // which would switch every category.
            boolean all = patientChecked && doctorChecked && otherChecked && nightChecked;
            swAll.setOnCheckedChangeListener(null);
            swAll.setChecked(all);
            swAll.setOnCheckedChangeListener(this);
            try {
                // The all entry is saved on every sub switch change. For example, doctors,
                // patients and other on with night off stores false.
                settingsManager.savePreference(SettingsCatalogue.SETTINGS_MESSAGE_ALL, all);
            } catch (InvalidClassException e) {
                e.printStackTrace();
            }
        }

    }
}
